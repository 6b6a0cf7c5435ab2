/*
 * Checks the app's settings screens. OffloaderSettingsActivity is reached from the system's
 * app-preferences intent and lists five entries in a fixed order. Tapping each entry through its
 * ListView starts the expected screen, and the hysteresis check box changes what WifiHysteresis
 * reports. HotspotSettingsActivity leaves out the entries that a HotspotSettingsVisibility map
 * marks false. The static helpers keys and open are shared: open finds a row by its index in keys,
 * so both rely on the list rows following the order of the screen's top-level preferences.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.ixvirio.hotspot.service.HotspotSettingsVisibility;
import com.ixvirio.offloader.curatorService.HysteresisPolicy;
import com.ixvirio.offloader.curatorService.WifiHysteresis;
import com.ixvirio.offloader.standardDialogs.eula.HotspotDisplayGlobalTCActivity;
import com.ixvirio.offloader.standardDialogs.eula.HotspotOffloaderDescriptionActivity;
import com.ixvirio.offloader.standardDialogs.eula.HotspotSignupRegistrationCompleteActivity;
import com.ixvirio.offloader.standardDialogs.settings.HotspotSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffloaderSettingsActivityTest {
	/**
	 * The Robolectric application for the running test, used to resolve intents and read the
	 * package name.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads only the direct children of the preference screen, in display order, so the index of a
	 * key here is its row in the list before any header rows.
	 */
	static List<String> keys(PreferenceActivity activity) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			keys.add(screen.getPreference(i).getKey());
		}
		return keys;
	}

	/** Taps the entry in the settings list, as the user does, and returns the screen it opened. */
	public static Intent open(PreferenceActivity activity, String key) {
		ListView lv = activity.getListView();
		// The row index is the key's position plus the header rows; for example "terms_of_service"
		// is index 2 in the first test, so with no headers row 2 is clicked. The key must be on
		// the screen, since indexOf gives -1 otherwise.
		int pos = keys(activity).indexOf(key) + lv.getHeaderViewsCount();
		// Builds the row view for that position and clicks it with position and id both set to the
		// row index, the way a real list click arrives.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// Taking the next started activity removes it from the queue, so each call returns only
		// what this tap started, or null if the tap started nothing.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private String screen(Intent started) {
		// Tests compare this class name with the expected activity classes.
		return started.getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreensAndCheckBoxOverridesHysteresis() {
		// the system's app settings entry opens this screen
		Intent prefs = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
		// Resolving through the package manager checks that the manifest maps
		// ACTION_APPLICATION_PREFERENCES in this package to this activity.
		assertEquals(OffloaderSettingsActivity.class.getName(),
			app.getPackageManager().resolveActivity(prefs, 0).activityInfo.name);
		// setup runs create, start and resume, which fills the preference screen before keys reads
		// it.
		OffloaderSettingsActivity settings = Robolectric.buildActivity(OffloaderSettingsActivity.class, prefs).setup().get();
		assertEquals(Arrays.asList("wifi_hotspot_personal_accounts", "hysteresis", "terms_of_service",
			"ixvirio_help", "ixvirio_about"), keys(settings));

		assertEquals(ProviderListActivity.class.getName(), screen(open(settings, "wifi_hotspot_personal_accounts")));
		assertEquals(HotspotDisplayGlobalTCActivity.class.getName(), screen(open(settings, "terms_of_service")));
		assertEquals(HotspotOffloaderDescriptionActivity.class.getName(), screen(open(settings, "ixvirio_help")));
		Intent about = open(settings, "ixvirio_about");
		assertEquals(HotspotSignupRegistrationCompleteActivity.class.getName(), screen(about));
		// The about entry opens the same registration-complete screen and sets the fromAbout extra
		// to true on the intent.
		assertTrue(about.getBooleanExtra("fromAbout", false));

		// in a range that allows overriding, the check box decides whether hysteresis applies
		HysteresisPolicy policy = new HysteresisPolicy(
			"<p><mid from=\"0\" to=\"1\" can-override=\"true\" is-hysteresis-active=\"false\" "
			+ "hysteresis-when-active-number-of-required-scans=\"4\"/></p>");
		// The check box starts no screen. After the first tap, a WifiHysteresis built afterwards
		// reports 4 required scans at 0.5, inside the overridable 0 to 1 range. After a second
		// tap, hasHysteresis at 0.5 is false, even though the policy marks the range inactive in
		// both cases.
		assertNull(open(settings, "hysteresis"));
		assertEquals(4, new WifiHysteresis(app, policy).getHysteresis(0.5));
		open(settings, "hysteresis");
		assertFalse(new WifiHysteresis(app, policy).hasHysteresis(0.5));
	}

	@Test
	public void hiddenEntriesAreLeftOut() {
		// The controller is built without setup so that the visibility map can be set before
		// onCreate builds the screen.
		ActivityController<HotspotSettingsActivity> c = Robolectric.buildActivity(HotspotSettingsActivity.class);
		// populateData fills mVisibility. Keys mapped to false are dropped from the screen, a key
		// mapped to true stays, and keys that are not in the map still appear, as the next
		// assertion shows for the accounts and terms entries.
		c.get().setSettingsVisibility(new HotspotSettingsVisibility() {
			@Override
			protected void populateData() {
				mVisibility.put("hysteresis", false);
				mVisibility.put("ixvirio_about", false);
				mVisibility.put("ixvirio_help", true);
			}
		});
		HotspotSettingsActivity settings = c.setup().get();
		// With hysteresis and about removed, the remaining entries shift up. The next tap
		// therefore only works if open looks rows up by key, not by fixed position.
		assertEquals(Arrays.asList("wifi_hotspot_personal_accounts", "terms_of_service", "ixvirio_help"), keys(settings));
		// the list still opens the right screen once entries are gone
		assertEquals(HotspotOffloaderDescriptionActivity.class.getName(), screen(open(settings, "ixvirio_help")));
	}
}
