/*
 * Forwards each candidate point the decoder reports to the view's addPossibleResultPoint.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import scanner.CommandResultEvent;

/** Shows the points the decoder finds on the viewfinder. */
final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final CommandResultEvent viewfinderView;

    ViewfinderResultPointCallback(CommandResultEvent viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // A null view turns every callback into a no-op, so decoding still works without a
        // viewfinder.
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
