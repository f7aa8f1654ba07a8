package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melritor.app.kit.R;

/**
 * The image preview for a file path or a web address. start() grows the image out of the view
 * the user tapped (its screen bounds go along as e_x/e_y/e_w/e_h), see
 * SupportAnimatorUrlSingleTouchImageViewActivity.
 */
public class SupportUrlSingleTouchImageViewActivity extends SupportDownloadSingleTouchImageViewActivity {

    public static void start(Context context, String pathOrUrl, View sharedView) {
        Intent intent = new Intent(context, SupportAnimatorUrlSingleTouchImageViewActivity.class);
        intent.putExtra("uri", pathOrUrl);
        intent.putExtra("Intents:extra_theme", R.style.PreviewImageActivityTheme);
        intent.putExtra("extra_ScreenMode", true);
        if (sharedView != null) {
            int[] location = new int[2];
            sharedView.getLocationOnScreen(location);
            intent.putExtra("support_share_element", true);
            intent.putExtra("e_x", location[0]);
            intent.putExtra("e_y", location[1]);
            intent.putExtra("e_w", sharedView.getWidth());
            intent.putExtra("e_h", sharedView.getHeight());
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
