package com.jalrolor.app.smartlink.pelriro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.widget.devicecheck.BaseCheckView;

/**
 * Row of the hub list (layout sr_device_controller_list_item_v2): the hub's name and MAC and its
 * detail / settings / firmware / rename / delete buttons. A button's click goes to the list's
 * listener with the row's tag (its view holder), which PelriRoManageFragment reads back.
 */
public class PelriRoDeviceCheckView extends BaseCheckView {
    private static final int[] BUTTONS = {R.id.button_detail, R.id.button_setting, R.id.button_update_firmware,
            R.id.button_rename, R.id.button_delete};

    public PelriRoDeviceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.pelriro_device_check_row;
    }

    @Override
    protected void findViews() {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        for (int id : BUTTONS) {
            View button = findViewById(id);
            if (button != null) {
                button.setTag(tag);
            }
        }
    }
}
