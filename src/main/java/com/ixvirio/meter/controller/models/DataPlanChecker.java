/*
 * Derives notification flags for the data plan from stored preferences and the totals a
 * DataUsageCalculator has already computed. checkDataPlan resets the flags first. Only when a data
 * amount is stored does it then record the plan type and remaining bytes and run the end-of-cycle
 * check. The almost-used and almost-expired checks run only if the end-of-cycle flag stayed false.
 * The work happens under this instance's lock, while the getters read the results without it.
 */
package com.ixvirio.meter.controller.models;

import android.content.ContentResolver;
import android.content.Context;

import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.db.PreferencesResolver;

public class DataPlanChecker {
	private boolean isMostDataUsed;
	private boolean isDataAlmostExpired;
	private boolean isEndOfBillingCycle;
	private long bytesLeft;
	private String dataPlanType;
	
	public static final int DATA_PLAN_ALMOST_EXPIRED_DAYS = 1;
	
	public void checkDataPlan(Context context, DataUsageCalculator calc) {
		ContentResolver cr = context.getContentResolver();
		synchronized (this) {
			clear();
			
			long dataplanDataAmountBytes = PreferencesResolver.getLong(cr,
					Constants.PREF_DATA_PLAN_DATA_AMOUNT_BYTES, -1);		
			if (dataplanDataAmountBytes >= 0) {
				dataPlanType = PreferencesResolver.getString(
						cr, Constants.PREF_DATA_PLAN_TYPE,
						Constants.DATA_PLAN_TYPE_MONTHLY);

				// This can go negative once usage exceeds the plan; only the guarded branch of
				// checkForAlmostUsedData clamps it to 0.
				bytesLeft = calc.getDataPlanBytes() - calc.getTotalMobileBytes();
				checkForEndOfBillingCycle(cr, calc);
				if (!isEndOfBillingCycle) {
					checkForAlmostUsedData(cr, calc);
					checkForOneDayLeft(cr, calc);
				}
			}
		}
	}

	private void checkForEndOfBillingCycle(ContentResolver cr, DataUsageCalculator calc) {
		// 21 hours after the data plan end date
		long END_NOTIFICATION_DELAY_IN_MILLISECONDS = 75600000L;
		
		if (!PreferencesResolver.getBoolean(cr, Constants.PREF_DATA_PLAN_END_NOTIFIED)) {
			// The flag is set only for monthly plans not yet marked end-notified, once 21 hours
			// have passed after the end timestamp. More than 5% of the plan must also remain: with
			// a 1,000,000-byte plan, 60,000 bytes left sets it, but 50,000 does not.
			if (calc.getDataPlanEndDateTimestamp() + 
					END_NOTIFICATION_DELAY_IN_MILLISECONDS <= System.currentTimeMillis()
					&& Constants.DATA_PLAN_TYPE_MONTHLY.equals(dataPlanType)) {

				if (bytesLeft > calc.getDataPlanBytes() * 0.05f) {
					isEndOfBillingCycle = true;
				}
			}
		}
	}

	private void checkForAlmostUsedData(ContentResolver cr, DataUsageCalculator calc) {
		// Runs only when the stored almost-used time, -1 if absent, is earlier than the current
		// plan start.
		if (PreferencesResolver.getLong(cr,
				Constants.PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT, -1) < calc
				.getDataPlanStartDateTimestamp()) {
			if (bytesLeft < 0) {
				bytesLeft = 0;
			}
			
			// At or below 5% remaining, for example 50,000 of 1,000,000 bytes or any overuse
			// clamped to 0, the flag is set.
			if (bytesLeft <= calc.getDataPlanBytes() * 0.05f) {
				isMostDataUsed = true;
			}
		}
	}

	private void checkForOneDayLeft(ContentResolver cr, DataUsageCalculator calc) {
		// Applies only to pay-as-you-go plans not yet marked almost-expired notified; with one day
		// the threshold is 86,400,000 ms before the end timestamp.
		if (Constants.DATA_PLAN_TYPE_AS_YOU_GO.equals(dataPlanType)
				&& !PreferencesResolver.getBoolean(cr,
						Constants.PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED)) {
			// Flagged once the end date is less than DATA_PLAN_ALMOST_EXPIRED_DAYS away.
			if (calc.getDataPlanEndDateTimestamp() - DATA_PLAN_ALMOST_EXPIRED_DAYS
					* DataUsageCalculator.MILLIST_IN_DAY <= System.currentTimeMillis()) {
				isDataAlmostExpired = true;
			}
		}
	}
	
	/**
	 * dataPlanType is not reset here, so after a call with no stored data amount it keeps its
	 * previous value.
	 */
	private void clear(){
		isMostDataUsed = false;
		isDataAlmostExpired = false;
		isEndOfBillingCycle = false;
		bytesLeft = 0;
	}

	public boolean isMostDataUsed() {
		return isMostDataUsed;
	}

	public boolean isDataAlmostExpired() {
		return isDataAlmostExpired;
	}

	public boolean isEndOfBillingCycle() {
		return isEndOfBillingCycle;
	}

	public long getBytesLeft() {
		return bytesLeft;
	}
	
	public String getDataPlanType(){
		return dataPlanType;
	}
}
