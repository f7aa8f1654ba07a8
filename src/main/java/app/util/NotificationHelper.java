/*
 * Singleton that, once init runs, holds a Context and the NotificationManager taken from it;
 * before init both fields are null.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
	private static final NotificationHelper instance = new NotificationHelper();
	private Context context;

	private NotificationManager notificationManager;

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
