/*
 * Fallback device-check row for unsupported devices. It uses no panel handler, shows a fixed name
 * string, and ignores device state and checking changes. Only the arrow stays active: it forwards
 * clicks to this view and carries the row's tag.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.ac.panel.PanelHandler2;
import app.heatpump.DeviceState;

import android.content.Context;
import android.view.View;

import com.jalrolor.app.smartlink.R;

public class PlaceholderCheckItemView extends AbstractDeviceCheckView {
    protected View clickTarget;

    /**
     * Only a Context constructor exists, so this view is built in code rather than inflated from
     * XML.
     */
    public PlaceholderCheckItemView(Context context) {
        super(context);
    }

    @Override
    protected PanelHandler2 createHandler() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices_check_unsupport_list_item;
    }

    @Override
    protected void bindViews() {
        clickTarget = findViewById(R.id.arrow_right);
        if (clickTarget != null) {
            clickTarget.setOnClickListener(this);
        }
        this.nameView.setText(R.string.unsupport_device_check_view);
    }

    @Override
    public void updateFromDevice(DeviceState deviceState) {

    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (clickTarget != null) {
            clickTarget.setTag(tag);
        }
    }

    @Override
    public void setChecking(boolean checking) {
        // 占位视图不随检测状态变化
    }
}
