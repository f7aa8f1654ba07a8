/*
 * Runnable posted by HelperView.setErrorVisible; it shows or hides the error view, and showing it
 * also queues a second request that hides the banner.
 */
package com.baidu.pano.platform.helper;

import android.view.View;

class ErrorViewVisibilityUpdater implements Runnable {
    final HelperView helperView;
    final boolean visible;

    ErrorViewVisibilityUpdater(HelperView helperView, boolean visible) {
        this.helperView = helperView;
        this.visible = visible;
    }

    @Override
    public void run() {
        helperView.errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            helperView.setBannerVisible(false);
        }
    }
}
