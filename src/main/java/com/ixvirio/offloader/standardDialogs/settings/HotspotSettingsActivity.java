package com.ixvirio.offloader.standardDialogs.settings;

import android.preference.PreferenceActivity;

import com.ixvirio.hotspot.service.HotspotSettingsVisibility;

// SKELETON: compiles only; the owning helper replaces this body.
public class HotspotSettingsActivity extends PreferenceActivity {
	public void setSettingsVisibility(HotspotSettingsVisibility visibility) {
	}
}
