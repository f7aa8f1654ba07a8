/*
 * Holds process-wide skin state in one instance: the saved theme string, an enabled flag,
 * per-theme resource id maps, cached per-context delegates and an observer subject. init must run
 * with the Application. It reads the saved theme and registers lifecycle callbacks that install a
 * skinnable activity's factory and observer on creation and replay a missed change on resume.
 * saveTheme stores a new theme, clears resourceIdCache and notifies observers. These refresh the
 * most recently resumed activity at once and mark the others pending. Resource lookups map a theme
 * key and id through themeResourceMaps, falling back to the id passed in.
 */
package app.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.util.ActivityTracker;
import app.util.DebugLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.WeakHashMap;

/**
 * 皮肤支持管理器
 */
public class SkinManager {
    /**
     * Insertion-ordered and capped. Once a put makes the size exceed 10240, the eldest entry is
     * evicted, so after each put it holds at most 10240 entries. saveTheme clears it under its own
     * lock.
     */
    static final HashMap<Integer, Integer> resourceIdCache = new LinkedHashMap<Integer, Integer>(1024) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // max size: 1024 * 10
            if (size() > 1024 * 10) return true;
            return super.removeEldestEntry(eldest);
        }
    };

    /**
     * Returns the named AssetManager method made accessible. If lookup fails it prints the stack
     * trace and returns null, so callers must check for null.
     */
    public static Method getAssetManagerMethod(String name, Class<?>... parameterTypes) {
        try {
            Method method = AssetManager.class.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final SkinManager INSTANCE = new SkinManager();

    /**
     * Holds one ActivityObserver per activity, created on demand by getActivityObserver and
     * removed in onActivityDestroyed.
     */
    private static final WeakHashMap<Context, ActivityObserver> activityObservers = new WeakHashMap<Context, ActivityObserver>();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private SkinManager() {}

    /**
     * 需要在Application中初始化
     */
    public void init(Context context) {
        if (context instanceof Application) {
            baseContext = context;
            // The empty default means no saved theme, which keeps isSkinActive false.
            currentTheme = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "key_theme_favor_v1", "");
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Both conditions are read at creation time, so an activity created before
                    // skinning is enabled gets neither a factory nor an observer.
                    if (isSkinActive() && isSkinnable(activity)) {
                        SkinActivity skinActivity = ((SkinActivity) activity);
                        if (skinActivity.shouldSkin()) {
                            skinActivity.getSkinInflater().install();
                            addObserver(getActivityObserver(activity));
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (isSkinActive() && isSkinnable(activity)) {
                        removeObserver(getActivityObserver(activity));
                        activityObservers.remove(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Set for every activity, skinnable or not, because onSkinChanged compares
                    // against it to choose between refreshing now and deferring.
                    currentActivity = new WeakReference<>(activity);
                    if (isSkinActive() && isSkinnable(activity)) {
                        SkinActivity skinActivity = ((SkinActivity) activity);
                        if (skinActivity.shouldSkin()) {
                            getActivityObserver(activity).flushPendingUpdate();
                        }
                    }
                }

            });
        } else {
            throw new RuntimeException("setBaseContext must be called in Application.onCreate()");
        }
    }

    private final WeakHashMap<Context, SkinResourceDelegate> delegates = new WeakHashMap<>(20);

    /**
     * @return the theme skin delegate cached for the context, or a newly created one.
     */
    public SkinResourceDelegate getDelegate(Context context) {
        SkinResourceDelegate skinDelegate;
         synchronized (delegates) {
            skinDelegate = delegates.get(context);
            if (skinDelegate == null) {
                // External themes are split as 'external:name:package', so 'external:dark:a.b'
                // gives name 'dark' and package 'a.b'. Fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                if (currentTheme.startsWith("external:")) {
                    SkinResourceDelegate.ExternalSkinResourceDelegate externalDelegate =
                        SkinResourceDelegate.createExternal(context);
                    skinDelegate = externalDelegate;
                    String[] parts = currentTheme.split(":");
                    skinDelegate.setSkinName(parts[1]);

                    externalDelegate.setSkinPackage(parts[2]);
                } else {
                    // Any other value is handled as built-in, so 'build-in:night' becomes 'night'.
                    // A string shorter than nine characters makes substring throw.
                    skinDelegate = SkinResourceDelegate.createBuildIn(context);
                    // strip the "build-in:" prefix
                    skinDelegate.setSkinName(currentTheme.substring(9));
                }
                DebugLog.debugPrint("AppSkinSupportManager", "getAppSkinSupportResourceDelegate key=" + context + ", mSkinDelegate="
                    + skinDelegate);
                this.delegates.put(context, skinDelegate);
            }
        }
        return skinDelegate;
    }

    private boolean isSkinnable(Context context) {
        return context instanceof SkinActivity;
    }

    public synchronized int getDefaultResourceId(Context context) {
        // Looks up entry -3 in the theme map for the delegate's key. The result is 0 when the map
        // or the entry is missing.
        return getMappedResourceId(getInstance().getDelegate(context).getThemeKey(), -3);
    }

    /**
     * Find a mapped resource id for the given resId, or return the default resource id,
     * or return the resId.
     *
     * @see #getMappedResourceId(String, int)
     */
    public synchronized int getResourceId(Context context, int resId) {
        // Example: resId 10 with map {10=20} gives 20. With only {-1=30} it gives 30, and with
        // neither it gives 10. A resId of 0 or less skips the direct lookup.
        String e = getInstance().getDelegate(context).getThemeKey();
        int mappedResId = resId > 0 ? getMappedResourceId(e, resId) : 0;
        if (mappedResId == 0) {
            mappedResId = getMappedResourceId(e, -1);
        }
        return (mappedResId == 0) ? resId : mappedResId;
    }

    private WeakReference<Activity> currentActivity;

    /**
     * An unchanged theme returns false without touching anything. currentTheme changes before the
     * commit, so if the commit fails the new value stays in memory while the cache and observers
     * are left alone.
     */
    private boolean saveTheme(String newTheme) {
        DebugLog.logError("AppSkinSupportManager", "saveThemeFavor " + newTheme);
        if (!currentTheme.equals(newTheme)) {
            currentTheme = newTheme;
            boolean success = PreferenceManager.getDefaultSharedPreferences(baseContext).edit().putString
                ("key_theme_favor_v1", newTheme).commit();

            if (success) {
                synchronized (resourceIdCache) {
                    resourceIdCache.clear();
                }
                skinSubject.notifyChanged();
            }

            return success;
        }
        return false;
    }

    private String currentTheme = "";

    private boolean skinEnabled = false;

    private boolean autoUpdate = true;

    public boolean saveBuildInTheme(String themeName) {
        return saveTheme("build-in:" + themeName);
    }

    public boolean hasTheme() {
        return !TextUtils.isEmpty(currentTheme);
    }

    public boolean isSkinActive() {
        return skinEnabled && hasTheme();
    }

    private SkinSubject skinSubject = new SkinSubject();

    public void addObserver(SkinObserver observer) {
        synchronized (skinSubject) {
            skinSubject.addObserver(observer);
        }
    }

    public void removeObserver(SkinObserver observer) {
        synchronized (skinSubject) {
            skinSubject.deleteObserver(observer);
        }
    }

    /**
     * Bound to one activity. pendingUpdate records a change that arrived while another activity
     * was the most recently resumed, so it can be applied on this activity's next resume.
     */
    private class ActivityObserver implements SkinObserver {
        private final Activity activity;
        private boolean pendingUpdate = false;

        private ActivityObserver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void update(Observable observable, Object data) {
            SkinObserverDispatch.dispatchUpdate(this, observable, data);
        }

        @Override
        public void onSkinChanged(SkinObserver what, Object data) {
            // Refreshes now when nothing has resumed yet or when this activity is the current one.
            // Example: A resumes, then B resumes; a change then refreshes B and leaves A pending
            // until A resumes.
            if (currentActivity != null && activity != currentActivity.get()) {
                pendingUpdate = true;
            } else {
                updateSkin();
            }
        }

        void updateSkin() {
            DebugLog.debugPrint("AppSkinSupportManager", "activity: " + activity + " updateSkinForce");
            if (activity == null) {
                return;
            }
            if (activity instanceof SkinRefreshable) {
                ((SkinRefreshable) activity).refreshSkin();
            }
            // Cleared even when the activity is not SkinRefreshable, so one change is not replayed
            // twice.
            pendingUpdate = false;
        }

        void flushPendingUpdate() {
            if (pendingUpdate) {
                updateSkin();
            }
        }

    }

    private ActivityObserver getActivityObserver(Activity activity) {
        ActivityObserver observer = activityObservers.get(activity);
        if (observer == null) {
            observer = new ActivityObserver(activity);
            activityObservers.put(activity, observer);
        }
        return observer;
    }

    /**
     * With clear true every map is dropped first. Then a null map removes the key, and any other
     * map replaces the key's map. So (true, k, null) leaves no maps at all.
     */
    public void putResourceMap(boolean clear, String key, HashMap<Integer, Integer> resourceMap) {
        synchronized (themeResourceMaps) {
            if (clear) {themeResourceMaps.clear();}
            if (resourceMap == null)
                themeResourceMaps.remove(key);
            else
                themeResourceMaps.put(key, resourceMap);
        }
    }

    /**
     * The parameter hides the currentTheme field, and the argument is used as the key. A missing
     * theme or entry yields 0, which getResourceId treats as no mapping.
     */
    public int getMappedResourceId(String currentTheme, int resEntryId) {
        synchronized (themeResourceMaps) {
            HashMap<Integer, Integer> currentThemeMaps = themeResourceMaps.get(currentTheme);
            if (currentThemeMaps == null) {
                return 0;
            }
            Integer c = currentThemeMaps.get(resEntryId);
            return c == null ? 0 : c;
        }
    }

    private final HashMap<String, HashMap<Integer, Integer>> themeResourceMaps = new HashMap<String, HashMap<Integer, Integer>>(20);
    private String lastTheme = "";
    private Context baseContext;

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void removeDelegate(Context key) {
        SkinResourceDelegate oldSkinDelegate = delegates.remove(key);
        if (oldSkinDelegate != null) {
            DebugLog.debugPrint("AppSkinSupportManager",
                "removeAppSkinSupportResourceDelegate key=" + key + ", remove mSkinDelegate=" + oldSkinDelegate);
        }
    }

    public void setSkinEnabled(boolean enable) {
        skinEnabled = enable;
    }

}
