package com.melritor.app.kit.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of a notification (the firmware update's): brings the app's task to the front, or starts
 * the app from its launcher screen when it is not running, then closes itself.
 */
public class CheckHomeNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getIntent().getExtras() != null) {
                    launch.putExtras(getIntent().getExtras());
                }
                startActivity(launch);
            }
        }
        finish();
    }
}
