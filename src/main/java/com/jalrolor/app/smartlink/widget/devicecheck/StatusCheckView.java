/*
 * Check row for a controller's own status. It replaces the status line with a plain ok or error
 * text based on errorCode. After each panel refresh, it sets a caption and shows or hides an
 * action view according to the controller's protocolCategory.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.DeviceState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public class StatusCheckView extends BaseCheckView {

    private View actionView;
    private TextView statusText;
    @Override
    protected int getLayout() {
        return R.layout.panel_status_check_status_controller_layout;
    }
    @Override
    protected void bindViews() {
        actionView = findViewById(R.id.log_client);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.status_text);
    }

    /**
     * Ignores the checking flag, the freshness and the given state. Only errorCode 1 shows the
     * error text; any other value, including the default -1, shows ok.
     */
    @Override
    public void updateStatusView(DeviceState deviceState) {
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
            if (errorCode == 1) {
                statusView.setText(R.string.status_error);
            } else {
                statusView.setText(R.string.status_ok);
            }
        }
    }

    public StatusCheckView(Context context) {
        this(context, null);
    }

    /**
     * The tag is copied to the action view as well, so its click handler can read the same tag.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        actionView.setTag(tag);
    }

    public StatusCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Requires a non-null controllerObject. Category 1 sets the card caption and is the only case
     * that shows the action view. Categories 3 and 5 set other captions and keep the action
     * hidden. Any other category hides the action and leaves the caption unchanged.
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        actionView.setVisibility(View.GONE);
        if (controllerObject.protocolCategory == 1) {
            statusText.setText(R.string.buy_guizhou4g_card);
            actionView.setVisibility(View.VISIBLE);
        } else if (controllerObject.protocolCategory == 3) {
            statusText.setText(R.string.grid_payment_log);
        } else if (controllerObject.protocolCategory == 5) {
            statusText.setText(R.string.panel_controller_status);
        }
    }
}
