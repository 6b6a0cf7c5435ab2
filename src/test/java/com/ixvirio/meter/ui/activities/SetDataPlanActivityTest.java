/*
 * Tests for SetDataPlanActivity. Each test drives the form (the amount field, the unit and
 * plan-type buttons, the billing-cycle and used-amount dialogs, then save), recalculates the
 * DataUsageCalculator instance, and checks the plan it reads plus the preferences that saving
 * wrote or removed. JUnit makes a new instance for each test, so every test gets a freshly built
 * activity. MB and insert come from DataUsageDetailsActivityTest.
 */
package com.ixvirio.meter.ui.activities;

import static com.ixvirio.meter.ui.activities.DataUsageDetailsActivityTest.MB;
import static com.ixvirio.meter.ui.activities.DataUsageDetailsActivityTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.db.MobileTrafficTable;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.db.WifiTrafficTable;
import com.ixvirio.meter.controller.models.DataUsageCalculator;
import com.ixvirio.meter.ui.dialogs.DataPlanBillingCycleDialog;
import com.ixvirio.meter.ui.views.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SetDataPlanActivityTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final Activity a = Robolectric.buildActivity(SetDataPlanActivity.class).setup().get();

	/**
	 * Only sets the text; no focus change or key event is simulated.
	 */
	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the day into the billing-cycle dialog and the amount into the used dialog. */
	private void useDialogs(String day, String used) {
		a.findViewById(R.id.data_plan_billing_cycle).performClick();
		// The day picker's first child is its editable text field, which receives the typed day.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.data_plan_day)).getChildAt(0)).setText(day);
		d.findViewById(R.id.dlg_billing_cycle_ok).performClick();
		a.findViewById(R.id.data_plan_used).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_used_bytes)).setText(used);
		d.findViewById(R.id.dlg_used_ok).performClick();
		// Save finishes the activity, so the isFinishing check confirms the form was accepted.
		a.findViewById(R.id.data_plan_save).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Midnight today in the default time zone, which is the value plan start timestamps are
	 * compared against.
	 */
	private static Calendar midnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void monthlyPlanWithBillingDayAndUsedAmountIsWhatTheCalculatorReads() {
		// Leftover notification flags from an earlier plan. Saving a new plan must remove all
		// three, as checked at the end.
		PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT, 5L);
		PreferencesResolver.putBoolean(cr, Constants.PREF_DATA_PLAN_END_NOTIFIED, true);
		PreferencesResolver.putBoolean(cr, Constants.PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED, true);
		Calendar start = midnight();
		// Capped at the 28th so the billing day exists in every month.
		start.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), 28));
		type(R.id.data_plan_amount, "1.5");
		// 1.5 in GB units becomes 1.5 × 1024 = 1536 MB.
		a.findViewById(R.id.data_plan_units_gb).performClick();
		// The used amount "100" is read as 100 MB.
		useDialogs(String.valueOf(start.get(Calendar.DAY_OF_MONTH)), "100");

		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		calc.recalculate(cr, DataUsageCalculator.CalculationPlan.TOTALS_AND_DATA, -1);
		assertTrue(calc.isDataPlanSet());
		assertEquals(1536 * MB, calc.getDataPlanBytes());
		// The plan starts at midnight on the billing day.
		assertEquals(start.getTimeInMillis(), calc.getDataPlanStartDateTimestamp());
		// the used amount counts in the plan until its last day is over
		assertEquals(100 * MB, calc.getTotalMobileBytes());
		// The used amount expires at the last millisecond of the end day: the end day's midnight
		// plus a day, less one millisecond.
		assertEquals(calc.getDataPlanEndDateTimestamp() + DataUsageCalculator.MILLIST_IN_DAY - 1,
				PreferencesResolver.getLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED_EXPIRES_AT));
		assertFalse(PreferencesResolver.contains(cr, Constants.PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT));
		assertFalse(PreferencesResolver.contains(cr, Constants.PREF_DATA_PLAN_END_NOTIFIED));
		assertFalse(PreferencesResolver.contains(cr, Constants.PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED));
	}

	@Test
	public void monthlyBillingCycleDialogFollowsItsDefaultAndConfirmedDay() {
		// Builds the dialog directly on the test's activity rather than through the billing-cycle
		// button.
		DataPlanBillingCycleDialog d = new DataPlanBillingCycleDialog((SetDataPlanActivity) a, true);
		d.show();
		NumberPicker day = (NumberPicker) d.findViewById(R.id.data_plan_day);
		// A default reset day moves the picker to that day.
		d.setDefaultResetDay(12);
		assertEquals(12, day.getCurrent());
		// An explicit reset day set before switching to monthly replaces the default on the
		// picker.
		d.setResetDayValue(20).setIsMonthlyBillingCycle(true);
		assertEquals(20, day.getCurrent());
	}

	@Test
	public void payAsYouGoCountsFromTheStartDumpsAndAnEmptyUsedAmountStoresNone() {
		long now = System.currentTimeMillis();
		// Rows dated just before the save. They are left out of the totals below, so a
		// pay-as-you-go plan counts only traffic recorded after saving, even though its start date
		// is this midnight.
		insert(new MobileTrafficTable(), 10077, 5 * MB, now - 1000);
		insert(new WifiTrafficTable(), 10077, 7 * MB, now - 1000);
		PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED, MB); // from an earlier plan
		a.findViewById(R.id.data_plan_payg).performClick();
		type(R.id.data_plan_amount, "500");
		// a length above 365 days is clamped
		useDialogs("400", "");
		// Rows dated after the save are the only ones counted.
		insert(new MobileTrafficTable(), 10077, 2 * MB, now + 1000);
		insert(new WifiTrafficTable(), 10077, 3 * MB, now + 1000);

		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		calc.recalculate(cr, DataUsageCalculator.CalculationPlan.TOTALS_AND_DATA, -1);
		assertTrue(calc.isDataPlanSet());
		assertEquals(500 * MB, calc.getDataPlanBytes());
		assertEquals(2 * MB, calc.getTotalMobileBytes());
		assertEquals(3 * MB, calc.getTotalWifiBytes());
		Calendar start = midnight();
		assertEquals(start.getTimeInMillis(), calc.getDataPlanStartDateTimestamp());
		// A 365-day plan includes its first day, so it ends 364 days after the start.
		start.add(Calendar.DAY_OF_YEAR, 364);
		assertEquals(start.getTimeInMillis(), calc.getDataPlanEndDateTimestamp());
		// An empty used amount removes the value stored by the earlier plan instead of saving
		// zero.
		assertFalse(PreferencesResolver.contains(cr, Constants.PREF_DATA_PLAN_ALREADY_USED));
	}
}
