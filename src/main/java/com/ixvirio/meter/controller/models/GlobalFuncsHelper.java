/*
 * Opens Android settings screens from an activity, trying intents from the most specific to the
 * most general. Each startActivity that throws ActivityNotFoundException moves on to the next
 * intent. When none of them resolves, a short toast with an error string is shown instead.
 */
package com.ixvirio.meter.controller.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.ixvirio.meter.R;

public final class GlobalFuncsHelper {
	
	private GlobalFuncsHelper() {
	}
	
	/**
	 * Opens the wifi network picker, falling back to more general settings screens.
	 * 
	 * @param fromActivity
	 */
	public static void startWifiSettings(Activity fromActivity) {
		try {
			// The order is the wifi network picker, wifi settings, wireless settings and then the
			// main settings screen. Only ActivityNotFoundException is caught, so any other
			// exception reaches the caller.
			fromActivity.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
		} catch (ActivityNotFoundException e1) {
			try {
				fromActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			} catch (ActivityNotFoundException e2) {
				try {
					fromActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				} catch (ActivityNotFoundException e3) {
					try {
						fromActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
					} catch (ActivityNotFoundException e4) {
						Toast.makeText(
								fromActivity,
								R.string.ErrorWifiSettingsActivityNotFound,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Opens the wireless settings, falling back to the general settings screen.
	 * 
	 * @param fromActivity
	 */
	public static void startNetworksSettings(Activity fromActivity) {
		try {
			// This has only two levels, wireless settings and then the main settings screen,
			// before the toast.
			fromActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (ActivityNotFoundException e1) {
			try {
				fromActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
			} catch (ActivityNotFoundException e2) {
				// The same error string as the wifi fallback is reused here.
				Toast.makeText(fromActivity, R.string.ErrorWifiSettingsActivityNotFound, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
