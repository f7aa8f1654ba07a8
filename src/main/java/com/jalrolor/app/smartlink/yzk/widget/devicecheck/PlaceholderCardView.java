/*
 * Card variant that runs the base panel refresh, then always shows the status text and hides the
 * online badge when the layout has one.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import android.content.Context;
import android.view.View;

public class PlaceholderCardView extends DeviceCheckItemView {
    public PlaceholderCardView(Context context) {
        super(context);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        statusTextView.setVisibility(View.VISIBLE);
        if (onlineBadgeView != null) {
            onlineBadgeView.setVisibility(View.GONE);
        }
    }
}
