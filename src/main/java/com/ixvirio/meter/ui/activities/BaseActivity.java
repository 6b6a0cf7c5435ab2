/*
 * Base for meter screens that refresh on ACTION_STATS_CHANGED, which TrafficStatsCollector
 * broadcasts after each collection.
 */
package com.ixvirio.meter.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.ixvirio.meter.controller.Constants;

/**
 * Calls handleStatsChange() on each stats change broadcast while the screen is resumed.
 */
public abstract class BaseActivity extends FragmentActivity {

	private final BroadcastReceiver statsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleStatsChange();
		}
	};

	protected abstract void handleStatsChange();

	@Override
	protected void onResume() {
		super.onResume();
		// Broadcasts sent while the screen is paused are not delivered to it.
		registerReceiver(statsChangedReceiver, new IntentFilter(Constants.ACTION_STATS_CHANGED));
	}

	@Override
	protected void onPause() {
		// Must pair with the register in onResume, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(statsChangedReceiver);
		super.onPause();
	}
}
