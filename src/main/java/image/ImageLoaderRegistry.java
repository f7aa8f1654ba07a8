/*
 * Process-wide holder of ExpiringValue<Cover> entries keyed by string, reached through the single
 * eagerly built instance; callers store an entry with putLoader and read it back with getLoader
 * under the same key.
 */
package image;

import app.permission.ExpiringValue;
import app.media.Cover;

import android.content.Context;

import java.util.HashMap;

public class ImageLoaderRegistry {
    public HashMap<String, ExpiringValue<Cover>> loaders = new HashMap<>();
    private static final ImageLoaderRegistry instance = new ImageLoaderRegistry();
    private Context context;

    public static ImageLoaderRegistry getInstance() {
        return instance;
    }

    private ImageLoaderRegistry() {
    }

    public ExpiringValue<Cover> getLoader(String key) {
        // Returns null when no entry was stored under the key.
        return this.loaders.get(key);
    }

    public void putLoader(String key, ExpiringValue<Cover> imageLoader) {
        // A second put under the same key replaces the earlier entry.
        this.loaders.put(key, imageLoader);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
