/*
 * Device-check panel for a host unit, built on the panel view but with its own layout and a
 * MultiTempPanelHandler. Ambient temperature arrives through setAmbientTemp and appears in the
 * status line after the work-mode text. The sensor reading is shown as digits in a second set of
 * fan-level images. The power command is restricted to the home owner before the inherited checks
 * run.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.AcView;
import app.ac.panel.MultiTempPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import account.AccountManager;
import app.address.AddressInfo;
import dialog.DialogHelper;
import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.ResourceMapper;
import app.util.DebugLog;

public class ACHostDeviceView extends ACPanelDeviceView implements AcView {
    /**
     * The host layout's three digit images; bindViews fills them and setSensorTemp drives them, in
     * place of the inherited fan-level fields.
     */
    protected ImageView fanLevelImage12;
    protected ImageView fanLevelImage22;
    protected ImageView fanLevelImage32;

    /**
     * Last ambient temperature, which updateStatusText reads.
     */
    public float hostTemp = 0;
    /**
     * Holds the last reading passed to setSensorTemp.
     */
    public float hostFanSpeed = 0;


    public ACHostDeviceView(Context context) {
        super(context);
    }

    @Override
    public void setTemperatureProgress(float value) {
        // The sign is dropped and the third slot is null, so only two digit images are updated.
        ControllerHelper.updateDigitIcons(tempLevelImage1, tempLevelImage2, null, Math.abs(value));
    }
    public MultiTempPanelHandler getACHostPanelHandler() {
        // The cast relies on panelHandler holding the MultiTempPanelHandler built by createHandler
        // below.
        return (MultiTempPanelHandler) panelHandler;
    }
    @Override
    protected PanelHandler2 createHandler() {
        return new MultiTempPanelHandler(this);
    }

    @Override
    protected void updateStatusText() {
        PanelHandler handler = getACHostPanelHandler();
        StringBuilder sbOprationInfo = new StringBuilder();

        // Mode text is added only when the work-mode index is known, that is, not -1.
        if (handler.workModeIndex != -1 && handler.workModeIndex != -1) {
            sbOprationInfo.append(getResString(ResourceMapper.mapFaultTextId(handler.workModeIndex)));
        }

        // The separator and ambient temperature are always appended, so with no mode the text
        // begins with " | ".
        sbOprationInfo.append(" | ").append(getContext().getString(R.string.ambient_temperature_text_format,
                DeviceState.formatTemperature(hostTemp)));
        infoText.setText(sbOprationInfo.toString());
    }

    @Override
    public void setOperatingMode(int mode) {
        super.setOperatingMode(mode);
    }

    @Override
    public void setPowerOn(boolean powerOn) {

    }

    @Override
    public void updateDeviceStatus(boolean powerOnOff, DeviceState deviceState) {

    }
    @Override
    public void setAmbientTemp(float ambientTemperature) {
        // Stored before updateStatusText runs, because that method reads hostTemp.
        hostTemp = ambientTemperature;
        updateStatusText();
    }
    @Override
    public void setSensorTemp(float sensorTemperature) {
        hostFanSpeed = sensorTemperature;
        // The reading goes to all three host fan-level images, including the third digit.
        ControllerHelper.updateDigitIcons(fanLevelImage12, fanLevelImage22, fanLevelImage32, sensorTemperature);
    }

    @Override
    public void setOnlineStatus(boolean isOnline) {

    }

    public ACHostDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_host_device_check_layout;
    }

    @Override
    protected void bindViews() {
        // Fills the inherited fields from ids in the host layout, plus the three host-only fan
        // images; unlike the parent, the visibility of the temperature and mode buttons is left as
        // the layout sets it.
        iconView = (ImageView) findViewById(R.id.imageViewIcon);
        iconView.setVisibility(View.VISIBLE);
        infoText = (TextView) findViewById(R.id.textViewProductInfo);
        infoText.setVisibility(View.VISIBLE);
        statusText = (TextView) findViewById(R.id.statusText);
        tempLevelImage1 = (ImageView) findViewById(R.id.imageViewTemp1);
        tempLevelImage2 = (ImageView) findViewById(R.id.imageViewTemp2);
        fanLevelImage12 = (ImageView) findViewById(R.id.imageViewFanLevel1);
        fanLevelImage22 = (ImageView) findViewById(R.id.imageViewFanLevel2);
        fanLevelImage32 = (ImageView) findViewById(R.id.imageViewFanLevel3);

        powerButton = (ImageView) findViewById(R.id.imageViewPower);
        powerButton.setOnClickListener(this);

        tempUpButton = (ImageView) findViewById(R.id.imageViewTempUp);
        tempDownButton = (ImageView) findViewById(R.id.imageViewTempDown);
        tempUpButton.setOnClickListener(this);
        tempDownButton.setOnClickListener(this);

        modeButton = findViewById(R.id.linearLayoutMode);
        modeButton.setOnClickListener(this);

        extraButton = findViewById(R.id.linearLayoutExtra);
        extraButton.setVisibility(View.VISIBLE);
        extraButton.setOnClickListener(this);
    }
    @Override
    public boolean isNotExpired(int id) {
        if (id == R.id.command_power) {
            // Only the power command gets the owner check; a non-owner sees a dialog and gets
            // false before the parent checks run.
            if (!HomeManagerFragment.isHomeOwner(AddressInfo.current)) {
                DebugLog.debugPrint("ACHostDeviceView", "host device must be controlled by owner.");
                DialogHelper.show(getContext(), getResString(R.string.only_controlled_by_owner));
                return  false;
            }
        }
        return super.isNotExpired(id);
    }

    @Override
    public void setTag(Object tag) {
        // These buttons are not null-checked, so bindViews must have filled them before setTag is
        // called.
        super.setTag(tag);
        tempUpButton.setTag(tag);
        tempDownButton.setTag(tag);
        powerButton.setTag(tag);
        extraButton.setTag(tag);
        modeButton.setTag(tag);
    }
}
