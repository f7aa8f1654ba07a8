/*
 * An AcCheckView variant that hides all three extra views and sets the status line to
 * summary_check_text_1, filled with hostFanSpeed as formatted by DeviceState.formatTemperature.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.DeviceState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.jalrolor.app.smartlink.R;

/**
 * 隐藏附加视图，只显示格式化后的状态文字
 */
public class SummaryCheckItemView extends AcCheckView {
    public SummaryCheckItemView(Context context) {
        this(context, null);
    }

    public SummaryCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateStatusText() {
        // Called only for its effect, before hostFanSpeed is read; its return value is discarded.
        getACHostPanelHandler();
        String temp = getContext().getString(R.string.summary_check_text_1, DeviceState.formatTemperature(hostFanSpeed));
        statusTextView.setText(temp + "");
    }

    @Override
    protected void findViews() {
        super.findViews();
        extraView1.setVisibility(View.GONE);
        extraView2.setVisibility(View.GONE);
        extraView3.setVisibility(View.GONE);
    }
}
