/*
 * Shows a noise reading's daytime value and level in a device-check row, with a button that opens
 * a real-time noise report page. setTag copies the row's tag onto the button, and onClick reads
 * that tag back as a DeviceControllerObject to look up the device's local TCP server config. The
 * report opens only when the device is on the LAN and has protocol 79; off the LAN, a message
 * dialog is shown instead.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.NoiseReadings;
import app.transport.LocalTcpServerConfig;

import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.NoiseRealTimeReportFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

public class NoiseCheckItemView extends BaseCheckView {
    private TextView noiseValueView;
    private TextView noiseLevelView;
    private Button moreReportButton;

    public NoiseCheckItemView(Context context) {
        this(context, null);

    }

    public NoiseCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices_check_079_list_item;
    }

    @Override
    protected  void findViews() {
        noiseValueView = findViewById(R.id.noiseValue);
        this.noiseLevelView = findViewById(R.id.noiseLevelValue);
        this.moreReportButton = findViewById(R.id.btn_more_report);
        // Button clicks go to onClick below, which handles this id itself and passes every other
        // id to the base class.
        this.moreReportButton.setOnClickListener(this);
        arrowView = findViewById(R.id.arrow_right);
        this.arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(noiseValueView, "");
        setTextOrDash(noiseLevelView, "");
    }

    @Override
    public void updateFromDevice(DeviceState state) {
        super.updateFromDevice(state);
        if (state instanceof NoiseReadings) {
            NoiseReadings noiseReadings = (NoiseReadings) state;
            setTextOrDash(noiseValueView, noiseReadings.formatNoiseDaytime(true));
            setTextOrDash(noiseLevelView, noiseReadings.formatNoiseLevel(true));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_more_report) {
            // The tag must be the DeviceControllerObject set through setTag; its mac selects the
            // LAN config and its id is passed to the report page.
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) v.getTag();
            LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(deviceControllerObject.mac);
            // 实时噪声报表只在局域网内可用
            if (localTcpServerConfig != null && localTcpServerConfig.isInLan) {
                // On the LAN, a protocol other than 79 returns without opening the report or
                // showing the dialog.
                if (deviceControllerObject.protocol == 79) {
                    // The browser arguments carry the bundled HTML asset URL, the device id under
                    // Intents:extra_SID, a no-action-bar theme and NoiseRealTimeReportFragment as
                    // the class to host, and FragmentHostActivity is started with them.
                    Bundle bundle = QADKBrowserFragment.createDesktopArguments("file:///android_asset/www/html/noise.html", "", false);
                    bundle.putLong("Intents:extra_SID", deviceControllerObject.id);
                    bundle.putInt("Intents:extra_theme", R.style.AppKitTheme_Base_NoActionBar);
                    bundle.putString("extra_className", NoiseRealTimeReportFragment.class.getName());
                    FragmentHostActivity.start(getContext(), bundle);
                }
                return;
            }
            // Reached when the mac has no LAN config or isInLan is false.
            DialogHelper.show(getContext(), getResString(R.string.noise_check_message_1));

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setTag(Object o) {
        super.setTag(o);
        // The null check covers setTag calls made before findViews has bound the button; a tag set
        // that early is not copied onto the button afterwards.
        if (moreReportButton != null) {
            moreReportButton.setTag(o);
        }
    }
}
