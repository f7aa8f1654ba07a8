/*
 * Shows a picture by URL, reading it from a per-URL cache file when one exists and otherwise
 * downloading it on a shared pool into a ".part" file that is renamed into place before decoding.
 * The url field holds the latest request, so a download that finishes after the view has moved on
 * to another URL is dropped on the main thread. isCached and getCachedFileUriString test the same
 * MD5-named file that loadImage writes. onMeasure then scales the height to the drawable's ratio
 * when only the width is exact.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.Md5Util;

/**
 * An image view that loads its picture from a URL once and keeps it in the cache dir (file named
 * by the URL's MD5); its height follows the picture's aspect ratio when the width is fixed.
 */
public class CachedAspectRatioImageView extends AppCompatImageView {
    /**
     * Shared by every instance, so at most two downloads run at once across all these views, and
     * further tasks wait in the queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    /**
     * Public and written by loadImage; setting it directly changes what isCached checks but loads
     * nothing.
     */
    public String url;

    public CachedAspectRatioImageView(Context context) {
        super(context);
    }

    public CachedAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private File cachedDir;

    /** Where the downloaded pictures are kept (default: the app cache's "images" folder). */
    public void setCachedDir(File dir) {
        this.cachedDir = dir;
    }

    private File cacheFile(String url) {
        // The directory is created on each lookup and the mkdirs result is ignored; if the folder
        // can't be made, the download's file write throws and is logged.
        File dir = cachedDir != null ? cachedDir : new File(getContext().getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, Md5Util.md5(url));
    }

    public boolean isCached() {
        return !TextUtils.isEmpty(url) && cacheFile(url).exists();
    }

    public boolean isImageCached() {
        return isCached();
    }

    /** The cached picture's file URI, or null before it was loaded. */
    public String getCachedFileUriString() {
        return isCached() ? Uri.fromFile(cacheFile(url)).toString() : null;
    }

    /** An icon by drawable name (e.g. "ic_remote_tv") or, when it is an address, by download. */
    public void loadIcon(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        // Values starting with http (so https too) or file: go to loadImage; anything else is
        // looked up as a drawable name, and an unknown name (id 0) leaves the current image in
        // place.
        if (icon.startsWith("http") || icon.startsWith("file:")) {
            loadImage(icon);
            return;
        }
        int resId = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    public void loadImage(String url) {
        loadImage(url, null);
    }

    /** Shows the placeholder (when given) until the picture of the URL is there. */
    public void loadImage(final String url, Bitmap placeholder) {
        this.url = url;
        if (placeholder != null) {
            setImageBitmap(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File file = cacheFile(url);
        // A cache hit decodes on the calling thread, with no network access.
        if (file.exists()) {
            setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        LOADER.execute(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Writing to a .part file first keeps a half-finished download from sitting under
                // the cache name that file.exists() treats as complete.
                File part = new File(file.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                part.renameTo(file);
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                post(() -> {
                    // Runs on the UI thread; if loadImage was called with another URL meanwhile,
                    // this bitmap is dropped but stays cached on disk, and a failed decode (null)
                    // leaves the placeholder.
                    if (url.equals(CachedAspectRatioImageView.this.url) && bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                app.util.DebugLog.logError("CachedAspectRatioImageView", "load " + url + " failed: " + e);
            }
        });
    }

    public void setImageUrl(String url) { loadImage(url, null); }
    public void setImageUrl(String url, Bitmap placeholder) { loadImage(url, placeholder); }
    public void loadUrl(String url) { loadImage(url, null); }
    public void displayImage(String url) { loadImage(url, null); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        android.graphics.drawable.Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            // Example: a 1000x500 drawable in a view measured 300 px wide gets height 300*500/1000
            // = 150; integer division rounds down.
            setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        }
    }
}
