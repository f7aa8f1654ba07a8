/*
 * Check row for serial-line settings. Given a BaudRate state, it shows its first and second texts
 * and the numeric baud rate; when the state is unknown, it dashes all three.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.BaudRate;
import app.heatpump.DeviceState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class BaudRateCheckView extends BaseCheckView {
    protected TextView rateText;
    protected TextView firstText;
    protected TextView secondText;
    protected View extraRow;

    /**
     * Other state types leave the texts untouched. The views are used without a null check, so the
     * layout must contain dataBits, stop and baudRate.
     */
    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);
        if (deviceState instanceof BaudRate) {
            BaudRate baudRate = (BaudRate) deviceState;
            firstText.setText(baudRate.getFirstText(true));
            secondText.setText(baudRate.getSecondText(true));
            rateText.setText(String.valueOf(baudRate.getBaudRate()));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_baud_rate_layout;
    }

    /**
     * extraRow is kept for subclasses. secondLabel is bound here too, and BaseCheckView's
     * constructor later looks up the same port id again.
     */
    @Override
    protected void bindViews() {
        firstText = (TextView) findViewById(R.id.dataBits);
        secondText = (TextView) findViewById(R.id.stop);
        rateText = (TextView) findViewById(R.id.baudRate);
        secondLabel = (TextView) findViewById(R.id.port);
        extraRow = findViewById(R.id.baud_rate);
    }

    @Override
    protected void updateUnknownViews() {
        super.updateUnknownViews();
        setTextOrDash(firstText, "");
        setTextOrDash(secondText, "");
        setTextOrDash(rateText, "");
    }

    public BaudRateCheckView(Context context) {
        this(context, null);
    }


    public BaudRateCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
