package com.alnorix.core.platformchange.n.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** The app's FileProvider (authority "<package>.fileprovider"): content URIs for files handed to other apps. */
public class ComFileProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
