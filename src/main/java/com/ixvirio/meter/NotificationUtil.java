/*
 * Builds a plain notification with icon, title, text and tap action, stamped with the current
 * time.
 */
package com.ixvirio.meter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public final class NotificationUtil {

	private NotificationUtil() {
	}

	public static Notification createNotification(Context context, PendingIntent pendingIntent, String title,
			String text, int icon) {
		// setWhen takes the build time, so each rebuilt notification shows when it was made.
		return new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.build();
	}
}
