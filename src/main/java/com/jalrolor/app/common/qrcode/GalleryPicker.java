package com.jalrolor.app.common.qrcode;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * Picks an image from the gallery through the activity-result API of the capture fragment (it
 * must be made in the fragment's onCreate); the picked Uri, or null when cancelled, goes to the
 * callback of the current pick.
 */
final class GalleryPicker {
    private final ActivityResultLauncher<String> launcher;
    private ActivityResultCallback<Uri> callback;

    GalleryPicker(Fragment fragment) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            ActivityResultCallback<Uri> current = callback;
            callback = null;
            if (current != null) {
                current.onActivityResult(uri);
            }
        });
    }

    static boolean isAvailable(Activity activity) {
        return activity instanceof ComponentActivity;
    }

    /** @param mimeType what to pick; null = any image */
    void pick(ActivityResultCallback<Uri> callback, String mimeType) {
        this.callback = callback;
        launcher.launch(mimeType == null ? "image/*" : mimeType);
    }
}
