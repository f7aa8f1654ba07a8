/*
 * Shows a sensor reading as labelled values in a device-check row. PM10, formaldehyde, CO2, TVOC,
 * ambient temperature and humidity are always shown, and a second row's content depends on the
 * device protocol. findViews binds every field and shows the right arrow, and updateUnknownViews
 * blanks the value fields. updateFromDevice fills them from a valid SensorReading: it first hides
 * the second row and the extra pair, then reopens them according to the protocol.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.SensorReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class DetailedCheckItemView extends BaseCheckView {
    /**
     * Six fixed value fields, detailValueView for PM1, and an extra label/value pair that only
     * protocol 109 makes visible.
     */
    private TextView firstValueView, secondValueView, thirdValueView, fourthValueView, fifthValueView, sixthValueView, detailValueView, extraValueView, extraLabelView;
    private TableRow secondRow;

    public DetailedCheckItemView(Context context) {
        this(context, null);
    }

    public DetailedCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices_check_030_list_item;
    }

    @Override
    protected void findViews() {
        extraValueView = findViewById(R.id.extraValue1);
        extraLabelView = findViewById(R.id.extraLabelValue1);
        firstValueView = findViewById(R.id.firstValue);
        secondValueView = findViewById(R.id.secondarValue);
        thirdValueView = findViewById(R.id.thirdValue);
        fourthValueView = findViewById(R.id.fouthValue);
        fifthValueView = findViewById(R.id.fifthValue);
        sixthValueView = findViewById(R.id.sixthValue);
        // This row shows the right arrow instead of a result entry view, and no click listener is
        // set on the arrow here.
        arrowView = findViewById(R.id.arrow_right);
        arrowView.setVisibility(View.VISIBLE);
        secondRow = findViewById(R.id.secondRowTableRow);
        detailValueView = findViewById(R.id.detailValue);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(firstValueView, "");
        setTextOrDash(secondValueView, "");
        setTextOrDash(thirdValueView, "");
        setTextOrDash(fourthValueView, "");
        setTextOrDash(fifthValueView, "");
        setTextOrDash(sixthValueView, "");
        setTextOrDash(detailValueView, "");
        setTextOrDash(extraValueView, "");
    }

    @Override
    public void updateFromDevice(DeviceState state) {
        super.updateFromDevice(state);
        // Any SensorReading is accepted, not only one subtype, provided stateValid is set.
        if (state instanceof SensorReading && state.stateValid) {
            StringBuilder sb = new StringBuilder();
            SensorReading probReading = (SensorReading) state;
            sb.append(probReading.formatPm10(true));
            // The PM10 level comes from getFlowRateLevel and its label from getTimerStringId; the
            // formaldehyde, CO2 and PM1 lines below reuse getTimerStringId with their own level
            // functions.
            int pmLevel = ControllerHelper.getFlowRateLevel(probReading.pm10Concentration);
            sb.append(getResString(ControllerHelper.getTimerStringId(pmLevel)));
            firstValueView.setText(sb.toString());

            sb.setLength(0);
            sb.append(probReading.formatFormaldehyde(true)); // 甲醛
            sb.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getPressureLevel(probReading.formaldehydeConcentration))));
            secondValueView.setText(sb.toString());

            sb.setLength(0);
            sb.append(probReading.formatCo2(true)); // CO2
            // The CO2 level is computed from getCo2Ratio() rather than from a concentration field.
            sb.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getCurrentLevel(probReading.getCo2Ratio()))));
            thirdValueView.setText(sb.toString());

            sb.setLength(0);
            // TVOC is shown as the formatted value alone, with no level word after it.
            sb.append(probReading.formatTvoc(true)); // TVOC
            fourthValueView.setText(sb.toString());

            sb.setLength(0);
            sb.append(probReading.formatAmbientTemperature(true)); // 环境温度
            sb.append(getResString(ControllerHelper.getCoolingModeStringId(ControllerHelper.getRoomTempLevel(probReading.ambientTemperature))));
            fifthValueView.setText(sb.toString());

            sb.setLength(0);
            sb.append(probReading.formatRelativeHumidity(true)); // 相对湿度
            sb.append(getResString(ControllerHelper.getHeatingModeStringId(ControllerHelper.getWaterTempLevel(probReading.relativeHumidity))));
            sixthValueView.setText(sb.toString());

            // The second row and the extra pair are hidden again on every valid update, so a later
            // update with another protocol does not keep what an earlier protocol 30, 61 or 109
            // update made visible.
            secondRow.setVisibility(View.GONE);
            extraLabelView.setVisibility(View.INVISIBLE);
            extraValueView.setVisibility(View.INVISIBLE);
            // Protocol 30 or 61 shows the second row with PM1 and its level. Protocol 109 shows
            // the same and also puts the PM25 value in the extra field. Any other value, for
            // example 78, leaves the second row gone and the extra pair invisible.
            final int proto = probReading.deviceProtocol;

            // 只有这几种设备协议才显示第二行
            switch (proto) {
                case 61:
                case 30:
                    secondRow.setVisibility(View.VISIBLE);
                    sb.setLength(0);
                    sb.append(probReading.formatPm1(true)); // PM1值
                    // The PM1 level comes from getEnergyLevel.
                    sb.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getEnergyLevel(probReading.pm1Concentration))));
                    detailValueView.setText(sb.toString());
                    break;
                case 109:
                    secondRow.setVisibility(View.VISIBLE);
                    sb.setLength(0);
                    sb.append(probReading.formatPm1(true)); // PM1值
                    sb.append(getResString(ControllerHelper.getTimerStringId(ControllerHelper.getEnergyLevel(probReading.pm1Concentration))));
                    detailValueView.setText(sb.toString());
                    if (probReading.deviceProtocol == 109) {
                        extraLabelView.setVisibility(View.VISIBLE);
                        extraValueView.setVisibility(View.VISIBLE);
                        sb.setLength(0);
                        // The extra field gets only the PM25 text; unlike PM1, no level word
                        // follows it, and the extra label is made visible with it.
                        sb.append(probReading.formatPm25(true)); // PM25值
                        extraValueView.setText(sb.toString());
                    }
                    break;
            }
        }
    }
}
