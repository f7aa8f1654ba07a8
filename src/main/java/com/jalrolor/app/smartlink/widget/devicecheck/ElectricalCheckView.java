/*
 * Check row for electrical readings with on and off buttons. A valid ElectricalReadings state
 * fills power, energy, voltage and current, and the detail area holding the buttons appears only
 * for switchable states. Button clicks send a system-switch command through the inherited
 * sendSwitchCommand after the freshness and expiry checks.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.DeviceState;
import app.heatpump.ElectricalReadings;
import app.heatpump.ProtocolDevice;
import app.heatpump.SystemSwitchStatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class ElectricalCheckView extends BaseCheckView {

    private TextView currentView;
    private TextView voltageView;
    private TextView powerView;
    private TextView energyView;
    private View detailView;
    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);
        // The detail area is hidden first, so a state that is invalid or not switchable never
        // leaves it visible from an earlier update.
        detailView.setVisibility(View.GONE);
        // deviceState is dereferenced here, so it must not be null.
        if (deviceState.stateValid) {
            if (deviceState instanceof ElectricalReadings) {
                ElectricalReadings electricalReadings = (ElectricalReadings)deviceState;
                powerView.setText(electricalReadings.getPowerText());
                energyView.setText(electricalReadings.getEnergyText());
                voltageView.setText(electricalReadings.getVoltageText());
                currentView.setText(electricalReadings.getCurrentText());
            }
            // Shown only for SystemSwitchStatus or ProtocolDevice states.
            if (deviceState instanceof SystemSwitchStatus || deviceState instanceof ProtocolDevice) {
                detailView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_electrical_layout;
    }

    @Override
    protected void bindViews() {
        currentView = (TextView) findViewById(R.id.current);
        voltageView = (TextView) findViewById(R.id.voltage);
        powerView = (TextView) findViewById(R.id.power);
        energyView = (TextView) findViewById(R.id.subTitle);
        detailView = findViewById(R.id.detail);
        findViewById(R.id.on).setOnClickListener(this);
        findViewById(R.id.off).setOnClickListener(this);
    }

    /**
     * Both buttons require a fresh state, showing the not-connected dialog otherwise, and an
     * unexpired controller. networkSpecified is true, so a protocol without a switch command shows
     * the not-supported toast. Other ids go to the superclass and on to the click proxy.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.on) {
            if (ensureDeviceReady(true) && isNotExpired(R.id.command_protocol_turn_on)) {
                sendSwitchCommand(true, true);
            }
        } else if (id == R.id.off) {
            if (ensureDeviceReady(true) && isNotExpired(R.id.command_protocol_turn_on)) {
                sendSwitchCommand(false, true);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(currentView, "");
        setTextOrDash(voltageView, "");
        setTextOrDash(powerView, "");
        setTextOrDash(energyView, "");
        // An unknown state also hides the area with the switch buttons.
        detailView.setVisibility(View.GONE);
    }

    public ElectricalCheckView(Context context) {
        this(context, null);
    }


    public ElectricalCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
