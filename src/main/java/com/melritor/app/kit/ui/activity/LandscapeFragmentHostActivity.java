/*
 * Opens a fragment host that stays in landscape, following the sensor between both landscape
 * directions; start passes this class to the shared start.
 */
package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/** A fragment host fixed in landscape. */
public class LandscapeFragmentHostActivity extends FragmentHostActivity {
    public static void start(Context context, Bundle extras) {
        start(context, extras, LandscapeFragmentHostActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
