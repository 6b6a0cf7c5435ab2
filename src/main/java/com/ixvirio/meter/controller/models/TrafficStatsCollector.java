package com.ixvirio.meter.controller.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.db.LastTrafficTable;
import com.ixvirio.meter.controller.db.MobileTrafficTable;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.db.TrafficTable;
import com.ixvirio.meter.controller.db.WifiTrafficTable;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects the per-uid TrafficStats counters of the installed apps on its own worker thread, in
 * the order the collections are queued: each uid's bytes since its last reading are stored under
 * the Wi-Fi or mobile network, then ACTION_STATS_CHANGED is broadcast.
 */
public class TrafficStatsCollector {
	public enum NetworkType {
		WIFI, MOBILE
	}

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public TrafficStatsCollector(Context context) {
		this.context = context;
	}

	public void enqueueStatsCollecting() {
		enqueueStatsCollectingForNetworkType(null);
	}

	/**
	 * @param networkType the network the new bytes are stored under; null for the connected one
	 */
	public void enqueueStatsCollectingForNetworkType(final NetworkType networkType) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				collect(networkType);
			}
		});
	}

	public static Collection<Integer> getInstalledUids(Context context) {
		Collection<Integer> uids = new HashSet<Integer>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			uids.add(info.uid);
		}
		return uids;
	}

	/**
	 * Until the initial dump is done every reading only sets its uid's baseline. After it, a uid
	 * with no last reading (an app installed since) or whose counter went down (a reboot reset it)
	 * counts its whole current value as new.
	 */
	private void collect(NetworkType networkType) {
		ContentResolver cr = context.getContentResolver();
		long date = System.currentTimeMillis();
		if (networkType == null) {
			networkType = getConnectedNetworkType();
		}
		Uri tableUri = (networkType == NetworkType.WIFI ? new WifiTrafficTable() : new MobileTrafficTable()).getContentUri();
		String sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (sim == null) {
			sim = "";
		}
		boolean initialDumpDone = PreferencesResolver.getBoolean(cr, C.prefs.INITIAL_TRAFFIC_STATS_DUMP_DONE);
		SparseArray<Long> lastStats = getLastTrafficStats(cr);

		for (int uid : getInstalledUids(context)) {
			long rx = TrafficStats.getUidRxBytes(uid);
			long tx = TrafficStats.getUidTxBytes(uid);
			if (rx < 0 || tx < 0) {
				continue;
			}
			long bytes = rx + tx;
			long last = lastStats.get(uid, 0L);
			long newBytes = bytes >= last ? bytes - last : bytes;
			if (initialDumpDone && networkType != null && newBytes > 0) {
				ContentValues cv = createValues(uid, newBytes, sim);
				cv.put(C.values.DATE, date);
				cr.insert(tableUri, cv);
			}
			cr.insert(new LastTrafficTable().getContentUri(), createValues(uid, bytes, sim));
		}
		if (!initialDumpDone) {
			PreferencesResolver.putBoolean(cr, C.prefs.INITIAL_TRAFFIC_STATS_DUMP_DONE, true);
		}

		Intent intent = new Intent(Constants.ACTION_STATS_CHANGED);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private NetworkType getConnectedNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		// As in StateChangedReceiver, WiMAX counts as Wi-Fi and every other type as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX ?
				NetworkType.WIFI : NetworkType.MOBILE;
	}

	private SparseArray<Long> getLastTrafficStats(ContentResolver cr) {
		SparseArray<Long> lastStats = new SparseArray<Long>();
		Cursor c = null;
		try {
			c = cr.query(new LastTrafficTable().getContentUri(), new String[] { C.values.UID, C.values.BYTES }, null,
					null, null);
			while (c != null && c.moveToNext()) {
				lastStats.put(c.getInt(0), c.getLong(1));
			}
		} finally {
			PreferencesResolver.closeCursorSafely(c);
		}
		return lastStats;
	}

	/**
	 * One row per insert: the provider appends statsUnionQuery to the row's SELECT, so it stays
	 * empty.
	 */
	private static ContentValues createValues(int uid, long bytes, String sim) {
		ContentValues cv = new ContentValues();
		cv.put(C.values.UID, uid);
		cv.put(C.values.BYTES, bytes);
		cv.put(C.values.SIM, sim);
		cv.put(TrafficTable.STATS_UNION_QUERY, "");
		return cv;
	}
}
