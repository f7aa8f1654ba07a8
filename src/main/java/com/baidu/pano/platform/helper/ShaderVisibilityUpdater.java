/*
 * Runnable posted by HelperView.setShaderVisible; it shows or hides the shader view and paints it
 * with the given color only when showing, so hiding keeps the previous background.
 */
package com.baidu.pano.platform.helper;

import android.view.View;

class ShaderVisibilityUpdater implements Runnable {
    final HelperView helperView;
    final boolean visible;
    final int color;

    ShaderVisibilityUpdater(HelperView helperView, boolean visible, int color) {
        this.helperView = helperView;
        this.visible = visible;
        this.color = color;
    }

    @Override
    public void run() {
        helperView.shaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            helperView.shaderView.setBackgroundColor(color);
        }
    }
}
