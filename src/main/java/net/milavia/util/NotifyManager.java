package net.milavia.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/** Posts the library's notices, each replacing the previous one. */
public class NotifyManager {
	private static final int NOTIFICATION_ID = 2;

	public static void generateNotification(Context context, String msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The title is always the app's label and the icon is the app's own. Only the text varies.
		builder.setContentTitle(EarlyUtils.getApplicationName(context))
		.setContentText(msg)
		.setSmallIcon(context.getApplicationInfo().icon);

		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
