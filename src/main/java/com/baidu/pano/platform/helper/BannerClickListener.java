/*
 * Click listener for the banner that opens the map through the owning HelperView, using the
 * Context captured when that HelperView was built.
 */
package com.baidu.pano.platform.helper;

import android.content.Context;
import android.view.View;

class BannerClickListener implements View.OnClickListener {
    final HelperView helperView;
    final Context context;

    BannerClickListener(HelperView helperView, Context context) {
        this.helperView = helperView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        helperView.openMap(context);
    }
}
