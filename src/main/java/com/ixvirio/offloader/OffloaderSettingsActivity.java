/*
 * Reuses the generic hotspot settings screen with this app's visibility table, which is set before
 * super.onCreate runs so that the parent's creation already has it.
 */
package com.ixvirio.offloader;

import android.os.Bundle;

import com.ixvirio.offloader.standardDialogs.settings.HotspotSettingsActivity;

public class OffloaderSettingsActivity extends HotspotSettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.setSettingsVisibility(new OffloaderSettingsVisibility());
		super.onCreate(savedInstanceState);
	}

}
