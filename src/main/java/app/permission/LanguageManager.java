/*
 * Picks the app's display language from a saved option and applies it to Android contexts.
 * attachContext has to run first, because it loads the SharedPreferences that getSelectedLanguage
 * reads. wrapContext turns the saved option into a Locale through resolveLocale and applies it:
 * from API 24 it builds a configuration context, and below that it updates resources in place.
 * setContext2 stores the Application context and subscribes onLanguageChanged. After
 * selectLanguage saves a new code, that observer copies the new configuration onto the application
 * resources and clears caches registered with flag 2 in CacheContainerList.
 */
package app.permission;

import app.util.DebugLog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.melritor.app.kit.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

/**
 * App Language Manager
 *
 */
public class LanguageManager {
    // 保存在SharedPreferences中的key和名称
    private final String PREFS_NAME = "language_setting";
    private final String KEY_LANGUAGE_SELECT = "language_select";

    /**
     * The code, not the ordinal, is what selectLanguage saves and getSelectedLanguage matches on.
     * The preference default of 0 maps to FOLLOW_SYSTEM.
     */
    public enum LanguageOption {
        FOLLOW_SYSTEM(0),
        SIMPLIFIED_CHINESE(1),
        TRADITIONAL_CHINESE(2),
        ENGLISH(3);

        private int code;

