/*
 * Shows three probe readings in one row of the device-check list, each as a formatted value
 * followed by a level word. findViews binds the three text views and the result entry view, and
 * updateUnknownViews blanks them through setTextOrDash. updateFromDevice fills them only for a
 * ProbeReadings state whose stateValid is set; for any other state, only super.updateFromDevice
 * acts.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.ProbeReadings;
import app.heatpump.SensorReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

/**
 * 检测区
 *
 */
public class CheckItemView extends BaseCheckView {
    private TextView firstValueView, secondValueView, thirdValueView;

    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices_check_069_list_item;
    }

    @Override
    protected void findViews() {
        firstValueView = findViewById(R.id.firstValue);
        // The second and third fields bind to the layout's fifthValue and sixthValue ids, so the
        // layout must contain those ids.
        secondValueView = findViewById(R.id.fifthValue);
        thirdValueView = findViewById(R.id.sixthValue);
        // The entry view is forced visible and its clicks go to this view's onClick.
        entryView = findViewById(R.id.resultView);
        entryView.setVisibility(View.VISIBLE);
        entryView.setOnClickListener(this);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(firstValueView, "");
        setTextOrDash(secondValueView, "");
        setTextOrDash(thirdValueView, "");
    }

    @Override
    public void updateFromDevice(DeviceState state) {
        super.updateFromDevice(state);
        // Both the type check and stateValid must pass; otherwise this method leaves the three
        // texts as they were.
        if (state instanceof ProbeReadings && state.stateValid) {
            StringBuilder sb = new StringBuilder();
            SensorReading probReading = (ProbeReadings) state;
            sb.setLength(0);
            sb.append(probReading.formatPm10(true));
            // The PM10 concentration is mapped to a level, and that level picks the string
            // resource appended after the value, so the text reads as the value followed by its
            // level word.
            int pmLevel = ControllerHelper.getFlowRateLevel(probReading.pm10Concentration);
            sb.append(getResString(ControllerHelper.getTimerStringId(pmLevel)));
            firstValueView.setText(sb.toString());
            //室内温度
            sb.setLength(0);
            sb.append(probReading.formatAmbientTemperature(true));
            // Room temperature follows the same value-then-level pattern, using getRoomTempLevel
            // and getCoolingModeStringId.
            sb.append(getResString(ControllerHelper.getCoolingModeStringId(ControllerHelper.getRoomTempLevel(probReading.ambientTemperature))));
            secondValueView.setText(sb.toString());
            //相对湿度
            sb.setLength(0);
            // Relative humidity gets its level from getWaterTempLevel and its label from
            // getHeatingModeStringId.
            sb.append(probReading.formatRelativeHumidity(true))
                    .append(getResString(ControllerHelper.getHeatingModeStringId(ControllerHelper.getWaterTempLevel(probReading.relativeHumidity))));
            thirdValueView.setText(sb.toString());
        }
    }
}
