/*
 * Builds the settings screen from the hotspot_settings XML and attaches intents so four entries
 * open the about, terms, provider list and help screens. Toggling "hysteresis" applies the
 * override at once through a new WifiHysteresis with a fresh HysteresisPolicy. If a visibility was
 * set before onCreate, each top-level entry whose key it reports hidden is then removed; without
 * one, every entry stays.
 */
package com.ixvirio.offloader.standardDialogs.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ixvirio.hotspot.service.HotspotSettingsVisibility;
import com.ixvirio.offloader.ProviderListActivity;
import com.ixvirio.offloader.R;
import com.ixvirio.offloader.curatorService.HysteresisPolicy;
import com.ixvirio.offloader.curatorService.WifiHysteresis;
import com.ixvirio.offloader.standardDialogs.eula.HotspotDisplayGlobalTCActivity;
import com.ixvirio.offloader.standardDialogs.eula.HotspotOffloaderDescriptionActivity;
import com.ixvirio.offloader.standardDialogs.eula.HotspotSignupRegistrationCompleteActivity;

/**
 * The settings screen: about, terms, personal accounts, help and the hysteresis override, each
 * left out when the visibility given to setSettingsVisibility marks its key hidden.
 */
public class HotspotSettingsActivity extends PreferenceActivity {
	private HotspotSettingsVisibility mSettingsVisibility = null;

	/**
	 * Must be called before onCreate, which builds the screen.
	 */
	public void setSettingsVisibility(HotspotSettingsVisibility visibility) {
		mSettingsVisibility = visibility;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.hotspot_settings);

		// The about entry opens the registration-complete screen with fromAbout set to true.
		findPreference("ixvirio_about").setIntent(
			new Intent(this, HotspotSignupRegistrationCompleteActivity.class).putExtra("fromAbout", true));
		findPreference("terms_of_service").setIntent(new Intent(this, HotspotDisplayGlobalTCActivity.class));
		findPreference("wifi_hotspot_personal_accounts").setIntent(new Intent(this, ProviderListActivity.class));
		findPreference("ixvirio_help").setIntent(new Intent(this, HotspotOffloaderDescriptionActivity.class));
		// findPreference gives null for a key the XML lacks, so all five keys are expected in
		// hotspot_settings.
		findPreference("hysteresis").setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The cast holds for a two-state preference such as a checkbox or switch;
					// returning true lets the preference store the new value as well.
					new WifiHysteresis(HotspotSettingsActivity.this, new HysteresisPolicy())
						.overrideHysteresis(HotspotSettingsActivity.this, (Boolean)newValue);
					return true;
				}
			}
		);

		if (mSettingsVisibility != null) {
			PreferenceScreen screen = getPreferenceScreen();
			// Walking from the last index down keeps the indices still to visit valid after a
			// removal: with entries 0 to 4, removing 3 leaves 0 to 2 where they were. Only the
			// screen's direct children are checked, not entries nested inside a category.
			for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
				Preference pref = screen.getPreference(i);
				if (!mSettingsVisibility.isVisible(pref.getKey())) {
					screen.removePreference(pref);
				}
			}
		}
	}
}
