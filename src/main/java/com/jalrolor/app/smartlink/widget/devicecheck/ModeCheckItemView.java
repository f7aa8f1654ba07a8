/*
 * An AcCheckView variant whose two extra views are hidden as soon as they are bound and shown
 * again only for devices with protocol 32.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ModeCheckItemView extends AcCheckView {
    public ModeCheckItemView(Context context) {
        this(context, null);
    }

    public ModeCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Hiding the views right after the parent binds them makes GONE their starting state
        // before any updateVisibility call.
        extraView1.setVisibility(View.GONE);
        extraView2.setVisibility(View.GONE);
    }

    @Override
    public void updateVisibility() {
        // The parent's visibility rules run first, so the protocol check below can override them.
        super.updateVisibility();
        // 只有协议32的设备显示附加视图
        if (controllerObject.protocol == 32) {
            extraView1.setVisibility(View.VISIBLE);
            extraView2.setVisibility(View.VISIBLE);
        }
    }
}
