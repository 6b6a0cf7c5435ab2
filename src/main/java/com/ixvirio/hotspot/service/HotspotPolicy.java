/*
 * Reads typed policy values from the hotspotservice preferences and accepts either the stored type
 * or its text form.
 */
package com.ixvirio.hotspot.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's policy values, read from the hotspotservice preferences. A missing or unreadable
 * value gives the caller's default.
 */
public class HotspotPolicy {
	private final SharedPreferences mPrefs;

	public HotspotPolicy(Context context) {
		mPrefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
	}

	public boolean getValueBoolean(String key, boolean defaultValue) {
		// getAll gives the raw entry, so a value stored under another type reaches the checks
		// below instead of throwing ClassCastException as getBoolean would.
		Object value = mPrefs.getAll().get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			// Only "true" or "false", in any case, count; "yes" or "1" fall through to the
			// default.
			if ("true".equalsIgnoreCase((String) value)) {
				return true;
			}
			if ("false".equalsIgnoreCase((String) value)) {
				return false;
			}
		}
		return defaultValue;
	}

	public double getValueDouble(String key, double defaultValue) {
		Object value = mPrefs.getAll().get(key);
		// Any numeric type counts: a stored int 3 gives 3.0.
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				// Text such as "2.5" gives 2.5.
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				// unreadable: the default
			}
		}
		return defaultValue;
	}
}
