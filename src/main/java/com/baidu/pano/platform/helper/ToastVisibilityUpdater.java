/*
 * Runnable posted by HelperView.setToast; it brings the toast layout to the front and shows or
 * hides it, and showing also hides the banner and fills in the image and message.
 */
package com.baidu.pano.platform.helper;

import android.view.View;

import com.baidu.lbsapi.panoramaview.R;

class ToastVisibilityUpdater implements Runnable {
    final HelperView helperView;
    final boolean visible;
    final boolean requestFailed;

    ToastVisibilityUpdater(HelperView helperView, boolean visible, boolean requestFailed) {
        this.helperView = helperView;
        this.visible = visible;
        this.requestFailed = requestFailed;
    }

    @Override
    public void run() {
        helperView.toastLayout.bringToFront();
        helperView.toastLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            helperView.setBannerVisible(false);
            // requestFailed picks the request-failure image and message; otherwise the invalid-key
            // image and message are shown.
            if (requestFailed) {
                helperView.toastImage.setImageResource(R.drawable.pano_sdk_error_toast_image);
                helperView.toastText.setText("抱歉，请求失败");
            } else {
                helperView.toastText.setText("未认证key");
                helperView.toastImage.setImageResource(R.drawable.pano_sdk_invalidate_error);
            }
        }
    }
}
