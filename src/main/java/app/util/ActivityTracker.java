/*
 * Counts activities as the platform reports their lifecycle. A counter goes up on each start or
 * resume and down on each stop or pause, and each of these four events is logged with the
 * activity's short class name. The counts change only while this instance receives lifecycle
 * callbacks. isStarted derives its answer from the started count alone, and create, destroy and
 * save-state events are ignored.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Utility class to track foreground activities.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {


    private int resumedCount;
    /**
     * Rises on onActivityStarted and falls on onActivityStopped, so with two activities started
     * and one stopped it holds 1.
     */
    private int startedCount;

    public ActivityTracker() {
        // no-op
    }

    /**
     * Asks whether there are currently started activities.
     *
     * @return True if is started and false otherwise.
     */
    public boolean isStarted() {
        return this.startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --this.resumedCount;
        DebugLog.debugPrint("QADKActivityLifecycleHandler", "onActivityPaused: " + activity.getComponentName().getShortClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++this.resumedCount;
        DebugLog.debugPrint("QADKActivityLifecycleHandler", "onActivityResumed: " + activity.getComponentName().getShortClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // no-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++this.startedCount;
        DebugLog.debugPrint("QADKActivityLifecycleHandler", "onActivityStarted: " + activity.getComponentName().getShortClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --this.startedCount;
        DebugLog.debugPrint("QADKActivityLifecycleHandler", "onActivityStopped: " + activity.getComponentName().getShortClassName());
    }
}
