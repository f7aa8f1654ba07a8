/*
 * Schedules one-shot wake-up alarms through the system AlarmManager held by a shared singleton.
 * init must run before setAlarm, because setAlarm calls the AlarmManager without a null check.
 * setAlarm turns a delay into an elapsed-realtime trigger and picks the strongest alarm kind that
 * the platform version and permissions allow.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

public class AlarmScheduler {
    private Context context;
    private AlarmManager alarmManager = null;
    private static AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    public void setAlarm(PendingIntent intent, long ms) {
        // The delay is added to boot-relative elapsed time, which keeps counting in deep sleep;
        // for example, elapsedRealtime 1,000,000 plus ms 60,000 gives a trigger of 1,060,000.
        long triggerAtTime = SystemClock.elapsedRealtime() + ms;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DebugLog.logMessage("AlarmTaskUtils", "setAlarm canScheduleExactAlarms " + this.alarmManager.canScheduleExactAlarms());
            // Without permission for exact alarms, fall back to an inexact one.
            if(!this.alarmManager.canScheduleExactAlarms()) {
                DebugLog.debugPrint("AlarmTaskUtils", "setAlarm set inexact alarm triggerAtTime=" + triggerAtTime);
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intent);

                return;
            }
        }

        // From M on, the idle-allowed exact form is used so the alarm can still fire during Doze.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DebugLog.debugPrint("AlarmTaskUtils", "setExactAndAllowWhileIdle triggerAtTime=" + triggerAtTime);
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intent);
        } else {
            DebugLog.debugPrint("AlarmTaskUtils", "setExact triggerAtTime=" + triggerAtTime);
            this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intent);
        }

    }

    public void init(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService("alarm");
    }
}
