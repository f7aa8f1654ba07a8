/*
 * Runs subclass-defined "plan" tasks on a dedicated HandlerThread, keyed by an integer plan id
 * used as Message.what. Subclasses schedule, query or cancel tasks by id and handle them in
 * handlePlanMessage. The handler exists only between onCreate and onDestroy.
 */
package app.service;

import app.util.DebugLog;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public class PlanService extends Service {


    /**
     * 服务是否已经通过start方式启动
     */
    private boolean started = false;
    private LocalBinder binder = new LocalBinder();

    /**
     * Null until onCreate runs, so the scheduling methods must not be called before then.
     */
    protected Handler handler;

    /**
     * @param delay 延迟时间,单位:毫秒
     */
    protected boolean schedulePlan(long delay, int planId) {
        return commitPlanTask(delay, planId, null);
    }

    protected boolean commitPlanTask(long delay, int planId, Object msgArg) {
        // delay/1000 is integer division, so a 1500 ms delay logs as 1.
        DebugLog.debugPrint("ComPlanService", "commitPlanTask delay=" + delay/1000 + ",planId=" + planId);
        // Clears every pending message with this id, whatever its obj, so rescheduling replaces
        // the earlier task. For example, scheduling id 3 at 5000 ms and then at 1000 ms leaves
        // only the 1000 ms task.
        handler.removeMessages(planId);
        Message message = Message.obtain();
        message.what = planId;
        message.obj = msgArg;
        // Returns false if the looper is already quitting, for example after onDestroy.
        return handler.sendMessageDelayed(message, delay);
    }

    protected void handlePlanMessage(Message msg) {
    }
    protected boolean hasPlanTask(int planId) {
        return handler.hasMessages(planId);
    }

    protected void cancelPlanTask(int msgId) {
        handler.removeMessages(msgId);
    }

    public class LocalBinder extends Binder{

    }

    public PlanService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("ComPlanService" + "planTaskWorkThread",
                Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                DebugLog.debugPrint("ComPlanService:planTaskWorkThreadHandler", "handleMessage " + msg.what);
                // Runs on the worker thread, not the main thread.
                handlePlanMessage(msg);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting discards all pending plan messages and ends the worker thread.
        this.handler.getLooper().quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.started = true;
        return super.onStartCommand(intent, flags, startId);
    }

}
