/*
 * Check row for a fault and sensor state. From a valid FaultStatus it builds seven lines: fault,
 * flow, pressure, current, energy, room temperature and water temperature. Most lines are followed
 * by a level label derived from the reading, and all seven are dashed when the state is unknown.
 * It also shows a clickable row whose tag follows the view's tag.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.FaultStatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class DetailedCheckView extends BaseCheckView {
    private TextView faultText;
    private TextView flowText;
    private TextView pressureText;
    private TextView currentText;
    private TextView energyText;
    private TextView roomTempText;
    private TextView waterTempText;

    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);

        // Both the type check and stateValid must hold; otherwise every line keeps its previous
        // text.
        if (deviceState instanceof FaultStatus && deviceState.stateValid) {
            FaultStatus faultStatus = (FaultStatus) deviceState;
            // One builder is reused for every line. Each line clears it with setLength(0), appends
            // the formatted value and an optional suffix, then copies the result into its view.
            StringBuilder builder = new StringBuilder();
            faultText.setText(faultStatus.getFaultText());

            builder.setLength(0);
            builder.append(faultStatus.getFlowText(true));
            // The reading is mapped to a level, and the level to a string id. getResString returns
            // "" for a non-positive id, so an unmapped level leaves only the value.
            builder.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getFlowRateLevel(faultStatus.flowRate))));
            flowText.setText(builder.toString());

            builder.setLength(0);
            builder.append(faultStatus.getPressureText(true));
            builder.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getPressureLevel(faultStatus.pressure))));
            pressureText.setText(builder.toString());

            builder.setLength(0);
            builder.append(faultStatus.getCurrentText(true));
            builder.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getCurrentLevel(faultStatus.getCurrentValue()))));
            currentText.setText(builder.toString());

            builder.setLength(0);
            // Energy has no level suffix.
            builder.append(faultStatus.getEnergyText(true));
            energyText.setText(builder.toString());

            builder.setLength(0);
            builder.append(faultStatus.getRoomTempText(true));
            // The room temperature takes its label from getCoolingModeStringId and the water
            // temperature from getHeatingModeStringId, unlike the timer string ids used for the
            // lines above.
            builder.append(getResString(ControllerHelper.getCoolingModeStringId(ControllerHelper.getRoomTempLevel(faultStatus.roomTemp))));
            roomTempText.setText(builder.toString());

            builder.setLength(0);
            builder.append(faultStatus.getWaterTempText(true));
            builder.append(getResString(ControllerHelper.getHeatingModeStringId(ControllerHelper.getWaterTempLevel(faultStatus.waterTemp))));
            waterTempText.setText(builder.toString());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_detailed_layout;
    }

    @Override
    protected void bindViews() {

        faultText = (TextView) findViewById(R.id.status_error);
        flowText = (TextView) findViewById(R.id.temp);
        pressureText = (TextView)findViewById(R.id.hot_temp);
        currentText = (TextView)findViewById(R.id.electrical_current);
        energyText = (TextView)findViewById(R.id.energy);
        roomTempText = (TextView)findViewById(R.id.in_temp);
        waterTempText = (TextView)findViewById(R.id.out_temp);
        // The row must exist in this layout. It is made visible, and its clicks go to onClick,
        // which forwards them to the click proxy.
        rowView = findViewById(R.id.row);
        rowView.setVisibility(View.VISIBLE);
        rowView.setOnClickListener(this);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(faultText, "");
        setTextOrDash(flowText, "");
        setTextOrDash(pressureText, "");
        setTextOrDash(currentText, "");
        setTextOrDash(energyText, "");
        setTextOrDash(roomTempText, "");
        setTextOrDash(waterTempText, "");
    }

    public DetailedCheckView(Context context) {
        this(context, null);
    }


    public DetailedCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
