/*
 * Shows the data usage details screen by adding a DataUsageDetailsFragment to the layout's
 * fragment_container on first creation only.
 */
package com.ixvirio.meter.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvirio.meter.R;
import com.ixvirio.meter.ui.fragments.DataUsageDetailsFragment;

public class DataUsageDetailsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_usage_activity);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			DataUsageDetailsFragment fragment = new DataUsageDetailsFragment();
			fragmentTransaction.add(R.id.fragment_container, fragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * The body is empty, so a stats change reported through BaseActivity does nothing on this
	 * screen.
	 */
	@Override
	protected void handleStatsChange() {

	}
}
