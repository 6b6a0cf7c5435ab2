/*
 * Checks the hysteresis policy and how slider positions apply it. POLICY has two half-open ranges:
 * low, 0 to 0.5, active with 3 scans and not overridable; high, 0.5 to 1, inactive with 5 scans
 * and overridable. A slider update picks the matching range, stores active, scans and configurable
 * under WifiHysteresis.SETTINGS_BUNDLE, and sends a local ACTION_HYSTERESIS_UPDATE. The tests then
 * check that WifiHysteresis applies a user override only in ranges that allow it.
 */
package com.ixvirio.offloader.curatorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CuratorServiceTest {
	/**
	 * Range elements are children of the root; each carries its bounds, whether it is active,
	 * whether it can be overridden, and its scan count.
	 */
	private static final String POLICY = "<HysteresisPolicy>"
		+ "<low from=\"0\" to=\"0.5\" is-hysteresis-active=\"true\" can-override=\"false\" "
		+ "hysteresis-when-active-number-of-required-scans=\"3\"/>"
		+ "<high from=\"0.5\" to=\"1\" is-hysteresis-active=\"false\" can-override=\"true\" "
		+ "hysteresis-when-active-number-of-required-scans=\"5\"/>"
		+ "</HysteresisPolicy>";

	/**
	 * Prefix shared by the extras of the update broadcast.
	 */
	private static final String EXTRA = "com.ixvirio.offloader.curatorService.extra.";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(WifiHysteresis.SETTINGS_BUNDLE, Context.MODE_PRIVATE);

	/**
	 * Each default is the opposite of the expected value, or -1 for scans, so a missing key fails
	 * the check instead of passing by chance.
	 */
	private void assertStored(boolean active, int scans, boolean configurable) {
		assertEquals(active, prefs.getBoolean(WifiHysteresis.HYSTERESIS_ACTIVE, !active));
		assertEquals(scans, prefs.getInt(WifiHysteresis.HYSTERESIS_SCANS, -1));
		assertEquals(configurable, prefs.getBoolean(WifiHysteresis.CONFIGURABLE, !configurable));
	}

	@Test
	public void sliderUpdateStoresAndBroadcastsTheMatchingRange() {
		final List<Intent> received = new ArrayList<Intent>();
		// Records every update broadcast in arrival order, so the test can index them per step.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(CuratorService.ACTION_HYSTERESIS_UPDATE));

		// the position sent as text
		Intent update = new Intent(app, CuratorService.class).setAction(CuratorService.ACTION_SLIDER_UPDATE)
			.putExtra(CuratorService.SLIDER_POSITION, "0.7").putExtra(CuratorService.HYSTERESIS_CONFIGURATION, POLICY);
		// The service is only created; onHandleIntent is called directly, so the work runs on the
		// test thread.
		CuratorService service = Robolectric.buildIntentService(CuratorService.class, update).create().get();
		service.onHandleIntent(update);
		// Local broadcasts are delivered through the main looper, so idling delivers this step's
		// update.
		shadowOf(Looper.getMainLooper()).idle();
		// 0.7 falls in high, which is inactive, so 0 scans are stored rather than 5, and
		// configurable is true.
		assertStored(false, 0, true);
		assertEquals(1, received.size());
		assertTrue(received.get(0).getBooleanExtra(EXTRA + "OVERRIDE_ALLOWED", false));

		// the position sent as a number, by startActionSliderUpdate
		CuratorService.startActionSliderUpdate(app, 0.2, POLICY);
		// Feeds the intent that startActionSliderUpdate queued straight into the service.
		service.onHandleIntent(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		// 0.2 falls in low: active, 3 scans, not configurable.
		assertStored(true, 3, false);
		assertTrue(received.get(1).getBooleanExtra(EXTRA + "HAS_HYSTERESIS", false));
		assertEquals(3, received.get(1).getIntExtra(EXTRA + "HYSTERESIS_VALUE", 0));

		// a position outside every range stores false, 0 and false
		service.onHandleIntent(update.putExtra(CuratorService.SLIDER_POSITION, 1.0));
		shadowOf(Looper.getMainLooper()).idle();
		assertStored(false, 0, false);
		// A position that matches no range still sends an update, the third one.
		assertEquals(3, received.size());
	}

	@Test
	public void policyParsingAndRangeMatching() {
		HysteresisPolicy policy = new HysteresisPolicy(POLICY);
		// the root element has no attributes and is no range
		assertEquals(new HashSet<String>(Arrays.asList("low", "high")), policy.getAllRanges());
		// ranges are half-open
		assertEquals("low", policy.matchKeyInRange(0.49));
		assertEquals("high", policy.matchKeyInRange(0.5));
		// 1.0 is beyond high's exclusive upper bound.
		assertNull(policy.matchKeyInRange(1.0));
		// XML with no ranges keeps the policy
		policy.replacePolicy("<HysteresisPolicy/>");
		policy.replacePolicy("not xml");
		assertEquals("low", policy.matchKeyInRange(0.0));
		// numbers set in code match like parsed text; a range without a bound matches nothing
		HysteresisPolicy set = new HysteresisPolicy();
		// An int lower bound and a double upper bound are both compared as numbers, so 2.5 falls
		// in the range 2 to 3.
		set.set("mid", WifiHysteresis.FROM, 2);
		set.set("mid", WifiHysteresis.TO, 3.0);
		assertEquals("mid", set.matchKeyInRange(2.5));
		// A bound that is not a number stops the range from matching anything.
		set.set("mid", WifiHysteresis.TO, "x");
		assertNull(set.matchKeyInRange(2.5));
	}

	@Test
	public void overrideAppliesOnlyWhereTheRangeAllowsIt() {
		HysteresisPolicy policy = new HysteresisPolicy(POLICY);
		// h only writes the override; each check below reads it through a WifiHysteresis built
		// afterwards.
		WifiHysteresis h = new WifiHysteresis(app, policy);
		h.overrideHysteresis(app, true);
		WifiHysteresis on = new WifiHysteresis(app, policy);
		// Overriding to true in high turns hysteresis on with high's 5 scans, even though the
		// policy marks high inactive.
		assertTrue(on.hasHysteresis(0.7));
		assertEquals(5, on.getHysteresis(0.7));

		h.overrideHysteresis(app, false);
		WifiHysteresis off = new WifiHysteresis(app, policy);
		// low is not configurable and keeps its policy value
		assertTrue(off.hasHysteresis(0.2));
		assertEquals(3, off.getHysteresis(0.2));
		assertFalse(off.hasHysteresis(0.7));

		// clearing the override falls back to the policy
		h.overrideHysteresis(app, true);
		// Passing null clears the override. high then follows its policy, inactive, even though
		// true was set just before.
		h.overrideHysteresis(app, null);
		assertFalse(new WifiHysteresis(app, policy).hasHysteresis(0.7));
	}
}
