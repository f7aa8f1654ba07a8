package com.melritor.app.kit.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.ApiResponse;
import app.util.DebugLog;
import core.BaseFavorConfig;

/**
 * Wait dialog that prepares a picked or taken photo and uploads it. Arguments: extra_image_source
 * (a file path or a content/file uri), extra_image_width/extra_image_height (the largest size
 * the photo is scaled down to, 720 x 1280 when absent). The result (ApiResponse) is the cloud's
 * answer to the upload; its result field holds the prepared JPEG file.
 */
public class PhotoTaskProgressDialogFragment extends AbstractTaskProgressDialogFragment {
    private static final String TAG = "PhotoTaskProgressDialogFragment";
    private File photoFile;

    public static PhotoTaskProgressDialogFragment newInstance(Bundle args) {
        PhotoTaskProgressDialogFragment fragment = new PhotoTaskProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object runTask() {
        return doInBackground();
    }

    /** Uploads the prepared photo; subclasses that send it elsewhere override this. */
    protected Object doInBackground() {
        File file = getPhotoFile();
        if (file == null) {
            ApiResponse response = new ApiResponse();
            response.code = -1;
            response.message = "no image";
            return response;
        }
        ApiResponse response = BaseFavorConfig.getDefault().uploadPhoto(file);
        response.result = file;
        return response;
    }

    /** The photo scaled down to the wanted size as a JPEG in the cache folder (made once), or null. */
    protected synchronized File getPhotoFile() {
        if (photoFile != null) {
            return photoFile;
        }
        Bundle args = getArguments();
        Context context = getContext();
        if (args == null || context == null) {
            return null;
        }
        String source = args.getString("extra_image_source");
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        int maxWidth = args.getInt("extra_image_width", 720);
        int maxHeight = args.getInt("extra_image_height", 1280);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, source, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, source, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            photoFile = file;
            return file;
        } catch (Exception e) {
            DebugLog.logError(TAG, "getPhotoFile " + source + " " + e);
            return null;
        }
    }

    private static Bitmap decode(Context context, String source, BitmapFactory.Options options) throws Exception {
        if (source.startsWith("content:") || source.startsWith("file:")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(source))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        return BitmapFactory.decodeFile(source, options);
    }
}
