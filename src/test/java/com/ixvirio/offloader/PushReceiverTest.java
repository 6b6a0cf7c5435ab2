/*
 * Checks the push receiver that handles the c2dm RECEIVE broadcast. The receiver reads the
 * "target" and "body" extras and the device id and token that setUp stores in the
 * "com.ixvirio.offloader.gcm_bundle" preferences. It posts a "Wall Message" notification whose tap
 * opens a wall URL built from those values. push clears earlier notifications before each
 * broadcast, so the returned list holds only what that broadcast posted. Missing extras or ids
 * change the text or URL, or suppress the notification.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private Application app;
	private SharedPreferences gcm;
	private NotificationManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// what OffloaderService keeps after registering
		gcm = app.getSharedPreferences("com.ixvirio.offloader.gcm_bundle", Context.MODE_PRIVATE);
		// commit writes the values synchronously, so they are in place before any broadcast is
		// sent.
		gcm.edit().putString("gcm-device-id", "dev-1").putString("gcm-token", "tok-1").commit();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> push(String target, String body) {
		// Clears notifications from earlier pushes in the same test.
		manager.cancelAll();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// A null target or body is left off the intent entirely, which tests the missing-extra
		// cases.
		if (target != null) {
			intent.putExtra("target", target);
		}
		if (body != null) {
			intent.putExtra("body", body);
		}
		app.sendBroadcast(intent);
		// The broadcast reaches the receiver on the main looper, so idling delivers it before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(manager).getAllNotifications();
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static String opens(Notification notification) {
		// The shadow keeps the intent the PendingIntent was created with, so the target of a tap
		// can be inspected without firing it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void messagePostsNotificationOpeningTheVenuePage() {
		List<Notification> posted = push("v1_x", "New photo");

		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Wall Message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New photo", text(notification));
		// Worked example: target "v1_x" gives the path "v1", the text before the underscore.
		// launchLocation keeps the whole target, and deviceId and gcmToken come from the stored
		// values.
		assertEquals("https://walls.wallservice.example/v1?deviceId=dev-1&launchLocation=v1_x&gcmToken=tok-1",
				opens(notification));
	}

	@Test
	public void targetsWithoutVenueAndMissingIdsFollowTheirRules() {
		// A target with nothing before the underscore, and a missing target, both post nothing.
		assertTrue(push("_x", "hi").isEmpty());
		assertTrue(push(null, "hi").isEmpty());

		// no body: the nickname text; no token: no gcmToken parameter
		gcm.edit().remove("gcm-token").commit();
		List<Notification> posted = push("v2", null);
		assertEquals(1, posted.size());
		// With no body, the text falls back to the anonymous image message.
		assertEquals("Anonymous posted an image", text(posted.get(0)));
		// Without a stored token the URL simply ends after launchLocation.
		assertEquals("https://walls.wallservice.example/v2?deviceId=dev-1&launchLocation=v2", opens(posted.get(0)));

		// no device id yet: nothing is posted
		gcm.edit().remove("gcm-device-id").commit();
		// Without a device id, nothing is posted even though the target and body are valid.
		assertTrue(push("v2", "hi").isEmpty());
	}
}
