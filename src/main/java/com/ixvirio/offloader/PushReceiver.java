/*
 * Turns an incoming push broadcast into a notification that opens a web page. onReceive accepts
 * only the push receive action and hands the extras to postNotification. That method logs every
 * extra, takes a venue ID from the target, builds a URL from it with the device ID, the full
 * target and, when present, the token, and posts a notification that opens the URL with a view
 * intent. A missing target or device ID, or an empty venue ID, is only logged as an error.
 */
package com.ixvirio.offloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;

import java.util.Set;

public class PushReceiver extends BroadcastReceiver {

	// subtracted from the current time to make a notification id that fits in an int
	private static final long ID_ADJUSTMENT = 1451606400000L;
	
	private static final String BASE_URL = "https://walls.wallservice.example/";
	private static final String TAG = "PushReceiver";
	
	private void postNotification(Context context, Bundle msg) {
		Set<String> keys = msg.keySet();
		for (String key : keys) {
			Hotspot.hotspotLog(TAG, Log.DEBUG, key + " => " + msg.get(key).toString());
		}
		
		String body = msg.getString("body");
		String target = msg.getString("target");
		String deviceId = OffloaderService.getDeviceId(context);
		String gcmToken = OffloaderService.getGcmToken(context);
		
		Hotspot.hotspotLog(TAG, Log.DEBUG, "deviceId => " + deviceId);
		Hotspot.hotspotLog(TAG, Log.DEBUG, "gcmToken => " + (gcmToken != null ? "present" : "null"));
		
		if ((target != null) && (deviceId != null)) {
			// The venue ID is the text before the first underscore. For example, target "42_lobby"
			// gives venueId "42". A target beginning with "_", or an empty target, gives an empty
			// first item and is rejected.
			String[] items = target.split("_");
			
			if (items.length > 0 && items[0].length() > 0) {
				String venueId = items[0];
				String url = String.format("%s%s?deviceId=%s&launchLocation=%s",
						BASE_URL, venueId, deviceId, target);

				if (gcmToken != null) {
					url += String.format("&gcmToken=%s", gcmToken);
				}
				
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(url));
		        
				// The request code comes from the URL hash, so different URLs get separate
				// PendingIntents, while a repeated URL matches the earlier one.
				int requestID = url.hashCode();
				String title = "Wall Message";
				
				if (body == null || body.length() == 0) {
					String nickname = msg.getString("nickname", "Anonymous");
					body = String.format("%s posted an image", nickname);
				}
				
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, 0);
				
				NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.hotspot_post_login_icon)
					.setContentTitle(title)
					.setContentText(body)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
				
				
				// The cast keeps the low 32 bits of the adjusted millisecond time. Messages posted
				// at different milliseconds therefore get different ids and appear alongside each
				// other instead of replacing one another.
				int messageID = (int)(System.currentTimeMillis() - ID_ADJUSTMENT);
				manager.notify(messageID, notification.build());
			} else {
				Hotspot.hotspotLog(TAG, Log.ERROR, "Unable to get venue ID from target");
			}
		} else {
			Hotspot.hotspotLog(TAG, Log.ERROR, 
					"Target (" + target + ") and/or device ID ("
							+ deviceId + ") null");
		}
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		Hotspot.hotspotLog(TAG, Log.INFO, "onReceive: " + intent.toString());
	    // Broadcasts with any other action are logged above and otherwise ignored.
	    if ((intent != null) && (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))) {
	    	postNotification(context, intent.getExtras());
	    }
    }
}
