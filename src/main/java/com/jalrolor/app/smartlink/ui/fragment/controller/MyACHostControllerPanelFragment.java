/*
 * Controller panel for AC host devices. It shows the sensor and ambient temperatures as text, the
 * power status, a mode hint while multi-temperature mode is on, and a device cover image that can
 * be changed. checkOperationAllowed limits temperature and power commands to the home owner before
 * the base checks run. A main-thread event subscription reloads the image when the controller of
 * this same device is updated. lastModeIndex links setModeIndex and setPowerSwitch, so the hint
 * comes back when power is switched on again.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import account.AccountManager;
import app.address.AddressInfo;
import app.ac.panel.AcView;
import app.ac.panel.MultiTempPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import app.device.command.DeviceControllerObject;
import event.DeviceChangeEvent;
import dialog.DialogHelper;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpTempBase;
import app.util.DebugLog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.ACHostDeviceImageSettingFragment;
import com.jalrolor.app.smartlink.ui.fragment.tempcurve.ACHostTempCurveSettingFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller panel used for AC host devices, with mode hints and a device
 * image preview.
 */
public class MyACHostControllerPanelFragment extends MyAbstractACControllerPanelFragment implements AcView {

    /**
     * Text view showing the temperature passed to {@link #setSensorTemp(float)}.
     */
    protected TextView currentTempText;

    /**
     * Text view showing the temperature passed to {@link #setAmbientTemp(float)}.
     */
    protected TextView targetTempText;

    /**
     * Image preview of the host device.
     */
    protected CachedAspectRatioImageView deviceCoverImage;

    /**
     * Icon shown while the host is online.
     */
    protected ImageView headerIcon;

    /**
     * Text label displaying the power-on/standby status of the host.
     */
    protected TextView statusText;

    /**
     * This view is required in the layout, because its click listener is set without a null check.
     * Its clicks fall through onClick to the superclass.
     */
    protected View scheduleRow;

    /**
     * Helper text describing the currently chosen mode.
     */
    protected TextView modeHintText;

    /**
     * Last mode passed to {@link #setModeIndex(int)}, used to restore the hint.
     */
    private Integer lastModeIndex;

    @Override
    protected PanelHandler2 createPanelHandler2() {
        // The multi-temperature handler moves the primary value in steps of 1.
        PanelHandler panelHandler = new MultiTempPanelHandler(this);
        panelHandler.setPrimaryStep(1f);
        return panelHandler;
    }

    @Override
    public void initSubViews(View contentView) {
        // Unlike the dial panel, this method binds no dial and no mode buttons. The status text,
        // cover image and mode hint are bound later, in onViewCreated.
        modeIcon = (ImageView) contentView.findViewById(R.id.deviceinfo_mode_icon);
        powerIcon = (ImageView) contentView.findViewById(R.id.deviceinfo_power_icon);

        primaryTempDownIcon = (ImageView) contentView.findViewById(R.id.control_primary_down_icon);
        primaryTempUpIcon = (ImageView) contentView.findViewById(R.id.control_primary_up_icon);
        primaryTempDownIcon.setOnClickListener(this);
        primaryTempUpIcon.setOnClickListener(this);

        currentTempText = (TextView) contentView.findViewById(R.id.device_official_temp);
        targetTempText = (TextView) contentView.findViewById(R.id.control_primary_text);

        topIcon = (ImageView) contentView.findViewById(R.id.top_icon);
        topLabel = (TextView) contentView.findViewById(R.id.top_label);
        topPanel = contentView.findViewById(R.id.top_panel);
        topPanel.setOnClickListener(this);

        scheduleRow = contentView.findViewById(R.id.schedule_row);
        scheduleRow.setOnClickListener(this);

        swingIcon = (ImageView) contentView.findViewById(R.id.swing_icon);
        sleepPanel = contentView.findViewById(R.id.sleep_panel);
        sleepPanel.setOnClickListener(this);
    }

    @Override
    public void setPowerOn(boolean on) {
        // statusText is bound only in onViewCreated, so calls made before that are ignored.
        if (statusText != null) {
            if (on) {
                statusText.setText(R.string.deviceinfo_power_on);
            } else {
                statusText.setText(R.string.deviceinfo_power_off);
            }
        }
    }

    @Override
    public void updateDeviceStatus(boolean status, DeviceState state) {

    }

    @Override
    public void setAmbientTemp(float temperature) {
        targetTempText.setText(DeviceState.formatTemperature(temperature));
    }

