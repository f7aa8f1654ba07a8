/*
 * Lets the user pick one light device and mark its keys, then stores the result in the "light"
 * category. It is started from the light list screen, and its behaviour depends on the category's
 * mode, which the caller sets before opening it. In mode 1 it needs three marked keys and makes
 * the light the category's current one; otherwise it needs two keys and appends the light to the
 * list. It then posts an action_select event carrying the config and closes, and the list screen's
 * onDeviceSelect receives that event.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light;

import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.remote.DeviceCategory;
import app.remote.RemoteEntry;
import app.remote.RemoteItem;

import event.DeviceChangeEvent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateDeviceConfigFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LightActivityTemplateLightDeviceConfigFragment extends AbstractActivityTemplateDeviceConfigFragment {
    private View buttonZero;
    private View buttonTwo;
    private View buttonMinus;
    //只在模式1时显示
    private View extraTipView;
    private View extraHintView;

    public static void startLightDeviceConfig(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.light_device_title));
        }
        bundle.putString("extra_className", LightActivityTemplateLightDeviceConfigFragment.class.getName());
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_light_devie_config_layout;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(5, null, "light");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        buttonTwo = view.findViewById(R.id.button_two);
        buttonMinus = view.findViewById(R.id.button_minus);
        buttonZero = view.findViewById(R.id.button_zero);
        extraTipView = view.findViewById(R.id.image_view_debug_extra_hint);
        extraHintView = view.findViewById(R.id.text_view_debug_extra_textview);
        // Each button stands for one key type: 2, -1 and 0 are the types buildKeyList later sorts
        // into the shortcut key, the power keys and the ordinary keys.
        bindButton(buttonTwo, new RemoteEntry(2, null));
        bindButton(buttonMinus, new RemoteEntry(-1, null));
        bindButton(buttonZero, new RemoteEntry(0, null));

        DeviceCategory.LightCategory lightCategory = getLightState();
        // The extra hint views appear only in mode 1, the mode that later asks for three keys.
        if (lightCategory.mode == 1) {
            extraTipView.setVisibility(View.VISIBLE);
            extraHintView.setVisibility(View.VISIBLE);
        } else {
            extraTipView.setVisibility(View.GONE);
            extraHintView.setVisibility(View.GONE);
        }
        // The chooser is filled as soon as the views are bound.
        showChooserForConfig(getConfig());
    }

    @Override
    protected void onConfirmClick() {
        // A device must be picked first; the key count is checked only after that.
        if (getConfig().device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.sleecy_error_device_is_empty));
        } else {
            List<RemoteEntry> tagList = getCheckedTags();
            DeviceCategory.LightCategory lightCategory = getLightState();
            if (lightCategory.mode == 1) {
                // Example: in mode 1, two marked keys show the three-keys toast and nothing is
                // stored; in mode 2 the same two keys pass.
                if (tagList.size() < 3) {
                    SmartLinkApplication.current().showToast(getActivity(), getString(R.string.sleecy_key_need_3keys));
                    return;
                }
            } else if (tagList.size() < 2) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.sleecy_error_fan_key_is_empty));
                return;
            }

            // The sub-items are replaced, not appended, so confirming twice keeps only the latest
            // marked keys.
            getConfig().getSubItems().clear();
            getConfig().getSubItems().addAll(tagList);
            if (lightCategory.mode == 1) {
                //单灯模式可以覆盖
                lightCategory.current = getConfig();
            } else {
                lightCategory.addItem(getConfig());
            }
            // The event and finish happen only when canSaveConfig returns false; the list screen
            // is still registered, so it receives the event and updates.
            if (!canSaveConfig()) {
                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                deviceChangeEvent.eventId = R.id.action_select;
                deviceChangeEvent.data = getConfig();
                EventBus.getDefault().post(deviceChangeEvent);
                getActivity().finish();
            }
        }
    }

    /**
     * 根据自定义类型生成类型过滤下来的设备列表
     */
    @Override
    protected void showChooserForConfig(RemoteItem remoteItem) {
        DeviceCategory.LightCategory lightCategory = getLightState();

        // The candidates are the category's devices of the config's type, minus the current light
        // and any light already in the list, compared by id, so the chooser never offers a device
        // already in use.
        List<DeviceControllerObject> deviceControllerObjectList = lightCategory.getItems(getConfig().type);
        List<DeviceControllerObject> currentDevice = new ArrayList<>(deviceControllerObjectList.size());
        for (DeviceControllerObject deviceControllerObject : deviceControllerObjectList) {
            if (lightCategory.current != null && lightCategory.current.device.id == deviceControllerObject.id) {
                continue;
            }

            // The size check skips the inner scan when no light has been added yet.
            if (lightCategory.getItemList().size() > 0) {
                //去除已经添加的
                boolean find = false;
                for (RemoteItem item : lightCategory.getItemList()) {
                    if (item.device.id == deviceControllerObject.id) {
                        //已经包括了此设备
                        find = true;
                        break;
                    }
                }
                if (find) {
                    continue;
                }
            }
            currentDevice.add(deviceControllerObject);
        }
        showDeviceChooser(currentDevice);
    }


    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.light_device_title);
    }

    protected DeviceCategory.LightCategory getLightState() {
        // Same lookup as the list screen's getDeviceState: both reach the category under label
        // "light".
        return DeviceCategory.LightCategory.forName(getConfig().label);
    }
}