        LanguageOption(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Locale locale = Locale.SIMPLIFIED_CHINESE;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static volatile LanguageManager INSTANCE = new LanguageManager();

    // 首次启动时，如果无用户设置则，从系统获取，有设置，则从用户配置里面获取
    private SharedPreferences prefs;

    /**
     * Display names per option, locked on the map itself. resolveLocale and getDisplayName use it
     * to fall back from traditional to simplified Chinese when only a simplified name is present.
     */
    private HashMap<LanguageOption, String> nameCache;

    public static LanguageManager getInstance() {
        return INSTANCE;
    }


    private LanguageObservable observable = new LanguageObservable();

    private LanguageManager() {
        nameCache = new HashMap(100);
    }

    private Context appContext;

    // 更新app locale，获取locale对应的context
    private static Context createConfigContext(Context context, Locale locale) {
        // Changes the configuration object the resources hand out and sets a one-locale LocaleList
        // both as the default and on that configuration. It then updates the resources in place
        // and returns a new context built from the configuration, which is the context that
        // carries the locale.
        Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        NoOpHelper.doNothing();
        final LocaleList localeList = LocaleListHelper.of(new Locale[]{locale});

        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Path used below API 24. It sets the JVM default locale and updates the given context's
     * resources in place, so the same context carries the locale.
     */
    public static void setAppLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * FOLLOW_SYSTEM becomes simplified Chinese only when three things hold: the system is
     * traditional Chinese, no traditional name is stored and a simplified one is. In every other
     * follow-system case locale stays null and the system locale is used. Example: system zh-TW
     * with only a SIMPLIFIED_CHINESE name gives Locale.SIMPLIFIED_CHINESE.
     */
    private Locale resolveLocale(LanguageOption option) {
        Locale locale = null;
        switch (option) {
            case FOLLOW_SYSTEM:
                synchronized (nameCache) {
                    if (isSystemTraditionalChinese()
                            && TextUtils.isEmpty(nameCache.get(LanguageOption.TRADITIONAL_CHINESE))
                            && !TextUtils.isEmpty(nameCache.get(LanguageOption.SIMPLIFIED_CHINESE)))
                    {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    }
                }
                break;
            case SIMPLIFIED_CHINESE:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case TRADITIONAL_CHINESE:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case ENGLISH:
                locale = Locale.ENGLISH;
                break;
        }

        if(locale == null) {
            locale = getSystemLocale();
        }

        return locale;
    }

    /**
     * Returns the context the caller should use. From API 24 that is a new configuration context;
     * below API 24 it is the same context after its resources were updated.
     */
    public static Context initAppLanguage(Context context, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            DebugLog.debugPrint("MultiLanguageUtil", "initAppLanguage 7.0及以上 createConfiguration " + locale);

            return createConfigContext(context, locale);
        } else {
            DebugLog.debugPrint("MultiLanguageUtil", "initAppLanguage 7.0及以下 updateConfiguration " + locale);

            setAppLocale(context, locale);
            return context;
        }
    }

    /**
     * data is the context that selectLanguage got from wrapContext. Its configuration is copied
     * onto the application resources so lookups through the Application context use the new
     * locale, and then caches registered with flag 2 are released.
     */
    private static void onLanguageChanged(Context context, Observable observable, Object data) {
        Resources appRes = context.getResources();
        Context configContext = (Context)data;
        Configuration config = configContext.getResources().getConfiguration();
        appRes.updateConfiguration(config, configContext.getResources().getDisplayMetrics());

        DebugLog.debugPrint("MultiLanguageUtil", "LangChange AppStaticCacheDataContainerList.clear(CLEAR_FLAG_LANG_CHANGE)");
        CacheContainerList.clearByFlag(2);
    }

    public void putName(LanguageOption option, String name) {
        synchronized (nameCache) {
            nameCache.put(option, name);
        }
    }

    /**
     * Throws unless given the Application instance. Each call registers one more observer on the
     * shared observable.
     */
    public void setContext2(Context appContext) {
        if(!(appContext instanceof Application)) {
            throw new RuntimeException("setContext(context) must pass Application context");
        }

        this.appContext = appContext;
        getObservable().addObserver((observable, data) -> onLanguageChanged(appContext, observable, data));
    }

    /**
     * Loads the preferences that getSelectedLanguage and selectLanguage read, then returns the
     * context wrapped in the saved language.
     */
    public Context attachContext(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return wrapContext(context);
    }

    /**
     * Returns "" when no names are stored or none fits. Under FOLLOW_SYSTEM the name follows the
     * system locale: simplified Chinese, traditional Chinese falling back to the simplified name,
     * or otherwise the English name. An explicit option reads its own entry.
     */
    public String getDisplayName() {
        if(!hasNames()) {
            return "";
        }

        LanguageOption lo = getSelectedLanguage();
        String name = null;
        synchronized (nameCache) {
            if(lo == LanguageOption.FOLLOW_SYSTEM) {
                if(isSystemSimplifiedChinese()) {
                    name = nameCache.get(LanguageOption.SIMPLIFIED_CHINESE);
                }

                else if(isSystemTraditionalChinese()) {
                    name = nameCache.get(LanguageOption.TRADITIONAL_CHINESE);
                    if(TextUtils.isEmpty(name)) {
                        name = nameCache.get(LanguageOption.SIMPLIFIED_CHINESE);
                    }
                }

                else {
                    name = nameCache.get(LanguageOption.ENGLISH);
                }
            }
            else {
                name = nameCache.get(lo);
            }
        }

        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * A space is returned only when an application context is set and the current locale is
     * neither simplified nor traditional Chinese. In every other case the separator is empty.
     */
    public String getSeparator() {
        if(appContext != null && !isSimplifiedChinese() && !isTraditionalChinese()) {
            // 返回非中文的分隔符
            return " ";
        }

        return "";
    }

    /**
     * A stored code that matches no option gives FOLLOW_SYSTEM, and so does the missing-key
     * default of 0.
     */
    public LanguageOption getSelectedLanguage() {
        int code = prefs.getInt(KEY_LANGUAGE_SELECT, 0);
        LanguageOption[] languageOptions = LanguageOption.values();
        for (LanguageOption option : languageOptions) {
            if (option.getCode() == code) {
                return option;
            }
        }

        return LanguageOption.FOLLOW_SYSTEM;
    }

    public Locale getCurrentLocale() {
        LanguageOption option = getSelectedLanguage();
        return resolveLocale(option);
    }

    public LanguageObservable getObservable() {
        return observable;
    }

    /**
     * Reads labels through the application context, so setContext2 must have run first. An option
     * with no case returns an empty string.
     */
    public String getLanguageLabel(LanguageOption option) {
        String name = "";
        switch (option) {
            case FOLLOW_SYSTEM:
                name = appContext.getString(R.string.language_auto);

                break;
            case SIMPLIFIED_CHINESE:
                name = appContext.getString(R.string.language_cn);

                break;
            case TRADITIONAL_CHINESE:
                name = appContext.getString(R.string.language_traditional);

                break;
            case ENGLISH:
                name = appContext.getString(R.string.language_en);

                break;
            default:
        }

        return name;
    }

    /**
     * Reads the system Resources configuration rather than the app's own resources.
     */
    public Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public Context wrapContext(Context context) {
        Locale locale = getCurrentLocale();
        Context ctx = initAppLanguage(context, locale);

        return ctx;
    }

    public boolean isEnglish() {
        Locale locale = getCurrentLocale();
        if(locale.getLanguage().equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    public boolean isSimplifiedChinese() {
        Locale locale = getCurrentLocale();
        if(locale.getLanguage().equalsIgnoreCase("zh")) {
            if(locale.getCountry().equalsIgnoreCase("CN")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts zh with country TW or HK, or any tag containing the Hant script such as zh-Hant-MO,
     * as traditional.
     */
    public boolean isTraditionalChinese() {
        Locale locale = getCurrentLocale();
        if(locale.getLanguage().equalsIgnoreCase("zh")) {
            if (locale.getCountry().equalsIgnoreCase("TW")
                    || locale.getCountry().equalsIgnoreCase("HK")
                    || locale.toLanguageTag().contains("Hant"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same tests as the selected-language checks, but applied to the system locale rather than the
     * chosen one.
     */
    public boolean isSystemSimplifiedChinese() {
        Locale locale = getSystemLocale();
        if(locale.getLanguage().equalsIgnoreCase("zh")) {
            if(locale.getCountry().equalsIgnoreCase("CN")) {
                return true;
            }
        }
        return false;
    }

    public boolean isSystemTraditionalChinese() {
        Locale locale = getSystemLocale();
        if(locale.getLanguage().equalsIgnoreCase("zh")) {
            if(locale.getCountry().equalsIgnoreCase("TW")
                    || locale.getCountry().equalsIgnoreCase("HK")
                    || locale.toLanguageTag().contains("Hant"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * commit writes synchronously, so the choice is stored before observers run. The app context
     * is then rewrapped in the new locale and passed to observers, and onLanguageChanged receives
     * it as data.
     */
    public void selectLanguage(LanguageOption option) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_LANGUAGE_SELECT, option.getCode());
        editor.commit();

        Context context = wrapContext(appContext);
        getObservable().notifyChange(context);
    }

    public boolean hasNames() {
        synchronized (nameCache) {
            return nameCache.size() > 0;
        }
    }

    /**
     * notifyChange sets the changed flag first, because Observable.notifyObservers does nothing
     * unless that flag is set.
     */
    public class LanguageObservable extends Observable {
        // value = context
        public synchronized void notifyChange(Context value) {

            setChanged();
            notifyObservers(value);
        }
    }

}
