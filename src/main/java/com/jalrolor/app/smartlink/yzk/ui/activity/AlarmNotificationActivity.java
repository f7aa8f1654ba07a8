package com.jalrolor.app.smartlink.yzk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a pushed alarm (title and text) as a dialog over whatever is on screen; closing the
 * dialog closes the activity.
 */
public class AlarmNotificationActivity extends AppCompatActivity {
    private static final String EXTRA_TITLE = "AlarmNotificationActivity:extra_title";
    private static final String EXTRA_TEXT = "AlarmNotificationActivity:extra_text";

    /** Can be called from a service or a push receiver: the activity starts in a new task. */
    public static void showAlarm(Context context, String title, String text, Bundle extras) {
        Intent intent = new Intent(context, AlarmNotificationActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_TEXT))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
