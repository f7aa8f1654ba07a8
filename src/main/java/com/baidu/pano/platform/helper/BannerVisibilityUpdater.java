/*
 * Runnable posted by HelperView.setBannerVisible; it raises the banner above its siblings, then
 * shows it or removes it from layout with GONE.
 */
package com.baidu.pano.platform.helper;

import android.view.View;

class BannerVisibilityUpdater implements Runnable {
    final HelperView helperView;
    final boolean visible;

    BannerVisibilityUpdater(HelperView helperView, boolean visible) {
        this.helperView = helperView;
        this.visible = visible;
    }

    @Override
    public void run() {
        helperView.bannerView.bringToFront();
        helperView.bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
