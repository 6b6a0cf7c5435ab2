package com.ixvirio.meter.controller.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.DBLogger;
import com.ixvirio.meter.controller.Period;
import com.ixvirio.meter.controller.db.MobileTrafficTable;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.db.TrafficTable;
import com.ixvirio.meter.controller.db.WifiTrafficTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This singleton calculates all data info : 
 *   - traffic statistics since installation
 *   - traffic statistics filtered by period
 *   - collection of applications statistic for each connection type (mobile and wifi) since installation
 *   - collection of applications statistic for each connection type filtered by period
 *   - data plan info : start time and end date of current data plan
 *    
 *  Call recalculate() to start different calculations. 
 *  
 */
public final class DataUsageCalculator {

	public enum CalculationPlan {
		TOTALS_AND_DATA, TOTALS_AND_APPS_WIFI, TOTALS_AND_APPS_MOBILE, TOTALS, TOTALS_AND_BOTH_INTERFACES;
	}
	
	/**
	 * Fields are written inside the synchronized recalculate(). The getters other than the cursor
	 * getters read them without the lock.
	 */
	private static final DBLogger L = DBLogger.getLogger(DataUsageCalculator.class.getSimpleName());
	private static DataUsageCalculator instance;
	
	/**
	 * 24 * 60 * 60 * 1000. Subtracting whole days from a local midnight does not allow for
	 * daylight-saving shifts.
	 */
	public static final long MILLIST_IN_DAY = 86400000;

	private long totalMobileBytes;
	private long totalWifiBytes;
	
	private long originalTotalWifiBytes;
	private long originalTotalMobileBytes;

	private Cursor appsWifiStatsCursor;
	private Cursor appsMobileStatsCursor;

	private boolean isDataPlanSet;

	private boolean hasWifiExceededDataPlan;
	private long dataPlanBytes;

	private int dataPlanPassedDays;
	private long dataPlanStartDateTimestamp;
	private long dataPlanEndDatTimestamp;

	private int firstDay;
	private int resetDay;
	
	private long alreadyUsedMobileBytes;

	public static DataUsageCalculator getInstance() {
		if (instance == null) {
			synchronized (DataUsageCalculator.class) {
				if (instance == null) {
					instance = new DataUsageCalculator();
				}
			}
		}

		return instance;
	}

	private DataUsageCalculator() {
	}

	/**
	 * For the apps plans, both the mobile and Wi-Fi cursors are rebuilt whichever interface was
	 * asked for, and then the totals follow.
	 */
	public synchronized void recalculate(ContentResolver cr,
			CalculationPlan calculationPlan, int statsPeriodDays) {
		switch (calculationPlan) {
		case TOTALS_AND_BOTH_INTERFACES:
		case TOTALS:
			recalculateTotals(cr, statsPeriodDays);
			break;
		case TOTALS_AND_APPS_MOBILE:
		case TOTALS_AND_APPS_WIFI:
			recalculateAppsStats(cr, statsPeriodDays);
			recalculateTotals(cr, statsPeriodDays);
			break;
		case TOTALS_AND_DATA:
			recalculateDataPlanAndCorrespondingTotals(cr);
			break;
		default:
			L.e("Unknown calculation plan in recalculate() : "+ calculationPlan.name());
		}
	}

	private void recalculateTotals(ContentResolver cr, int statsPeriodDays) {
		// With statsPeriodDays = 7 the window starts at today's midnight minus 6 days. The int
		// factor is widened to long by MILLIST_IN_DAY, so it cannot overflow.
		long currentDate = getCurrentStatsDate();
		//if statsPeriodDays is 1 then statsCollectionStartDate = currentDate
		long statsCollectionStartDate = currentDate
				- (statsPeriodDays -1) * MILLIST_IN_DAY;
		
		//get wifi bytes
		totalWifiBytes = getTotal(cr, new WifiTrafficTable(),
				statsCollectionStartDate, statsPeriodDays);
		//get mobile bytes
		totalMobileBytes = getTotal(cr, new MobileTrafficTable(),
				statsCollectionStartDate, statsPeriodDays);
		
		// Reset first: recalculateAlreadyUsedMobile only assigns when its conditions hold, so
		// otherwise a value from an earlier run would remain.
		alreadyUsedMobileBytes = 0;
		recalculateAlreadyUsedMobile(cr, statsCollectionStartDate, statsPeriodDays);
		
		// The originals keep the unadjusted totals. The pay-as-you-go branch later subtracts the
		// start dumps from them.
		originalTotalMobileBytes = totalMobileBytes;
		originalTotalWifiBytes = totalWifiBytes;
	}

