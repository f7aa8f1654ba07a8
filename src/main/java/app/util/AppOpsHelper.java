/*
 * Holds a context and the AppOpsManager looked up from it by its service name at construction.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsHelper {
    private Context context;
    private AppOpsManager appOpsManager;

    public AppOpsHelper(Context context) {
        this.context = context;
        this.appOpsManager = (AppOpsManager)context.getSystemService("appops");
    }
}
