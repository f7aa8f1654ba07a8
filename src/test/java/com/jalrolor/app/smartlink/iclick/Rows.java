package com.jalrolor.app.smartlink.iclick;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.pelriro.Hub;

/** Test helper of the add-flow tests: a finger tap on a list row (the lists take taps through a gesture listener, not clicks). */
public final class Rows {
    private Rows() {
    }

    /** Waits for the screen's list (R.id.recyclerView) to have rows, then taps row {@code index}. */
    public static void tap(Activity host, int index) throws InterruptedException {
        Hub.firstRow(host);
        View list = host.findViewById(com.jalrolor.app.smartlink.R.id.recyclerView);
        View row = ((android.view.ViewGroup) list).getChildAt(index);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
        ShadowLooper.idleMainLooper();
    }
}
