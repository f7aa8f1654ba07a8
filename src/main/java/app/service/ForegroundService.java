/*
 * Wraps a Service so a subclass can be started and, when asked, promoted to a foreground service
 * with a notification the subclass builds. startServiceCompat picks startForegroundService or
 * startService by API level and permission, and tags the intent with an EXTRA_FOREGROUND_SERVICE
 * flag of 1 or 0. onStartCommand reads that flag and, on Android 8.0 and later, calls
 * startAsForeground. That method creates the notification channel and hands a ForegroundInfo to
 * setupForeground, which the subclass must fill in before the info is read. Every non-null start
 * intent is then passed to onIntentReceived.
 */
package app.service;

import app.util.DebugLog;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alnorix.core.R;

/**
 * 封装了ForegroundService
 *<pre>
 * 继承了的服务类要override以下方法,用于定义在前台显示的通知
 * {@link #setupForeground(ForegroundInfo)}
 *
 * 如果要支持通过{@link Intent#getAction()}接收动作的响应
 * 继承了的服务类要override以下方法
 * {@link #onIntentReceived(Intent)}
 *
 * 启动服务的代码例子如下:
 *{@code
 *  Intent service = new Intent(context, xxxService.class);
 *  service.setAction(ACTION_XXX);
 *  service.putExtra("xxx","yyy");
 *  ForegroundService.startServiceCompat(context,service,true);
 *
 *继承了的服务类要override以下方法
 * protected void {@link #onIntentReceived}(Intent intent) {
 *        switch(intent.getAction()){
 *             case ACTION_2:
 *                   .....
 *             break;
 *        }
 *     }
 *
 *}
 *</pre>
 *
 */
public abstract class ForegroundService extends Service {


    /**
     * The subclass must call setNotificationId on info, and on API 34 and later also
     * setForegroundServiceType; otherwise the matching getter throws IllegalArgumentException when
     * startAsForeground reads it.
     */
    protected abstract void setupForeground(ForegroundInfo info);

    /**
     * Runs after any foreground promotion, for every non-null start intent, whatever its
     * foreground flag.
     */
    protected void onIntentReceived(Intent intent){}

    private void startAsForeground() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        int priority = NotificationCompat.PRIORITY_MAX;
        // One fixed channel id is shared by every subclass, so all of their notifications land in
        // the same channel.
        String channelId = "SystemCoreService";
        // Notification channels exist only from API 26; on older releases the channel id given to
        // the builder is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    this.getString(R.string.system_core_service_channel_name), importance);
            channel.setDescription(this.getString(R.string.system_core_service_channel_description));
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // PRIORITY_MAX on the builder only affects pre-channel releases; from API 26 the channel
        // importance set above governs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(priority);
        ForegroundInfo info = new ForegroundInfo(builder);
        // The subclass must configure info here, before the getters below read the id and type.
        setupForeground(info);
        // From API 34 the declared service type is passed. Below that, the type is never read, so
        // the subclass need not set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(info.getNotificationId(), info.getNotification(), info.getForegroundServiceType());
        } else {
            startForeground(info.getNotificationId(), info.getNotification());
        }
        DebugLog.debugPrint("ComForegroundService", "startForeground()");
    }

    /**
     * 以start{@link Service}方式启动服务,对于>=26的android版本,在有FOREGROUND_SERVICE权限时采用startForegroundService()启动,否则采用startService<br>
     * 以startForegroundService()启动服务的版本号:{@link Build.VERSION_CODES#O}
     * 用于启动低于{@link Build.VERSION_CODES#O}的手机, 服务模拟前台aservice
     */
    public static void startServiceCompat(Context context, Intent intent, boolean inForeground) {
        if (inForeground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The FOREGROUND_SERVICE permission only exists from API 28. On API 26 and 27 it
                // cannot be granted, so the permission check is skipped for those releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // onStartCommand reads this flag to decide whether to call startForeground.
                    intent.putExtra("EXTRA_FOREGROUND_SERVICE", 1);
                    context.startForegroundService(intent);
                    DebugLog.debugPrint("ComForegroundService", "startServiceCompat() call startForegroundService()");
                    return;
                } else {
                    // Execution falls through to the plain startService path below, with the flag
                    // set to 0.
                    DebugLog.logMessage("ComForegroundService",
                            "startServiceCompat() no FOREGROUND_SERVICE permission, so can't call startForegroundService, fallback to startService()");
                }
            } else {
                // 对于低于8.0的手机,服务模拟前台service
                intent.putExtra("EXTRA_FOREGROUND_SERVICE", 1);
                // Below API 26 the flag is set, but onStartCommand only acts on it from API 26, so
                // no notification is posted.
                context.startService(intent);
                DebugLog.logMessage("ComForegroundService",
                        "startServiceCompat() call startService() with EXTRA_FOREGROUND_SERVICE=1");
                return;
            }
        }
        // Reached when inForeground is false, or when the permission is missing on API 28 and
        // later.
        intent.putExtra("EXTRA_FOREGROUND_SERVICE", 0);
        context.startService(intent);
        DebugLog.debugPrint("ComForegroundService", "startServiceCompat() call startService()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            DebugLog.debugPrint("ComForegroundService", "onStartCommand action=" + intent.getAction());
            // A missing extra reads as 0, so intents not built by startServiceCompat never trigger
            // foreground promotion.
            int isForeground = intent.getIntExtra("EXTRA_FOREGROUND_SERVICE", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isForeground == 1) {
                    DebugLog.debugPrint("ComForegroundService",
                            "onStartCommand start foreground service " + getClass().getName() + " in foreground");
                    startAsForeground();
                }
            }
            this.onIntentReceived(intent);
        }
        // START_STICKY lets the system recreate the service and call this with a null intent,
        // which the guard above skips.
        return START_STICKY;
    }

    /**
     * 封装了启动Foreground {@link Service}需要的配置
     *
     *<pre>
     *          private static final int FOREGROUND_SERVICE_ID = 10000;
     *          @Override
     *          protected void setupForeground(ForegroundInfo info) {
     *               NotificationCompat.Builder builder = info.getBuilder();
     *               builder.setSmallIcon(R.drawable.framework_statusbar_icon);
     *               builder.setContentText(getString(R.string.xxx)));
     *               info.setNotificationId(FOREGROUND_SERVICE_ID);
     *              info.setForegroundServiceType(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
     *                        | ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
     *
     *          }
     *</pre>
     *
     * {@link ForegroundService#setupForeground(ForegroundInfo)}
     */
    public static class ForegroundInfo {
        private final NotificationCompat.Builder builder;
        /**
         * -1 marks "not set". Passing -1 to a setter therefore also makes the getter throw.
         */
        private int notificationId = -1;
        private int foregroundServiceType = -1;

        public ForegroundInfo(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public Notification getNotification() {
            // Builds a new Notification from the builder's current state on each call.
            return this.builder.build();
        }

        public NotificationCompat.Builder getBuilder() {
            return this.builder;
        }

        public int getForegroundServiceType() {
            if (this.foregroundServiceType == -1) {
                throw new IllegalArgumentException(
                        "You must call setNotificationForegroundServiceType");
            }

            return this.foregroundServiceType;
        }

        public int getNotificationId() {
            if (this.notificationId == -1) {
                throw new IllegalArgumentException("You must call setNotificationId");
            }
            return this.notificationId;
        }

        public void setForegroundServiceType(int type) {
            this.foregroundServiceType = type;
        }

        public void setNotificationId(int id) {
            this.notificationId = id;
        }

    }

}
