/*
 * Builds an intent for this fragment-host screen that carries the OTA fragment's class name and
 * the OTA label string as its title extras.
 */
package com.melritor.app.kit.update;

import android.content.Context;
import android.content.Intent;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/** The app's self-update screen (QADKMultiChannelOTAFragment in a fragment host). */
public class UpdateActivity extends FragmentHostActivity {
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, QADKMultiChannelOTAFragment.class.getName());
        intent.putExtra(EXTRA_TITLE, context.getString(R.string.label_ota));
        return intent;
    }
}
