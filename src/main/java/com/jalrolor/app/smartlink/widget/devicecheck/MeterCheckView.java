/*
 * Check row for a meter state. A MeterState fills volume, flow, energy and total energy using its
 * own formatting, plus an optional note row. The four values are dashed when the state is unknown.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.DeviceState;
import app.heatpump.MeterState;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class MeterCheckView extends BaseCheckView {
    private TextView volumeText;
    private TextView flowText;
    private TextView energyText;
    private TextView energyTotalText;
    private TableRow noteRow;
    private TextView noteText;


    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);
        // Other state types leave the values as they were.
        if (deviceState instanceof MeterState) {
            MeterState flowMeterState = (MeterState) deviceState;
            volumeText.setText(flowMeterState.formatVolume());
            flowText.setText(flowMeterState.formatFlow());
            energyText.setText(flowMeterState.formatEnergy());
            energyTotalText.setText(flowMeterState.formatEnergyTotal());
            String displayValue = flowMeterState.getDisplayValue();
            // The note row is hidden first and shown only when the display value is non-empty, so
            // a null or "" value keeps it hidden.
            noteRow.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(displayValue)) {
                noteRow.setVisibility(View.VISIBLE);
                noteText.setText(displayValue);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_meter_layout;
    }

    @Override
    protected void bindViews() {
        volumeText = (TextView) findViewById(R.id.volume_value);
        flowText = (TextView) findViewById(R.id.flow_value);
        energyText = (TextView)findViewById(R.id.energy_value);
        energyTotalText = (TextView) findViewById(R.id.energy_total_value);
        // The note id is cast to TableRow, so it must be a TableRow in this layout.
        noteRow = (TableRow) findViewById(R.id.note);
        noteText = (TextView) findViewById(R.id.sensor_note);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(volumeText, "");
        setTextOrDash(flowText, "");
        setTextOrDash(energyText, "");
        setTextOrDash(energyTotalText, "");
    }

    public MeterCheckView(Context context) {
        this(context, null);
    }


    public MeterCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
