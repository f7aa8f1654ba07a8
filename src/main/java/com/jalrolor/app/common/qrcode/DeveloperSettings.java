package com.jalrolor.app.common.qrcode;

import android.app.Activity;

import com.google.zxing.Result;
import com.jalrolor.app.common.qrcode.result.ResultHandler;

/** Picks the handler that turns a decoded code into what the scanner shows. */
final class DeveloperSettings {
    private DeveloperSettings() {
    }

    static ResultHandler createResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult);
    }
}
