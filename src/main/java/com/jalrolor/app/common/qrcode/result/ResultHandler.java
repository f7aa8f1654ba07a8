/*
 * Parses a decoded code once, when the handler is built, and hands out its display text on
 * request.
 */
package com.jalrolor.app.common.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/** What the scanner shows for a decoded code: its parsed, display-ready text. */
public class ResultHandler {
    private final Activity activity;
    private final ParsedResult parsedResult;

    public ResultHandler(Activity activity, Result result) {
        this.activity = activity;
        this.parsedResult = ResultParser.parseResult(result);
    }

    public CharSequence getDisplayText() {
        // Carriage returns are removed, so "a\r\nb" becomes "a\nb" and each line break is a single
        // newline.
        return parsedResult.getDisplayResult().replace("\r", "");
    }
}
