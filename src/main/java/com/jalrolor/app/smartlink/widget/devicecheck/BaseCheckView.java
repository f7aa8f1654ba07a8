/*
 * Common base for check rows that carry a connection icon and two labels. After the superclass has
 * inflated and bound the layout, its constructor finds the clickable parent, the mac and port
 * labels and the status icon. updatePanel fills those labels from the controller after each
 * refresh.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.heatpump.ControllerHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public abstract class BaseCheckView extends AbstractDeviceCheckView {
    protected ImageView statusIcon;
    protected TextView firstLabel;
    protected TextView secondLabel;
    protected View clickView;
    protected View entryView;

    /** Rows of this family look their views up in findViews. */
    @Override
    protected void bindViews() {
        findViews();
    }

    protected void findViews() {
    }

    /**
     * Redraws the status icon through ControllerHelper. This runs only when setConnectedStatus
     * sees a changed value.
     */
    @Override
    protected void onConnectedStatusChanged(int connectedStatus) {
        ControllerHelper.updateConnectionIcon(statusIcon, connectedStatus);
    }

    /**
     * Runs after the superclass constructor, so these views are found after bindViews and
     * createHandler. Clicks on the parent go to onClick and from there to the click proxy.
     */
    public BaseCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickView = findViewById(R.id.parent);
        if (clickView != null) {
            clickView.setOnClickListener(this);
        }
        View view = findViewById(R.id.mac);
        if (view != null) {
            firstLabel = (TextView)view;
        }
        view = findViewById(R.id.port);
        if (view != null) {
            secondLabel = (TextView)view;
        }
        view = findViewById(R.id.status);
        if (view != null) {
            statusIcon = (ImageView) view;
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copying the tag to the clickable parent and to the optional row lets click handlers read it
     * from whichever view was clicked.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (clickView != null) {
            clickView.setTag(tag);
        }
        if (rowView != null) {
            rowView.setTag(tag);
        }
    }

    protected View rowView;

    @Override
    public void updatePanel() {
        super.updatePanel();
        setMacText(firstLabel);
        setModbusAddressText(secondLabel);
    }

}
