/*
 * Keeps the application context and package manager, then passes the context to one static
 * Initializer, whose implementation builds an AppOpsHelper from it.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInitializer {
    private Context context;
    private PackageManager packageManager;
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }


    /**
     * Every call to init shares this object, so calling init again replaces the helper built
     * before.
     */
    static final Initializer initializer = new InitializerImpl();


    public void init(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        initializer.onInitialize(context);
    }

    public interface Initializer {
        void onInitialize(Context context);
    }

    public static class InitializerImpl implements Initializer {
        private AppOpsHelper appOpsHelper;
        private Context context;

        @Override
        public void onInitialize(Context context) {
            this.context = context;
            this.appOpsHelper = new AppOpsHelper(context);

        }
    }
}
