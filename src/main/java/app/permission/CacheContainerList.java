/*
 * Keeps a process-wide list of cache containers that can be emptied together by a bit flag.
 * Callers register a container through addContainer or addMapContainer. A container that equals
 * one already listed takes over that slot, after the old one receives onReplaced. clearByFlag
 * walks the list under the same lock and releases each container whose flags share a bit with the
 * requested flag: its data is cleared, then its optional callback runs. MapCacheContainer holds
 * its Map weakly, so clearing does nothing once the map has been collected.
 */
package app.permission;

import app.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheContainerList {
    /**
     * Every read and write locks on this list itself. Entries are only appended or replaced in
     * place, never removed, so list order is registration order.
     */
    private static List<CacheContainer> containers = new ArrayList<>(100);

    /**
     * Matching uses CacheContainer.equals. A MapCacheContainer with the same key as a listed one
     * therefore replaces it at the same index, and anything else is appended. onAdded2 runs on the
     * incoming container before it enters the list in both cases.
     */
    public static void addContainer(CacheContainer container) {
        synchronized (containers) {
            CacheContainer replacement = null;
            // Counts the position of the match; after the break it is the index of replacement,
            // which set() then overwrites.
            int index = 0;
            for (CacheContainer c : containers) {
                if(container.equals(c)) {
                    replacement = c;
                    break;
                }
                index++;
            }
            if(replacement == null) {
                container.onAdded2();
                containers.add(container);
            }

            // 同一key的容器替换原位置上的旧实例
            else {
                // onReplaced is called on the old instance, with the incoming container passed as
                // its replacement.
                replacement.onReplaced(container);
                container.onAdded2();
                containers.set(index, container);
            }
        }

    }

    // 添加java.util.Map类型的数据容器，方便统一管理
    public static void addMapContainer(String key, int clearFlags, ClearCallback clearCallback, Map<?, ?> data) {
        addContainer(new MapCacheContainer(key, clearFlags, clearCallback, data));
    }

    /**
     * Flags are bit masks. With clearFlag 2, a container created with flags 3 (bits 1 and 2)
     * matches because 2 & 3 = 2, while one created with flags 1 does not. Releases run while the
     * list lock is held, so each clear callback also runs under it.
     */
    public static void clearByFlag(int clearFlag) {
        DebugLog.debugPrint("AppStaticCacheDataContainerList", "clear clearFlag " + clearFlag);
        synchronized (containers) {
            for (CacheContainer container : containers) {
                if(container == null) {
                    continue;
                }
                if(container.matchesFlag(clearFlag)) {
                    DebugLog.debugPrint("AppStaticCacheDataContainerList", "clear AbstractCacheContainer " + container);
                    container.release();
                }
            }
        }
    }

    public static abstract class CacheContainer {
        private String key;
        private int clearFlags;
        private ClearCallback clearCallback;

        public CacheContainer(String key, int clearFlags, ClearCallback clearCallback) {
            this.key = key;
            this.clearFlags = clearFlags;
            this.clearCallback = clearCallback;
        }

        /**
         * Clears the data before running the callback, so the callback already sees the emptied
         * container.
         */
        private void release() {
            clearData();
            if(clearCallback != null) {
                clearCallback.run();
            }
        }

        abstract void clearData();

        private boolean matchesFlag(int flag) {
            return (flag & this.clearFlags) != 0;
        }

        /**
         * Equality is by key, and only against the same object or a MapCacheContainer;
         * addContainer relies on it to find the slot to replace.
         */
        @Override
        public boolean equals(Object o) {
            if(o == this) return true;
            if (o instanceof MapCacheContainer) {
                MapCacheContainer other = (MapCacheContainer) o;
                return getKey().equals(other.getKey());
            }

            return false;
        }

        protected String getKey() {
            return key;
        }

        protected void onAdded2() {
            DebugLog.debugPrint("AppStaticCacheDataContainerList", this.getClass().getSimpleName() + " " + getKey() + " onAdded()");

        }

        protected void onReplaced(CacheContainer replace) {
            DebugLog.debugPrint("AppStaticCacheDataContainerList", this.getClass().getSimpleName() + " " + getKey() + " onRemoved()" + ", replace=" + replace);

        }
    }

    // 包装Map容器
    public static class MapCacheContainer extends CacheContainer {
        /**
         * Held weakly so registering the map does not keep it alive; after collection clearData
         * skips it.
         */
        private WeakReference<Map> mapRef;

        public MapCacheContainer(String key, int clearFlags, ClearCallback clearCallback, Map<?, ?> map) {
            super(key, clearFlags, clearCallback);
            mapRef = new WeakReference(map);
        }

        /**
         * Clears the map in place, so every holder of that same Map instance sees it emptied.
         */
        @Override
        public void clearData() {
            if(mapRef != null && mapRef.get() != null) {
                Map map = mapRef.get();
                DebugLog.debugPrint("AppStaticCacheDataContainerList", "MapWrapperCacheContainer " + getKey() + ", clearData size=" + map.size());
                map.clear();
            }
        }
    }

    @FunctionalInterface
    public interface ClearCallback {
        void run();
    }

}
