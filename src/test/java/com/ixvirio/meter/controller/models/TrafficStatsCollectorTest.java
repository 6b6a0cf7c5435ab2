/*
 * Drives TrafficStatsCollector and DataboosterService with per-uid byte counters fed through a
 * TrafficStats shadow, two installed packages with uids 10050 and 10051, and a receiver that
 * counts ACTION_STATS_CHANGED broadcasts to know when each collection is done. Totals are then
 * read back through DataUsageCalculator. The tests show that the first reading is only a baseline,
 * that a drop in the counters adds the new readings in full, and that bytes counted with no
 * network are dropped.
 */
package com.ixvirio.meter.controller.models;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Looper;

import com.ixvirio.meter.controller.*;
import com.ixvirio.meter.controller.services.DataboosterService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatsCollectorTest.ShadowUidTrafficStats.class)
public class TrafficStatsCollectorTest {
	/** Per-uid counters as the device gives them; -1: no data. */
	static final Map<Integer, long[]> COUNTERS = new ConcurrentHashMap<Integer, long[]>();

	/**
	 * Only the per-uid byte counters are replaced; a uid with no entry answers -1, the value
	 * TrafficStats uses when it has no data.
	 */
	@Implements(TrafficStats.class)
	public static class ShadowUidTrafficStats extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[0] : -1;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[1] : -1;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Raised by the receiver for each finished collection; expected is how many the test has
	 * waited for so far.
	 */
	private int collections;
	private int expected;
	private final TrafficStatsCollector collector = new TrafficStatsCollector(app);

	@Before
	public void setUp() {
		COUNTERS.clear();
		// Installs the two packages whose uids the collector reads.
		for (int uid = 10050; uid <= 10051; uid++) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example.app" + uid;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.uid = uid;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				collections++;
			}
		}, new IntentFilter(Constants.ACTION_STATS_CHANGED));
	}

	@Test
	public void wifiDisconnectDumpsTrafficToWifi() {
		COUNTERS.put(10050, new long[] { 1000, 200 });
		// Creating the service makes the first collection, which only sets the baseline of 1000
		// and 200.
		ServiceController<DataboosterService> service = Robolectric.buildService(DataboosterService.class).create();
		awaitCollection();

		COUNTERS.put(10050, new long[] { 5000, 1200 });
		connect(-1);
		// The broadcast reports wifi as disconnected; idling the main looper delivers it, and the
		// service it starts is then given that start intent.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		awaitCollection();
		service.destroy();
		// Bytes since the baseline, 4000 received plus 1000 sent, are stored as wifi though no
		// network is active any more.
		assertTotals(5000, 0);
	}

	@Test
	public void collectionsStoreNewBytesUnderTheConnectedNetwork() {
		// With 10051 skipped, the mobile total 250 is (300 - 100) + (100 - 50), all from uid
		// 10050.
		COUNTERS.put(10051, new long[] { -1, 500 }); // no data
		connect(ConnectivityManager.TYPE_MOBILE);
		collect(100, 50);
		collect(300, 100);
		assertTotals(0, 250); // the first reading is only the baseline
		collect(30, 10); // a reboot reset the counters
		// After the drop to 30 and 10 both readings are added whole: 250 + 30 + 10 = 290.
		assertTotals(0, 290);

		connect(-1);
		collect(100, 10);
		connect(ConnectivityManager.TYPE_WIFI);
		collect(150, 20);
		// The offline reading of 100 and 10 becomes the baseline, so wifi gets (150 - 100) + (20 -
		// 10) = 60.
		assertTotals(60, 290); // offline bytes are not stored, yet the baseline moves on
	}

	private void collect(long rx, long tx) {
		COUNTERS.put(10050, new long[] { rx, tx });
		collector.enqueueStatsCollecting();
		awaitCollection();
	}

	private void awaitCollection() {
		// Waits up to five seconds for one more broadcast than before, idling the main looper so
		// queued broadcasts reach the receiver.
		int count = ++expected;
		long end = System.currentTimeMillis() + 5000;
		while (collections < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertEquals(count, collections);
	}

	private void assertTotals(long wifi, long mobile) {
		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		// Totals are summed over every stored day.
		calc.recalculate(app.getContentResolver(), DataUsageCalculator.CalculationPlan.TOTALS, Period.ALL.daysCount());
		assertEquals(wifi, calc.getTotalWifiBytes());
		assertEquals(mobile, calc.getTotalMobileBytes());
	}

	private void connect(int type) { // -1: none
		// A type of -1 leaves no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
