/*
 * Concrete device-check panel for an inner unit. It binds the inner-unit layout into the fields
 * declared by the abstract AC view and adds an icon, status text, and mode and extra buttons. Set
 * temperature and room temperature are shown as digit images, power state as a switch icon and
 * signal level as a connection icon. Each clickable control uses this view as its listener, and
 * setTag copies the view's tag onto each of them.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

import app.heatpump.ControllerHelper;

public class ACPanelDeviceView extends AbstractACDeviceCheckView {
    protected ImageView iconView;
    protected TextView statusText;
    protected View modeButton;
    protected View extraButton;


    public ACPanelDeviceView(Context context) {
        // Delegates with null attrs, so no XML attributes apply.
        this(context, null);
    }

    public ACPanelDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTemperatureProgress(float value) {
        // Shows the set temperature as two digits with the sign dropped, in place of the base
        // class's three-digit version.
        ControllerHelper.updateDigitIcons(tempLevelImage1, tempLevelImage2, null, Math.abs(value));
    }

    @Override
    public void setRoomTemp(float value) {
        // Room temperature goes to the fan-level images, with the sign dropped.
        ControllerHelper.updateDigitIcons(fanLevelImage1, fanLevelImage2, fanLevelImage3, Math.abs(value));
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_inner_device_check_layout;
    }

    @Override
    protected void bindViews() {
        iconView = (ImageView) findViewById(R.id.imageViewIcon);
        iconView.setVisibility(View.VISIBLE);
        infoText = (TextView) findViewById(R.id.textViewProductInfo);
        infoText.setVisibility(View.VISIBLE);
        tempLevelImage1 = (ImageView) findViewById(R.id.imageViewTemp1);
        tempLevelImage2 = (ImageView) findViewById(R.id.imageViewTemp2);
        statusText = (TextView) findViewById(R.id.statusText);
        fanLevelImage1 = (ImageView) findViewById(R.id.imageViewFanLevel1);
        fanLevelImage2 = (ImageView) findViewById(R.id.imageViewFanLevel2);
        fanLevelImage3 = (ImageView) findViewById(R.id.imageViewFanLevel3);

        tempUpButton = (ImageView) findViewById(R.id.imageViewTempUp);
        tempDownButton = (ImageView) findViewById(R.id.imageViewTempDown);
        tempUpButton.setOnClickListener(this);
        tempDownButton.setOnClickListener(this);
        // The temperature, mode and extra controls are made visible explicitly, whatever the
        // layout declares.
        tempDownButton.setVisibility(View.VISIBLE);
        tempUpButton.setVisibility(View.VISIBLE);

        powerButton = (ImageView) findViewById(R.id.imageViewPower);
        powerButton.setOnClickListener(this);

        modeButton = findViewById(R.id.linearLayoutMode);
        modeButton.setOnClickListener(this);
        modeButton.setVisibility(View.VISIBLE);

        extraButton = findViewById(R.id.linearLayoutExtra);
        extraButton.setVisibility(View.VISIBLE);
        extraButton.setOnClickListener(this);
    }

    @Override
    public void setPowerSwitch(boolean on) {
        // Overrides the empty base version, so the setPowerSwitch(false) in updateUnknownViews
        // shows the switch as off here.
        ControllerHelper.updateSwitchIcon(powerButton, on);
    }

    @Override
    protected void onConnectedStatusChanged(int signalLevel) {
        ControllerHelper.updateConnectionIcon(iconView, signalLevel);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The null checks let setTag run before bindViews has filled the buttons.
        if (tempUpButton != null) {
            tempUpButton.setTag(tag);
        }

        if (tempDownButton != null) {
            tempDownButton.setTag(tag);
        }

        if (powerButton != null) {
            powerButton.setTag(tag);
        }

        if (extraButton != null) {
            extraButton.setTag(tag);
        }

        if (modeButton != null) {
            modeButton.setTag(tag);
        }
    }
}
