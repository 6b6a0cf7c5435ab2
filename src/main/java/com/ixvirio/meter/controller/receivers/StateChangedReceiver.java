/*
 * Listens for connectivity-change broadcasts and, when the reported network is DISCONNECTED,
 * starts DataboosterService with the dump-traffic-stats action and that network's type. Any error
 * is caught and logged, so a failure never leaves onReceive.
 */
package com.ixvirio.meter.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixvirio.meter.controller.DBLogger;
import com.ixvirio.meter.controller.models.TrafficStatsCollector;
import com.ixvirio.meter.controller.services.DataboosterService;

public class StateChangedReceiver extends BroadcastReceiver {
	private static final DBLogger L = DBLogger
			.getLogger(StateChangedReceiver.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action != null
					&& action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				L.d("received" + ConnectivityManager.CONNECTIVITY_ACTION);
				// get the network info
				NetworkInfo info = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A broadcast without a network info extra is only logged and does nothing more.
				if (info != null) {
					L.d("network state = "
							+ info.getState().name());
					// Only a disconnect triggers a dump. Other states are only logged.
					if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
						Intent i = new Intent(context,
								DataboosterService.class);
						i.setAction(DataboosterService.ACTION_DUMP_TRAFFIC_STATS);
						// WiFi and WiMAX map to WIFI, and every other type maps to MOBILE. For
						// example, a disconnect on TYPE_WIMAX sends WIFI, and one on TYPE_MOBILE
						// sends MOBILE.
						i.putExtra(
								DataboosterService.EXTRA_NETWORK_TYPE,
								info.getType() == ConnectivityManager.TYPE_WIFI
										|| info.getType() == ConnectivityManager.TYPE_WIMAX ?

										TrafficStatsCollector.NetworkType.WIFI
										: TrafficStatsCollector.NetworkType.MOBILE);
						context.startService(i);
					}
				}
			}

		} catch (Throwable e) {
			// Throwable is caught so that even errors are logged through android Log, not
			// DBLogger.
			Log.d("com.ixvirio.meter.controller.receivers.StateChangedReceiver",
					"StateChangedReceiver Error", e);
		}
	}
}
