package com.jalrolor.app.smartlink.widget.devicecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

/**
 * Check row of an AC unit in summary form (the mode and summary rows extend it): the host row with
 * its status line and three extra value lines, shown while the unit reports a fresh state.
 */
public class AcCheckView extends ACHostDeviceView {
    protected TextView statusTextView;
    protected TextView extraView1;
    protected TextView extraView2;
    protected TextView extraView3;

    public AcCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        findViews();
    }

    /** The status line and the extra lines; subclasses hide the lines they do not use. */
    protected void findViews() {
        statusTextView = infoText;
        extraView1 = findViewById(R.id.extraValue1);
        extraView2 = findViewById(R.id.extraValue2);
        extraView3 = findViewById(R.id.extraValue3);
    }

    /** The status line shows only with a fresh state. */
    public void updateVisibility() {
        statusTextView.setVisibility(hasFreshState() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        updateVisibility();
    }
}
