package com.jalrolor.app.common.qrcode;

/**
 * Auto-focus of the capture fragment: asks the camera to focus again while the preview runs (the
 * fragment's handler repeats the request after each focus result).
 */
final class FocusController {
    private final CaptureModeFragment fragment;

    FocusController(CaptureModeFragment fragment) {
        this.fragment = fragment;
    }

    void focus() {
        fragment.requestAutoFocus2();
    }
}
