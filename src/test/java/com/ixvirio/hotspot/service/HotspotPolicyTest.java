/*
 * Checks that HotspotPolicy answers with the given default when a stored hotspotservice value
 * can't be read as the type asked for. It also checks that HotspotRadioControl.isCarrierAllowed
 * accepts the test SIM operator "00101".
 */
package com.ixvirio.hotspot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Policy values from the hotspotservice preferences, and the carrier check. */
@RunWith(RobolectricTestRunner.class)
public class HotspotPolicyTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unreadableValuesGiveTheDefault() {
		// Mode 0 is MODE_PRIVATE; commit writes at once, so the policy built next sees all three
		// values.
		app.getSharedPreferences("hotspotservice", 0).edit().putString("flag", "maybe")
				.putInt("count", 1).putString("ratio", "high").commit();
		HotspotPolicy policy = new HotspotPolicy(app);
		// "maybe" is not a boolean, and "count" holds an int where a boolean is asked, so each
		// call returns its own default.
		assertTrue(policy.getValueBoolean("flag", true));
		assertFalse(policy.getValueBoolean("count", false));
		assertEquals(3.0, policy.getValueDouble("ratio", 3.0), 0);
	}

	@Test
	public void anEmptyCarrierListAllowsAnyCarrier() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("00101");
		assertTrue(HotspotRadioControl.isCarrierAllowed(app));
	}
}
