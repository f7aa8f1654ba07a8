/*
 * Times page visits with a clock that wall-clock changes don't affect. startPage stamps a start,
 * endPage turns that stamp into elapsed milliseconds added to the page's running total, and
 * getShownMillis reads the total. All three share both maps under the instance lock.
 */
package stats;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import app.util.DebugLog;

/** Counts how long each page was shown (startPage .. endPage) and logs it. */
public class PageStatTracker {
    private static final PageStatTracker INSTANCE = new PageStatTracker();
    private final Map<String, Long> started = new HashMap<>();
    private final Map<String, Long> totals = new HashMap<>();

    public static PageStatTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startPage(String page) {
        started.put(page, SystemClock.elapsedRealtime());
    }

    public synchronized void endPage(String page) {
        // Removing the stamp means a second endPage without a new startPage adds nothing, and an
        // endPage with no start is ignored. A repeated startPage overwrites the earlier stamp.
        Long start = started.remove(page);
        if (start != null) {
            long shown = SystemClock.elapsedRealtime() - start;
            Long total = totals.get(page);
            // For example, a start at 1000 and an end at 3500 add 2500 to a total of 0, giving
            // 2500.
            totals.put(page, (total == null ? 0 : total) + shown);
            DebugLog.debugPrint("PageStatTracker", page + " shown " + shown + " ms");
        }
    }

    /** Milliseconds the page was shown so far (ended visits only). */
    public synchronized long getShownMillis(String page) {
        Long total = totals.get(page);
        return total == null ? 0 : total;
    }

    /**
     * Resume and pause only log; they don't touch the timing maps.
     */
    public void onActivityResumed(Activity activity) {
        DebugLog.debugPrint("PageStatTracker", "resumed " + activity.getClass().getSimpleName());
    }

    public void onActivityPaused(Activity activity) {
        DebugLog.debugPrint("PageStatTracker", "paused " + activity.getClass().getSimpleName());
    }
}
