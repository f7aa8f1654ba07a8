/*
 * Keeps the scanned codes only in this object's list. initialize() empties it, and addHistoryItem
 * prepends an entry made from the decoded result and its handler's display text.
 */
package com.jalrolor.app.common.qrcode;

import android.app.Activity;

import com.google.zxing.Result;
import com.jalrolor.app.common.qrcode.result.ResultHandler;

import java.util.ArrayList;
import java.util.List;

import scanner.HistoryItem;

/** The codes scanned while the scanner is open, newest first (at most 50). */
final class HistoryManager {
    private static final int MAX_ITEMS = 50;
    private final Activity activity;
    private final List<HistoryItem> items = new ArrayList<>();

    HistoryManager(Activity activity) {
        this.activity = activity;
    }

    void initialize() {
        items.clear();
    }

    void addHistoryItem(Result result, ResultHandler handler) {
        items.add(0, new HistoryItem(result, String.valueOf(handler.getDisplayText())));
        // One item is added per call, so dropping the last, oldest entry keeps the size at 50; the
        // 51st add removes the first code added.
        if (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<HistoryItem> getHistoryItems() {
        return items;
    }
}
