/*
 * Lets the user choose a device and its curtain up, stop and down keys for one curtain slot of the
 * shared environment category. On confirm, the chosen keys are written into this page's config.
 * The config is then stored in the slot named by the curtain index argument, and the save check
 * runs.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.env;

import app.common.toast.SmartLinkApplication;

import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateDeviceConfigFragment;

import java.util.List;

import app.remote.DeviceCategory;
import app.remote.RemoteEntry;
import app.remote.RemoteItem;

public class EnvActivityTemplateCurtainDeviceConfigFragment extends AbstractActivityTemplateDeviceConfigFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_env_curtain_device_config_layout;
    }

    @Override
    protected RemoteItem createConfig() {
        // Type 7 and label "env". The label is the key that `getDeviceSetting` uses to find the
        // category.
        return new RemoteItem(7, null, "env");
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // Entry types 100, 101 and 102 stand for up, stop and down. Later they are mapped to key
        // codes by the key setting page.
        bindButton(rootView.findViewById(R.id.curtain_up), new RemoteEntry(100, null));
        bindButton(rootView.findViewById(R.id.curtain_stop), new RemoteEntry(101, null));
        bindButton(rootView.findViewById(R.id.curtain_down), new RemoteEntry(102, null));

        // Opens the device chooser as soon as the views exist, so the user starts by picking a
        // device.
        showChooserForConfig(getConfig());
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.env_curtain_device_setting_name);
    }

    protected DeviceCategory.EnvCategory getDeviceSetting() {
        return (DeviceCategory.EnvCategory) DeviceCategory.forType(getConfig().label);
    }

    /**
     * Stops with a toast if no device or no tag was chosen, leaving the stored slot as it was.
     */
    @Override
    protected void onConfirmClick() {
        if (getConfig().device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.device_needed));
            return;
        }
        List<RemoteEntry> subItemConfig = getCheckedTags();
        if (subItemConfig.size() == 0) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.tag_needed));
            return;
        }
        // Clear and then add, so entries from an earlier confirm do not pile up.
        getConfig().getSubItems().clear();
        getConfig().getSubItems().addAll(subItemConfig);

        // Defaults to 1 when the argument is missing. Any value other than 1 or 2 stores nothing,
        // but `canSaveConfig` still runs.
        int redId = getArguments().getInt("EnvActivityTemplateCurtainDeviceConfigFragment:extra_curtain_index", 1);
        if (redId == 1) {
            //存放到EnvCategory.secondary属性
            getDeviceSetting().secondary = getConfig();
        } else if (redId == 2) {
            //存放到EnvCategory.tertiary属性
            getDeviceSetting().tertiary = getConfig();
        }
        canSaveConfig();
    }
}
