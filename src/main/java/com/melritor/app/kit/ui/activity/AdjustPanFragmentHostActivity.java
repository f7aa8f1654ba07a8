/*
 * Opens a fragment host whose window pans above the soft keyboard instead of resizing; each start
 * alias passes this class to the shared start.
 */
package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/** A fragment host whose window pans (instead of resizing) for the soft keyboard. */
public class AdjustPanFragmentHostActivity extends FragmentHostActivity {
    public static void start(Context context, Bundle extras) {
        start(context, extras, AdjustPanFragmentHostActivity.class);
    }

    public static void launch(Context context, Bundle extras) { start(context, extras); }
    public static void startFragment(Context context, Bundle extras) { start(context, extras); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the mode is in place when the content is laid out.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }
}
