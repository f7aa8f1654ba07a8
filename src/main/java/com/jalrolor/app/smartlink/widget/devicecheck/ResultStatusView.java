/*
 * Shows a water-quality reading as four formatted values (iron, lead, hardness and water
 * temperature) plus a result line. The result line has one of two texts and colours, chosen by
 * isQualityGood(). findViews binds the fields and shows the arrow, updateUnknownViews blanks all
 * five, and updateFromDevice fills them for a WaterQualityReadings state.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.DeviceState;
import app.heatpump.WaterQualityReadings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

/**
 * 水质报表
 */
public class ResultStatusView extends BaseCheckView {

    private TextView ironView, leadView, hardnessView, waterTempView, resultView;

    public ResultStatusView(Context context) {
        this(context, null);
    }

    public ResultStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices_check_078_list_item;
    }

    @Override
    protected void findViews() {
        ironView = findViewById(R.id.waterQualityFirstValue);
        leadView = findViewById(R.id.waterQualitySecondValue);
        hardnessView = findViewById(R.id.waterQualityThirdValue);
        waterTempView = findViewById(R.id.waterQualityFourthValue);
        resultView = findViewById(R.id.waterQualityResult);
        arrowView = findViewById(R.id.arrow_right);
        this.arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(ironView, "");
        setTextOrDash(leadView, "");
        setTextOrDash(hardnessView, "");
        setTextOrDash(waterTempView, "");
        setTextOrDash(resultView, "");
    }

    @Override
    public void updateFromDevice(DeviceState state) {
        super.updateFromDevice(state);
        // For any other state type, only super.updateFromDevice acts and these five fields keep
        // their text.
        if (state instanceof WaterQualityReadings) {
            WaterQualityReadings wqState = (WaterQualityReadings) state;
            setTextOrDash(ironView, wqState.formatIron(true));
            setTextOrDash(leadView, wqState.formatLead(true));
            setTextOrDash(hardnessView, wqState.formatHardness(true));
            setTextOrDash(waterTempView, wqState.formatWaterTemp(true));
            // True selects result_status_text_2 in the primary app colour, and false selects
            // result_status_text_1 in result_status_color_1. Each branch sets both the text and
            // the colour, so a row that switches between results never keeps the other result's
            // colour.
            if (wqState.isQualityGood()) {
                resultView.setText(R.string.result_status_text_2);
                resultView.setTextColor(getResources().getColor(R.color.appColorPrimary));
            } else {
                resultView.setText(R.string.result_status_text_1);
                resultView.setTextColor(getResources().getColor(R.color.result_status_color_1));
            }
        }
    }
}