	private void recalculateAppsStats(ContentResolver cr,
			int statsPeriodDays) {
		long currentDate = getCurrentStatsDate();
		//if statsPeriodDays is 1 then statsCollectionStartDate = currentDate
		long statsCollectionStartDate = currentDate - (statsPeriodDays -1) * MILLIST_IN_DAY;

		// The previous cursors are closed before being replaced, so any cursor already handed out
		// by a getter is closed here.
		PreferencesResolver.closeCursorSafely(appsMobileStatsCursor);
		PreferencesResolver.closeCursorSafely(appsWifiStatsCursor);
		
		appsMobileStatsCursor = getCurrentAppsStats(cr,
				new MobileTrafficTable(), statsCollectionStartDate,
				statsPeriodDays);

		appsWifiStatsCursor = getCurrentAppsStats(cr,
				new WifiTrafficTable(), statsCollectionStartDate,
				statsPeriodDays);
	}

	private void recalculateAlreadyUsedMobile(ContentResolver cr,
			long statsCollectionStartDate, int statsPeriodDays) {
		// The stored already-used amount counts only until its expiry time. For a positive period
		// it also requires that the window began at or before the time it was set, which is never
		// true while that key is at its -1 default.
		long alreadyUsed = PreferencesResolver.getLong(cr,
				Constants.PREF_DATA_PLAN_ALREADY_USED,
				-1);
		if (alreadyUsed >= 0) {
			long alreadyUsedExpires = PreferencesResolver
					.getLong(
							cr,
							Constants.PREF_DATA_PLAN_ALREADY_USED_EXPIRES_AT, -1);
			if (alreadyUsedExpires >= System.currentTimeMillis()) {
				if (statsPeriodDays <= 0) {
					alreadyUsedMobileBytes = alreadyUsed;
				} else if (statsPeriodDays > 0
						&& statsCollectionStartDate <= PreferencesResolver.getLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED_SET_AT, -1)) {

					alreadyUsedMobileBytes = alreadyUsed;
				}
			}
		}
	}

	/**
	 * Reads only the "total" column of the first row. A null or empty cursor, or a missing column,
	 * gives 0. The cursor is closed on every path.
	 */
	private long getTotal(ContentResolver cr, TrafficTable trafficTable, long statsCollectionStartDate, int statsPeriodDays) {
		long dataSum = 0;
		Cursor cursor = null;
		/*
		 * the all-time period queries the overall total,
		 * any other period queries the total after the start date
		 */
		try {
			if (statsPeriodDays == Period.ALL.daysCount()) {
				cursor = cr.query(Uri.withAppendedPath(
						trafficTable.getContentUri(),
						TrafficTable.TOTAL_URI_SUFFIX), null,
						null, null, null);
			} else {
				cursor = cr.query(Uri.withAppendedPath(trafficTable
						.getContentUri(),
						TrafficTable.TOTAL_AFTER_DATE_SUFFIX),
						null, 
						null,
						new String[] { String.valueOf(statsCollectionStartDate) }, 
						null);
			}
			
			// if cursor is NULL or contains 0 elements return 0, else : first element (of 1) is returned
			if (cursor == null || cursor.getCount() == 0) {
				return 0L;
			}
			
			cursor.moveToFirst();
			int totalColumnIndex = cursor
					.getColumnIndex(TrafficTable.TOTAL);
			if (totalColumnIndex != -1) {
				dataSum = cursor.getLong(totalColumnIndex);
			}
		} finally {
			PreferencesResolver.closeCursorSafely(cursor);
		}
		return dataSum;
	}

	/**
	 * The cursor is returned open and may be null. Closing it is left to recalculateAppsStats on
	 * the next rebuild.
	 */
	private Cursor getCurrentAppsStats(ContentResolver cr, TrafficTable table, long statsCollectionStartDate, int statsPeriodDays) {
		Cursor cursor = null;
		/*
		 * the all-time period queries the overall application totals,
		 * any other period queries the application totals after the start date
		 */
		if (statsPeriodDays == Period.ALL.daysCount()) {
			cursor = cr.query(Uri.withAppendedPath(
							table.getContentUri(), 
							TrafficTable.APPLICATION_TOTAL_URI_SUFFIX), 
							new String[] {
									TrafficTable.COLUMN_BYTES,
									TrafficTable.APPLICATION_TOTAL },
							null, 
							null, 
							null);
		} else {
			cursor = cr.query(
					Uri.withAppendedPath(table.getContentUri(),
							TrafficTable.APPLICATION_TOTAL_AFTER_DATE_SUFFIX), 
							new String[] {
									TrafficTable.COLUMN_BYTES,
									TrafficTable.APPLICATION_TOTAL },
									null, 
									new String[] { String.valueOf(statsCollectionStartDate)}, 
									null);
		}
		return cursor;
	}

	private void recalculateDataPlanAndCorrespondingTotals(
			ContentResolver cr) {
		// read data plan data bytes
		dataPlanBytes = PreferencesResolver.getLong(cr,
				Constants.PREF_DATA_PLAN_DATA_AMOUNT_BYTES,
				-1);
		// Only a positive amount counts as a plan here, while DataPlanChecker also accepts zero.
		isDataPlanSet = dataPlanBytes > 0;

		// read parameterized reset and first day
		resetDay = PreferencesResolver.getInt(cr,
				Constants.PREF_DATA_PLAN_RESET_DAY,
				-1);
		// If no first day is stored, the reset day is used in its place.
		firstDay = PreferencesResolver.getInt(cr,
				Constants.PREF_DATA_PLAN_FIRST_DAY, resetDay);

		if (isDataPlanSet && (resetDay != -1 || firstDay != -1)) {
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTimeInMillis(System.currentTimeMillis());
			if (PreferencesResolver.getString(cr,
					Constants.PREF_DATA_PLAN_TYPE, "").equals(Constants.DATA_PLAN_TYPE_MONTHLY)) {
				initMonthlyDataPlanDates(todayCalendar);
				// Monthly totals cover the days elapsed in the current cycle.
				recalculateTotals(cr, dataPlanPassedDays);
			} else if (PreferencesResolver.getString(cr,
					Constants.PREF_DATA_PLAN_TYPE, "")
					.equals(Constants.DATA_PLAN_TYPE_AS_YOU_GO)) {
				initPayAsYouGoDataPlanDates(cr, todayCalendar);
				recalculateTotals(cr, Period.ALL.daysCount());

				// check if pay-as-you-go data plan has expired
				// The plan is treated as expired one full day after its end timestamp.
				// resetDefaults then clears the dates, but the all-time totals stay.
				if (todayCalendar.getTimeInMillis() > dataPlanEndDatTimestamp + MILLIST_IN_DAY) {
					resetDefaults();
				} else {
					long startDumpMobile = PreferencesResolver.getLong(cr,
							Constants.PREF_DATA_PLAN_STATS_DUMP_MOBILE, 0);
					long startDumpWifi = PreferencesResolver.getLong(cr,
							Constants.PREF_DATA_PLAN_STATS_DUMP_WIFI, 0);
					// count usage from the start of the current data plan
					totalWifiBytes = originalTotalWifiBytes - startDumpWifi;
					// If the dumps exceed the originals, these go negative. getTotalWifiBytes
					// clamps to zero, but getTotalMobileBytes does not.
					totalMobileBytes = originalTotalMobileBytes - startDumpMobile;
				}
			} else {
				resetDefaults();
				recalculateTotals(cr, Period.ALL.daysCount());
			}
			// After resetDefaults, isDataPlanSet is false, so this is false as well.
			hasWifiExceededDataPlan = isDataPlanSet && totalWifiBytes > dataPlanBytes;
		} else {
			resetDefaults();
			recalculateTotals(cr, Period.ALL.daysCount());
		}
	}
	
	/**
	 * dataPlanBytes and the byte totals are left unchanged.
	 */
	private void resetDefaults() {
		dataPlanPassedDays = 0;
		dataPlanStartDateTimestamp = 0;
		dataPlanEndDatTimestamp = 0;
		hasWifiExceededDataPlan = false;
		isDataPlanSet = false;
		resetDay = 0;
		firstDay = 0;
	}

	/*
	 * if first day is later in month than today then the data plan started in the previous month
	 */
	private void initMonthlyDataPlanDates(Calendar todayCalendar) {
		int dayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH);
		int month = todayCalendar.get(Calendar.MONTH);
		int year = todayCalendar.get(Calendar.YEAR);
		if (firstDay > dayOfMonth) {
			int prevMonth = month == 0 ? 11 : month - 1;
			int prevYear = month == 0 ? year - 1 : year;

			dataPlanStartDateTimestamp = getAppropriateDate(firstDay, prevMonth, prevYear, null);
			dataPlanEndDatTimestamp = getAppropriateDate(firstDay - 1, month, year, null);
		} else {
			int nextMonth = month == 11 ? 0 : month + 1;
			int nextYear = month == 11 ? year + 1 : year;

			dataPlanStartDateTimestamp = getAppropriateDate(firstDay, month, year, null);
			dataPlanEndDatTimestamp = getAppropriateDate(firstDay - 1, nextMonth, nextYear, null);
		}

		// This measures from the current time, not from midnight. At 14:00 on 10 March with a
		// start of 1 March, 9.58 days rounds up to 10, and recalculateTotals(10) starts the window
		// on 1 March.
		dataPlanPassedDays = (int) Math.ceil((todayCalendar.getTimeInMillis() - dataPlanStartDateTimestamp)
				* 1.0 / MILLIST_IN_DAY);
	}
	
	
	/**
	 * resetDay is used here as the plan length in days. A start of 5 Jan with resetDay 30 ends on
	 * 3 Feb.
	 */
	private void initPayAsYouGoDataPlanDates(ContentResolver cr, Calendar todayCalendar) {
		long dataPlanStartDate = PreferencesResolver.getLong(cr, Constants.PREF_DATA_PLAN_START_DATE, -1);
		// If no start date is stored, the dates are cleared, and the caller still recomputes
		// all-time totals.
		if (dataPlanStartDate <= 0) {
			resetDefaults();
		} else {
			Calendar dataPlanStartDateCalendar = Calendar.getInstance();
			dataPlanStartDateCalendar.setTimeInMillis(dataPlanStartDate);
			dataPlanStartDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
			dataPlanStartDateCalendar.set(Calendar.MINUTE, 0);
			dataPlanStartDateCalendar.set(Calendar.SECOND, 0);
			dataPlanStartDateCalendar.set(Calendar.MILLISECOND, 0);
			dataPlanStartDateTimestamp = dataPlanStartDateCalendar.getTimeInMillis();
			dataPlanStartDateCalendar.add(Calendar.DAY_OF_YEAR, resetDay - 1);
			dataPlanEndDatTimestamp = dataPlanStartDateCalendar.getTimeInMillis();

			dataPlanPassedDays = (int) Math.ceil((todayCalendar.getTimeInMillis() - dataPlanStartDateTimestamp)
					* 1.0 / MILLIST_IN_DAY);
		}
	}

	/**
	 * Returns 12:00am timestamp on appropriate day of month.
	 * If appropriate day does not exist (reset or first day is invalid) in
	 * month, decreases day until appropriate day exists
	 * 
	 * @param dayOfMonth
	 *            desired day of the month
	 * @param month
	 *            month
	 * @param year
	 *            year
	 * @param sdf
	 *            SimpleDateFormat for parsing and finding day value
	 * @return 12.00am timestamp of event
	 */
	public static long getAppropriateDate(int dayOfMonth, int month, int year,
			SimpleDateFormat sdf) {
		long timeInMillis;
		// Days up to 28 exist in every month, so no check is needed. Above that, a strict parse
		// rejects dates such as 2023-2-30 and retries one day lower, reusing the same formatter.
		if (dayOfMonth <= 28) {
			timeInMillis = getTimeInMillisForDay(dayOfMonth, month, year);
		} else {
			if (sdf == null) {
				sdf = new SimpleDateFormat("yyyy-M-dd");
				sdf.setLenient(false);
			}
			String date = year + "-" + (month + 1) + "-" + dayOfMonth;

			try {
				sdf.parse(date);
				timeInMillis = getTimeInMillisForDay(dayOfMonth, month, year);
			} catch (ParseException e) {
				timeInMillis = getAppropriateDate(dayOfMonth - 1, month, year, sdf);
			}
		}
		return timeInMillis;
	}

	/**
	 * Fields are set on a Calendar for the current time, which is lenient by default, so day 0
	 * becomes the last day of the previous month.
	 */
	private static long getTimeInMillisForDay(int dayOfMonth, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	private long getCurrentStatsDate() {
		// current date and correspondent TS
		Calendar c = Calendar.getInstance();
		// Today's local midnight is the anchor for every stats window.
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	
	public long getTotalWifiBytes() {
		return totalWifiBytes > 0 ? totalWifiBytes : 0;
	}
	
	public long getTotalMobileBytes() {
		// The already-used amount is added without clamping, unlike the Wi-Fi getter.
		return totalMobileBytes + alreadyUsedMobileBytes;
	}

	/**
	 * Mobile traffic without the already-used amount, floored at zero.
	 */
	public long getTotalMobileBytesClear() {
		return totalMobileBytes > 0 ? totalMobileBytes : 0;
	}

	public long getOriginalWifiBytes() {
		return originalTotalWifiBytes;
	}

	public long getOriginalTotalMobileBytes() {
		return originalTotalMobileBytes;
	}

	public int getSavingPercentage() {
		int result = 0;
		long total = getTotalWifiBytes() + getTotalMobileBytes();
		// A zero total becomes 1 to avoid division by zero, so the result is 0%. Wi-Fi 300 and
		// mobile 100 give 75, and the division truncates.
		if (total <= 0)
			total = 1;
		result = (int) (getTotalWifiBytes() * 100 / total);
		return result;
	}

	public boolean isDataPlanSet() {
		return isDataPlanSet;
	}
	public boolean hasWifiExceededDataPlan() {
		return hasWifiExceededDataPlan;
	}
	public long getDataPlanBytes() {
		return dataPlanBytes;
	}
	public long getDataPlanStartDateTimestamp() {
		return dataPlanStartDateTimestamp;
	}
	public long getDataPlanEndDateTimestamp() {
		return dataPlanEndDatTimestamp;
	}
	public boolean isBillingDayValid() {
		return resetDay > 0 || firstDay > 0;
	}
	public int getDataPlanPassedDays() {
		return dataPlanPassedDays;
	}

	/**
	 * If the cursor is missing or closed, both cursors are rebuilt for the given period, under the
	 * same lock as recalculate().
	 */
	public synchronized Cursor getAppsMobileStatsCursor(ContentResolver cr, int period) {
		if (appsMobileStatsCursor == null || appsMobileStatsCursor.isClosed()) {
			recalculateAppsStats(cr, period);
		}
		return appsMobileStatsCursor;
	}

	public synchronized Cursor getAppsWifiStatsCursor(ContentResolver cr, int period) {
		if (appsWifiStatsCursor == null || appsWifiStatsCursor.isClosed()) {
			recalculateAppsStats(cr, period);
		}
		return appsWifiStatsCursor;
	}
	
	public boolean isDataPlanOverridedByAnyInterface() {
		return hasWifiExceededDataPlan || (isDataPlanSet && getTotalMobileBytes() > getDataPlanBytes());
	}
	
}
