/*
 * Baud-rate row with the extra row hidden. It reuses the parent's layout and binding, then sets
 * extraRow to GONE, so that row must exist in the layout.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CompactCheckView extends BaudRateCheckView {
    public CompactCheckView(Context context) {
        this(context, null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        extraRow.setVisibility(View.GONE);
    }


    public CompactCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
