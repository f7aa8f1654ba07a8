package com.jalrolor.app.common.qrcode;

/** Scan state shared by the capture screens: whether a code was already handed on. */
final class CaptureHelper {
    private static final CaptureHelper INSTANCE = new CaptureHelper();
    private boolean resultDelivered;

    static CaptureHelper getInstance() {
        return INSTANCE;
    }

    /** Called when a result is handed on; the next scan starts fresh. */
    void reset() {
        resultDelivered = true;
    }
}
