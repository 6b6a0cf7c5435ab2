/*
 * Checks GlobalFuncsHelper's settings launchers and DataFormatter's traffic sizes.
 * startWifiSettings tries one settings screen after another and shows a toast when none can be
 * started; startNetworksSettings opens the wireless screen. Sizes are divided by powers of 1024
 * and rounded, with a whole number shown without a decimal.
 */
package com.ixvirio.meter.controller.models;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

	@Test
	public void settingsScreensFallBackInOrderThenToast() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Once unresolved starts throw, both launchers fail here, as no screen is registered yet,
		// and each shows a toast.
		shadowOf(activity.getApplication()).checkActivities(true); // unresolved starts throw
		GlobalFuncsHelper.startWifiSettings(activity);
		GlobalFuncsHelper.startNetworksSettings(activity);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Wi-Fi settings are not available on this device.", ShadowToast.getTextOfLatestToast());

		// With only the general settings screen resolvable, startWifiSettings opens it; once the
		// wireless screen resolves too, that one is chosen, so wireless is tried before general.
		for (String action : new String[] { Settings.ACTION_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS }) {
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), new ResolveInfo());
			GlobalFuncsHelper.startWifiSettings(activity);
			assertEquals(action, shadowOf(activity).getNextStartedActivity().getAction());
		}
		GlobalFuncsHelper.startNetworksSettings(activity);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void trafficIsScaledToBinaryUnitsAndRounded() {
		// 1536 / 1024 = 1.5 KB; 150000000 / 1048576 is about 143.05, shown as 143 MB; 2^30 is
		// exactly 1 GB, with no ".0"; 104333312 / 1048576 = 99.5, split into number and unit.
		assertEquals("1.5 KB", DataFormatter.getHumanReadableTrafficUsage(1536));
		assertEquals("143 MB", DataFormatter.getHumanReadableTrafficUsage(150000000));
		assertEquals("1 GB", DataFormatter.getHumanReadableTrafficUsage(1073741824));
		assertArrayEquals(new String[] { "99.5", "MB" }, DataFormatter.getHumanReadableTrafficUsageAsArray(104333312));
	}
}
