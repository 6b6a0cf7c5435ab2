/*
 * Checks that creating DataboosterService posts the right data-plan notification. Each test writes
 * plan preferences into the app's content resolver through PreferencesResolver, creates the
 * service, and waits until the service stores the "notified" preference for that notification
 * kind. It then reads the notification's text back from Robolectric's notification manager shadow
 * by the kind's id. The preferences are written before the service starts because its first check
 * runs at creation.
 */
package com.ixvirio.meter.controller.services;

import static com.ixvirio.meter.controller.Constants.*;
import static com.ixvirio.meter.controller.db.PreferencesResolver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;

import com.ixvirio.meter.controller.services.DataboosterService.NotificationDataPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataboosterServiceTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment
			.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void nearlyUsedMonthlyPlanPostsAlmostUsed() {
		long now = System.currentTimeMillis();
		// A monthly plan whose billing day is today.
		plan(DATA_PLAN_TYPE_MONTHLY, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// The helper sets a 1000-byte plan, so 990 used leaves the 10 B that the expected text
		// shows.
		putLong(cr, PREF_DATA_PLAN_ALREADY_USED, 990);
		putLong(cr, PREF_DATA_PLAN_ALREADY_USED_SET_AT, now);
		// The used amount expires an hour from now, so it still counts during the check.
		putLong(cr, PREF_DATA_PLAN_ALREADY_USED_EXPIRES_AT, now + 3600000);

		assertEquals("Only 10 B left on your monthly plan.", awaitNotification(NotificationDataPlan.ALMOST_USED, PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT));
		// The notified-at time is stamped during the run, so it is no earlier than the test's
		// start.
		assertTrue(getLong(cr, PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT) >= now);
	}

	@Test
	public void expiringAndEndedPlansPostTheirNotifications() {
		// pay as you go, two days long, started today: its last day is less than a day away
		plan(DATA_PLAN_TYPE_AS_YOU_GO, 2);
		putLong(cr, PREF_DATA_PLAN_START_DATE, System.currentTimeMillis());
		assertEquals("Your data plan expires in 1 day.", awaitNotification(NotificationDataPlan.ALMOST_EXPIRED,
				PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED));
		assertTrue(getBoolean(cr, PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED));

		// monthly without a billing day: its cycle ended long ago with most data left
		plan(DATA_PLAN_TYPE_MONTHLY, -1);
		// No traffic rows are inserted in this test, so the saved amount is 0 B.
		assertEquals("Wi-Fi saved you 0 B this cycle.", awaitNotification(NotificationDataPlan.END_OF_BILLING_CYCLE,
				PREF_DATA_PLAN_END_NOTIFIED));
		assertTrue(getBoolean(cr, PREF_DATA_PLAN_END_NOTIFIED));
	}

	/**
	 * Every plan gets 1000 bytes. For pay as you go, resetDay also serves as the plan's length in
	 * days, as the "two days long" case shows.
	 */
	private void plan(String type, int resetDay) {
		putString(cr, PREF_DATA_PLAN_TYPE, type);
		putLong(cr, PREF_DATA_PLAN_DATA_AMOUNT_BYTES, 1000);
		putInt(cr, PREF_DATA_PLAN_RESET_DAY, resetDay);
	}

	/** The first scheduled check runs at creation and stores notifiedKey after notifying. */
	private String awaitNotification(NotificationDataPlan kind, String notifiedKey) {
		ServiceController<DataboosterService> service = Robolectric.buildService(DataboosterService.class).create();
		// This polls the preference with Thread.yield rather than idling the looper. It gives up
		// after five seconds and then reads whatever notification is posted under the kind's id.
		long end = System.currentTimeMillis() + 5000;
		while (!contains(cr, notifiedKey) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		// Destroys the service before the next call builds a new one, so each check starts from a
		// fresh creation.
		service.destroy();
		return notifications.getNotification(kind.id()).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
