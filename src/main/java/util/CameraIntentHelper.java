package util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.alnorix.core.platformchange.n.provider.ComFileProvider;

import java.io.File;

/** The intent that asks the camera app for a picture written into a file, handed over as a content URI. */
public class CameraIntentHelper {
    public static Intent createCameraIntent(Context context, File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ComFileProvider.getUriForFile(context, output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
