/*
 * A started, sticky service periodically checks the user's data plan and queues traffic statistics
 * collection. One single-thread scheduled executor runs collectRunnable every 15 seconds while the
 * app is resumed and every 10 minutes while it is paused. Each switch shuts down the current
 * executor and builds a new one whose first run is immediate. A dump action queues collection for
 * one network type. Each plan check posts or cancels notifications keyed by NotificationDataPlan
 * ids. onCreate prepares the shared fields and starts background mode.
 */
package com.ixvirio.meter.controller.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import com.ixvirio.meter.NotificationUtil;
import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.DBLogger;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.models.DataFormatter;
import com.ixvirio.meter.controller.models.DataPlanChecker;
import com.ixvirio.meter.controller.models.DataUsageCalculator;
import com.ixvirio.meter.controller.models.TrafficStatsCollector;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataboosterService extends Service {
	public final static String ACTION_DUMP_TRAFFIC_STATS = "com.ixvirio.meter.action.DUMP_TRAFFIC_STATS";
	public final static String EXTRA_NETWORK_TYPE = "com.ixvirio.meter.extra.networkType";

	public final static String ACTION_APPLICATION_PAUSE = "com.ixvirio.meter.action.PAUSE";
	public final static String ACTION_APPLICATION_RESUME = "com.ixvirio.meter.action.RESUME";

	private static final DBLogger L = DBLogger.getLogger(DataboosterService.class.getSimpleName());
	private static final long FOREGROUND_COLLECTING_INTERVAL_MS = 15000; // 15 seconds
	private static final long BACKGROUND_COLLECTING_INTERVAL_MS = 10 * 60 * 1000; // 10 minutes

	/**
	 * Each kind of plan notification has its own id, so posting one replaces only an earlier
	 * notification of the same kind.
	 */
	public enum NotificationDataPlan {
		ALMOST_USED(1001),
		ALMOST_EXPIRED(1002),
		END_OF_BILLING_CYCLE(1003);
		private final int id;

		private NotificationDataPlan(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}

	/**
	 * Runs on the executor thread each tick. The plan check finishes before collection is queued.
	 */
	private Runnable collectRunnable = new Runnable() {
		@Override
		public void run() {
			checkDataPlan();
			trafficStatsCollector.enqueueStatsCollecting();
		}
	};

	private ScheduledExecutorService scheduledExecutor;
	private TrafficStatsCollector trafficStatsCollector;
	private NotificationManager notificationManager;
	private DataPlanChecker dataPlanChecker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		L.d("DataboosterService started with Intent Action = " + action);

		if (DataboosterService.ACTION_DUMP_TRAFFIC_STATS.equals(action)) {
			// The extra is read as Serializable. A missing extra or any value that is not a
			// NetworkType becomes null, which is passed to the collector unchanged.
			TrafficStatsCollector.NetworkType networkType = intent
					.getSerializableExtra(DataboosterService.EXTRA_NETWORK_TYPE) instanceof TrafficStatsCollector.NetworkType ?
					(TrafficStatsCollector.NetworkType) intent
							.getSerializableExtra(DataboosterService.EXTRA_NETWORK_TYPE) : null;
			trafficStatsCollector.enqueueStatsCollectingForNetworkType(networkType);
		} else if (DataboosterService.ACTION_APPLICATION_RESUME.equals(action)) {
			startForegroundCollecting();
		} else if (DataboosterService.ACTION_APPLICATION_PAUSE.equals(action)) {
			startBackgroundCollecting();
		}
		// With START_STICKY the system may restart the service with a null intent, which is why
		// the action read above tolerates null. Such a restart matches no branch and keeps the
		// background schedule started in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow drops pending ticks and interrupts a running one.
		scheduledExecutor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Null checks keep objects that already exist. The executor must exist before
	 * startBackgroundCollecting, because that method first shuts down the current executor.
	 */
	private void init() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (trafficStatsCollector == null) {
			trafficStatsCollector = new TrafficStatsCollector(getApplicationContext());
		}
		if (scheduledExecutor == null) {
			scheduledExecutor = Executors.newScheduledThreadPool(1);
		}

		startBackgroundCollecting();
	}

	/**
	 * End of billing cycle takes precedence. While it holds, the almost-used and almost-expired
	 * checks are skipped, and an existing almost-used notification is not cancelled. Synchronized,
	 * since a schedule switch can start the next tick while one is still running.
	 */
	private synchronized void checkDataPlan() {
		if (dataPlanChecker == null) {
			dataPlanChecker = new DataPlanChecker();
		}

		dataPlanChecker = new DataPlanChecker();
		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		// Totals are recalculated before the checker reads them from calc.
		calc.recalculate(getContentResolver(), DataUsageCalculator.CalculationPlan.TOTALS_AND_DATA, -1);
		dataPlanChecker.checkDataPlan(getApplicationContext(), calc);
		Resources r = getResources();
		if (dataPlanChecker.isEndOfBillingCycle()) {
			// Prepare notification
			String title = r.getString(R.string.NotificationDataPlanCycleEnd);
			// The end-of-cycle text reports the total WiFi bytes, formatted for humans, as the
			// amount saved.
			String descr = String.format(r.getString(R.string.NotificationDataPlanSaved),
					DataFormatter.getHumanReadableTrafficUsage(calc.getTotalWifiBytes()));
			createDataPlanNotification(NotificationDataPlan.END_OF_BILLING_CYCLE, title, descr, calc);
			PreferencesResolver.putBoolean(getContentResolver(), Constants.PREF_DATA_PLAN_END_NOTIFIED, true);
		} else {
			if (dataPlanChecker.isMostDataUsed()) {
				// Prepare notification
				String title = getResources().getString(R.string.NotificationDataPlanTitle);
				String descr;
				// Zero or negative bytes left gets the fixed used-up text. Otherwise the template
				// is picked by plan type, pay-as-you-go or monthly, and filled with the formatted
				// bytes left.
				if (dataPlanChecker.getBytesLeft() <= 0) {
					descr = r.getString(R.string.NotificationDataPlanUsed);
				} else {
					descr = String.format(
							dataPlanChecker.getDataPlanType().equals(Constants.DATA_PLAN_TYPE_AS_YOU_GO) ? r
									.getString(R.string.NotificationDataPlanPAYGAlmostUsedTmpl) : r
									.getString(R.string.NotificationDataPlanMonthlyAlmostUsedTmpl),

							DataFormatter.getHumanReadableTrafficUsage(dataPlanChecker.getBytesLeft()));
				}
				createDataPlanNotification(NotificationDataPlan.ALMOST_USED, title, descr, calc);
				// Stores the time of the almost-used notification in epoch milliseconds.
				PreferencesResolver.putLong(getContentResolver(),
						Constants.PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT, System.currentTimeMillis());
			} else {
				// Only the almost-used notification is cancelled here. An almost-expired
				// notification stays.
				cancelDataPlanNotification();
			}
			// This check is independent of the almost-used branch, so both notifications can be
			// posted in the same tick.
			if (dataPlanChecker.isDataAlmostExpired()) {
				String title = r.getString(R.string.NotificationDataPlanTitle);
				String descr = String.format(r.getString(R.string.NotificationDataPlanAlmostExpiredTmpl),
						DataPlanChecker.DATA_PLAN_ALMOST_EXPIRED_DAYS);
				createDataPlanNotification(NotificationDataPlan.ALMOST_EXPIRED, title, descr, calc);
				PreferencesResolver.putBoolean(getContentResolver(),
						Constants.PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED, true);

			}
		}
	}

	private void createDataPlanNotification(NotificationDataPlan notificationId, String title, String descr,
			DataUsageCalculator calc) {
		Intent notificationIntent = new Intent();
		// Request code 0 with FLAG_UPDATE_CURRENT makes every plan notification share one
		// PendingIntent, which is refreshed on each post.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = NotificationUtil.createNotification(this, contentIntent, title, descr,
				R.drawable.status_alert);
		// Assigning the flags, not OR-ing them in, leaves FLAG_AUTO_CANCEL as the only flag, so a
		// tap dismisses the notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notificationId.id(), n);
	}

	private void cancelDataPlanNotification() {
		// Guards against a call before init has set the manager.
		if (notificationManager != null) {
			notificationManager.cancel(NotificationDataPlan.ALMOST_USED.id());
		}
	}

	/**
	 * Replaces the whole executor rather than rescheduling on it, so the background schedule
	 * cannot keep running alongside this one.
	 */
	private void startForegroundCollecting() {
		scheduledExecutor.shutdownNow();
		scheduledExecutor = Executors.newScheduledThreadPool(1);
		scheduledExecutor.scheduleAtFixedRate(collectRunnable, 0, FOREGROUND_COLLECTING_INTERVAL_MS,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Same replacement as foreground mode with the 10-minute rate. The first tick runs
	 * immediately.
	 */
	private void startBackgroundCollecting() {
		scheduledExecutor.shutdownNow();
		scheduledExecutor = Executors.newScheduledThreadPool(1);
		scheduledExecutor.scheduleAtFixedRate(collectRunnable, 0, BACKGROUND_COLLECTING_INTERVAL_MS,
				TimeUnit.MILLISECONDS);
	}
}
