/*
 * Click listener that HelperView attaches to its error view, holding a reference to that
 * HelperView.
 */
package com.baidu.pano.platform.helper;

import android.view.View;

class ErrorClickListener implements View.OnClickListener {
    final HelperView helperView;

    ErrorClickListener(HelperView helperView) {
        this.helperView = helperView;
    }

    @Override
    public void onClick(View v) {
    }
}
