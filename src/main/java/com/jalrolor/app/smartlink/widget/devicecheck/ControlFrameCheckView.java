/*
 * Check row for a control-frame state. From a ControlFrame it fills a title, a subtitle, a
 * three-phase voltage line and a current line. When the state is unknown, it dashes all four.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.ControlFrame;
import app.heatpump.DeviceState;
import app.heatpump.ElectricalReadings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class ControlFrameCheckView extends BaseCheckView {

    private TextView currentView;
    private TextView voltageView;
    private TextView titleView;
    private TextView subtitleView;


    /**
     * Other state types leave the views as they were.
     */
    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);
        if (deviceState instanceof ControlFrame) {
            ControlFrame controlFrame = (ControlFrame) deviceState;
            titleView.setText(controlFrame.getTitle());
            subtitleView.setText(controlFrame.getSubtitle());
            // The format string receives six voltages in this order: voltageA, voltageB, voltageC,
            // then voltageAB, voltageCB and voltageAC, each passed through
            // ElectricalReadings.formatVoltage.
            voltageView.setText(getContext().getString(R.string.control_frame_voltage, ElectricalReadings.formatVoltage(controlFrame.voltageA),
                    ElectricalReadings.formatVoltage(controlFrame.voltageB),
                    ElectricalReadings.formatVoltage(controlFrame.voltageC),
                    ElectricalReadings.formatVoltage(controlFrame.voltageAB),
                    ElectricalReadings.formatVoltage(controlFrame.voltageCB),
                    ElectricalReadings.formatVoltage(controlFrame.voltageAC)));
            // Three currents, A, B and C, each passed through formatCurrent, fill the current
            // format string in that order.
            currentView.setText(getContext().getString(R.string.control_frame_current, ElectricalReadings.formatCurrent(controlFrame.currentA),
                    ElectricalReadings.formatCurrent(controlFrame.currentB),
                    ElectricalReadings.formatCurrent(controlFrame.currentC)));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_control_frame_layout;
    }

    /**
     * The title is bound to the power id and the subtitle to subTitle. These four views are not
     * null-checked when they are filled or dashed.
     */
    @Override
    protected void bindViews() {
        currentView = (TextView) findViewById(R.id.current);
        voltageView = (TextView) findViewById(R.id.voltage);
        titleView = (TextView) findViewById(R.id.power);
        subtitleView = (TextView) findViewById(R.id.subTitle);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(currentView, "");
        setTextOrDash(voltageView, "");
        setTextOrDash(titleView, "");
        setTextOrDash(subtitleView, "");
    }

    public ControlFrameCheckView(Context context) {
        this(context, null);
    }


    public ControlFrameCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
