/*
 * Downloads web images into cache files on a pool of two threads and shows them in ImageViews. An
 * address reuses a fixed cache file only if resolvePath ran for it before display; otherwise every
 * load downloads again into a new temp file. The worker decodes the file through
 * BitmapUtil.decodeFile, so the result is sampled down toward 1920 x 1080. It then posts either
 * the bitmap or a failure reason through one main-looper Handler, so views and listeners are
 * touched only on the main thread.
 */
package util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.LocalConfigProvider;

/**
 * Loads an image from the web into an ImageView through a file cache: resolvePath names the
 * cache file of a web address, display downloads it once (later calls read the file) and reports
 * to the listener on the main thread.
 */
public class ImageLoader {
    /**
     * Created lazily; getInstance is synchronized, so threads that race on the first call still
     * share one loader and one cache map.
     */
    private static ImageLoader instance;
    /**
     * Maps an address to its cache file path. It is concurrent because resolvePath writes on the
     * caller's thread while pool threads read in load. A second resolvePath for the same address
     * replaces the path.
     */
    private final Map<String, String> cachePaths = new ConcurrentHashMap<>();
    /**
     * At most two loads run at once; further display calls wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Remembers the cache file for the address and gives the address back for display. */
    public static String resolvePath(String uri, String cachePath) {
        // Goes through getInstance, so the path lands in the same map that display's loads read.
        getInstance().cachePaths.put(uri, cachePath);
        return uri;
    }

    /** Hooks of one load; each does nothing unless overridden. */
    public static class ImageLoadingListener {
        public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
        }

        public void onLoadingFailed(String imageUri, ImageView view, String failReason) {
        }

        public void onLoadingCancelled(String imageUri, ImageView view, String reason) {
        }
    }

    /** Shows placeholder (if any) at once, then the loaded image; options is unused (null). */
    public void display(final ImageView view, final String uri, Object options, Bitmap placeholder,
                        final ImageLoadingListener listener) {
        if (placeholder != null) {
            view.setImageBitmap(placeholder);
        }
        // Download and decoding run off the calling thread; only the placeholder is set
        // synchronously.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    bitmap = load(uri);
                    // decodeFile gives null for data that is no image, which is reported as a
                    // failure rather than as a success with a null bitmap.
                    if (bitmap == null) {
                        error = "not an image: " + uri;
                    }
                } catch (Exception e) {
                    // String.valueOf turns an exception without a message into the text "null", so
                    // the listener never gets a null reason.
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String reason = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the view is not touched, so the placeholder (if any) stays.
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (listener != null) {
                                listener.onLoadingComplete(uri, view, result);
                            }
                        } else if (listener != null) {
                            listener.onLoadingFailed(uri, view, reason);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) throws Exception {
        String path = cachePaths.get(uri);
        File file = path != null ? new File(path) : null;
        // Downloads when no path is known, or when the file is missing or empty, for example after
        // an earlier failed download deleted it.
        if (file == null || !file.exists() || file.length() == 0) {
            if (file == null) {
                // A fresh temp file per call, so an address without resolvePath never hits a
                // cache.
                file = File.createTempFile("img", ".cache");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(LocalConfigProvider.resolveUrl(uri)).openConnection();
            // A stalled server makes the load fail with an exception instead of holding one of the
            // two pool threads indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Removes the partial file so the next load downloads again instead of decoding a
                // truncated image; the rethrow reaches display's catch.
                file.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
        }
        return BitmapUtil.decodeFile(file);
    }
}
