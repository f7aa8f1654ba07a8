package com.melritor.app.kit.ui.activity;

import util.ImageLoader;
import app.util.Md5Util;
import util.BitmapUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.melritor.app.kit.R;

import java.io.File;

import app.core.MainHandler;

public class SupportDownloadSingleTouchImageViewActivity extends CenterTitleSingleTouchImageViewActivity {

    /**
     * Static, so it is shared by all instances and kept until the next startPreviewIntent call
     * replaces it. loadImage hands it to ImageLoader.display only in the http branch.
     */
    private static Bitmap sharedBitmap;

    public final static void launchPreview(Context context, String uri, Bundle intentExtras, Bitmap shared,
                                           Bundle options) {
        // A null bundle is replaced so the screen-mode flag can always be added.
        if (intentExtras == null) {
            intentExtras = new Bundle();
        }

        intentExtras.putBoolean("extra_ScreenMode", true);
        // The preview theme is only a default; a caller-supplied theme wins.
        if (!intentExtras.containsKey("Intents:extra_theme")) {
            intentExtras.putInt("Intents:extra_theme", R.style.PreviewImageActivityTheme);
        }
        startPreviewIntent(context, uri, intentExtras, shared, options);
    }

    public final static void startPreviewIntent(Context context, String uri,
                                                Bundle extraStringUris, Bitmap bitmap, Bundle bundle) {
        // Set before any checks, so the static bitmap is replaced even if the launch does not go
        // ahead.
        Intent intentPreview = new Intent();
        sharedBitmap = bitmap;

        intentPreview.putExtra("uri", uri);

        String action = context.getPackageName() + ".intent.action.ViewUrlImage";
        if (extraStringUris != null) {
            // Copies every caller extra into the intent, including the action override read next.
            intentPreview.putExtras(extraStringUris);
            if (extraStringUris.containsKey("Intents:extra_action")) {
                action = extraStringUris.getString("Intents:extra_action");
            }
        }

        intentPreview.setAction(action);
        // Pinning the package keeps the implicit action from resolving to another app.
        intentPreview.setPackage(context.getPackageName());
        ContextCompat.startActivity(context, intentPreview, bundle);
    }

    @Override
    protected void loadImage(String uri) {

        progressView.setVisibility(View.VISIBLE);

        // The prefix test also matches "https".
        if (uri.startsWith("http")) {
            uri = ImageLoader.resolvePath(uri,
                    MainHandler.getInstance().getCacheFile(null, Md5Util.md5(uri)).getAbsolutePath());
            // Loading is asynchronous. The progress view stays visible until one of the three
            // callbacks hides it.
            ImageLoader.getInstance().display(imageView, uri, null, sharedBitmap, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    progressView.setVisibility(View.GONE);
                    onImageLoaded(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, String failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    progressView.setVisibility(View.GONE);
                    // A load failure passes true for clearCache while a cancel passes false. Both
                    // end the activity.
                    failAndFinish(failReason, true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, ImageView view, String reason) {
                    super.onLoadingCancelled(imageUri, view, reason);
                    progressView.setVisibility(View.GONE);
                    failAndFinish(reason, false);
                }
            });
        } else if (uri.startsWith("apk_res_file_prefix://")) {
            progressView.setVisibility(View.GONE);
            // The rest of the URI must be a decimal resource id; a non-numeric suffix makes
            // Integer.valueOf throw instead of reaching failAndFinish.
            String resName = uri.substring("apk_res_file_prefix://".length());
            Bitmap bitmap = BitmapUtil.decodeResource(getResources(), Integer.valueOf(resName), 1920, 1080);
            if (bitmap == null) {
                failAndFinish("unresolved uri " + uri, false);
                return;
            }
            imageView.setImageBitmap(bitmap);
            onImageLoaded(null, imageView, bitmap);
        } else {
            File image = new File(uri);
            // The resolved path is only used as the URI reported to onImageLoaded.
            String uri2 = ImageLoader.resolvePath(uri, image.getAbsolutePath());
            if (image.exists()) {
                progressView.setVisibility(View.GONE);
                Bitmap bitmap = BitmapUtil.decodeFile(image);
                if (bitmap == null) {
                    failAndFinish("unresolved uri " + uri, false);
                    return;
                }
                imageView.setImageBitmap(bitmap);
                onImageLoaded(uri2, imageView, bitmap);
            } else {
                failAndFinish("unresolved uri " + uri, false);
            }
        }
    }

    protected void failAndFinish(String imageUri, boolean clearCache) {
        // Shows the failure text and finishes; the clearCache flag is not read here.
        MainHandler.getInstance().showToast(imageUri);
        finish();
    }

    /**
     * Empty hook for subclasses. The resource branch calls it with a null URI, and the file branch
     * calls it with the resolved path.
     */
    protected void onImageLoaded(String imageUri, ImageView view, Bitmap loadedImage) {
    }
}
