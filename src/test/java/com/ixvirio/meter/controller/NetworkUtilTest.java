/*
 * Checks NetworkUtil against shadowed connectivity and wifi services: wifi counts as connected
 * only when CONNECTED, while any active network, even one still connecting, counts as available.
 * getCurrentWifiSSID returns the SSID without the quotes the platform wraps it in.
 */
package com.ixvirio.meter.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.net.NetworkInfo.State;
import android.net.wifi.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void reportsWifiAndActiveNetworkAndStripsSsidQuotes() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (State state : new State[] { State.CONNECTED, State.CONNECTING }) {
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
			// Only the CONNECTED round expects true; CONNECTING gives false here.
			assertEquals(state == State.CONNECTED, NetworkUtil.isWifiConnected(ctx));
			assertTrue(NetworkUtil.isNetworkAvailable(ctx)); // a network still connecting counts
		}
		// Without an active network nothing is available, though the wifi network info is still
		// set.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isNetworkAvailable(ctx));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		// The shadow, like the platform for readable names, wraps the SSID in double quotes.
		assertEquals("\"Home\"", info.getSSID());
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("Home", NetworkUtil.getCurrentWifiSSID(ctx, null));
	}
}
