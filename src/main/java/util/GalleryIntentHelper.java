package util;

import android.content.Intent;

/** The intent that lets the user pick a picture. */
public class GalleryIntentHelper {
    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