    @Override
    public void setOnlineStatus(boolean online) {
        // The icon is hidden with GONE, which frees its space, while offline. The method does
        // nothing while headerIcon is null.
        if (headerIcon == null) {
            return;
        }
        headerIcon.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(final DeviceChangeEvent event) {
        // Controller-update events stop here and never reach super. A matching device with a
        // non-empty image reloads the cover, and other devices are ignored. Every other event id
        // goes to super.
        if (event.eventId == R.id.model_update_device_controller) {
            final DeviceControllerObject device = (DeviceControllerObject) event.data;
            if (device.id == deviceObject.id) {
                DebugLog.debugPrint("MyACHostControllerPanelFragment", "deviceChangeEvent() model_update_device_controller " + device.getDisplayName());
                if (!TextUtils.isEmpty(device.deviceImage)) {
                    deviceCoverImage.loadImage(device.deviceImage);
                }
            }
            return;
        }
        super.deviceChangeEvent(event);
    }

    @Override
    protected boolean checkOperationAllowed(int operation) {
        // The three set-temperature commands and the power command need the current address's home
        // owner. Anyone else gets a permission dialog and false. All other operations, and the
        // owner, fall through to the base check.
        switch (operation) {
            case R.id.command_set_temp:
            case R.id.command_set_temp_2:
            case R.id.command_set_temp_3:
            case R.id.command_state_power:
                if (!HomeManagerFragment.isHomeOwner(AddressInfo.current)) {
                    DebugLog.logError("MyACHostControllerPanelFragment", "host device must be controlled by owner.");
                    //房主才可以设置主机
                    DialogHelper.showMessage(getActivity(), getString(R.string.deviceinfo_host_permission_denie));
                    return false;
                }
                break;
        }
        return super.checkOperationAllowed(operation);
    }

    @Override
    public void setSensorTemp(float currentTemp) {
        currentTempText.setText(DeviceState.formatTemperature(currentTemp));
    }

    @Override
    public void setPowerSwitch(boolean value) {
        super.setPowerSwitch(value);
        if(modeHintText != null) {
            // When power is on and a mode has been seen, the hint is derived again; power off, or
            // no mode yet, hides it. For example, setModeIndex(9) followed by power off hides the
            // hint, and power on shows working_mode_hint_2 again if multi-temp is still enabled.
            if (value && lastModeIndex != null) {
                updateModeHint(lastModeIndex);
            } else {
                modeHintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_button: {
                // 需要先判断当前主机是否支持该功能
                if (!isControllerReady(true)) {
                    return;
                }
                if (!checkPermission(true)) {
                    // 检查权限失败
                    return;
                }
                // Protocol 13 does not support the temperature-curve page, so a command-failed
                // message is shown instead.
                if (deviceObject.protocol == 13) {
                    // 不支持该功能
                    showCommandFailed();
                    return;
                }
                // A fresh bundle carries only the device id and title, unlike the timer launch,
                // which copies the fragment arguments.
                Bundle data = new Bundle();
                data.putString("extra_className", ACHostTempCurveSettingFragment.class.getName());
                data.putLong("Intents:extra_SID", deviceObject.id);
                data.putString("Intents:extra_title", getString(R.string.acdevice_schedule_title));
                FragmentHostActivity.launch(getActivity(), data);
            }
            break;
            case R.id.image_view_container: {
                // 打开图片选择页面
                Bundle data = new Bundle();
                data.putString("extra_className", ACHostDeviceImageSettingFragment.class.getName());
                data.putLong("Intents:extra_SID", deviceObject.id);
                data.putString("Intents:extra_title", getString(R.string.acdevice_image_select_title));
                FragmentHostActivity.launch(getActivity(), data);
            }
            break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_ac_host_controller_panel_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cover image is bound after super.onViewCreated, so it is still null if initSubViews
        // or a base-class event uses it earlier.
        deviceCoverImage = (CachedAspectRatioImageView) view.findViewById(R.id.image_view_container);

        if (!TextUtils.isEmpty(deviceObject.deviceImage)) {
            deviceCoverImage.loadImage(deviceObject.deviceImage);
        }
        // The image picker opens only when the device has more than one image URL. With one or
        // none, the cover stays unclickable.
        if (deviceObject.imageUrls.length > 1) {
            // 多张图片显示时才允许选择
            deviceCoverImage.setOnClickListener(this);
        }

        // The refresh button is optional in this layout.
        View refresh = view.findViewById(R.id.refresh_button);
        if (refresh != null) {
            refresh.setOnClickListener(this);
        }

        statusText = (TextView) view.findViewById(R.id.acdevice_power_onoffstatus);
        // The initial status text comes from the controller's usesElectricHeat when the controller
        // is a HeatPumpTempBase. For any other controller, the text stays as the layout set it
        // until setPowerOn is called.
        if (controller != null && controller instanceof HeatPumpTempBase) {
            final HeatPumpTempBase binary = (HeatPumpTempBase) controller;
            setPowerOn(binary.usesElectricHeat());
        }
        modeHintText = (TextView)view.findViewById(R.id.working_mode_hint);
    }

    /**
     * Shows the localized description for the selected operating mode.
     *
     * @param value raw mode identifier.
     */
    protected void updateModeHint(int value) {
        if (modeHintText != null) {
            // The hint is hidden first, so it stays hidden for any mode other than 9, 1 or 4, and
            // whenever multi-temp is off.
            modeHintText.setVisibility(View.GONE);
            if ((panelHandler instanceof MultiTempPanelHandler) && ((MultiTempPanelHandler) panelHandler).multiTempEnabled) {
                if (value == 9) {
                    modeHintText.setText(R.string.working_mode_hint_2);
                    modeHintText.setVisibility(View.VISIBLE);
                } else if (value == 1) {
                    modeHintText.setText(R.string.working_mode_hint_1);
                    modeHintText.setVisibility(View.VISIBLE);
                } else if (value == 4) {
                    modeHintText.setText(R.string.working_mode_hint_3);
                    modeHintText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setModeIndex(int index) {
        super.setModeIndex(index);
        // The index is stored before the hint is updated, so setPowerSwitch can restore the same
        // hint later.
        lastModeIndex = index;
        updateModeHint(index);
    }
}
