package com.ixvirio.hotspot.service;

import java.util.HashMap;

/**
 * Which settings the settings screen shows, by preference key; populateData() fills it.
 */
public class HotspotSettingsVisibility {
	protected final HashMap<String, Boolean> mVisibility = new HashMap<String, Boolean>();

	public HotspotSettingsVisibility() {
		populateData();
	}

	protected void populateData() {
	}

	public boolean isVisible(String key) {
		Boolean visible = mVisibility.get(key);
		return visible == null || visible;
	}
}
