package com.ixvirio.meter.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.models.DataFormatter;
import com.ixvirio.meter.controller.models.DataUsageCalculator;
import com.ixvirio.meter.ui.dialogs.DataPlanBillingCycleDialog;
import com.ixvirio.meter.ui.dialogs.DataPlanUsedDialog;

/**
 * Sets the data plan: monthly or pay as you go, its amount, the billing day or length in days and
 * the amount already used, stored under the keys DataUsageCalculator and DataPlanChecker read.
 */
public class SetDataPlanActivity extends Activity {

	private RadioButton monthly;
	private EditText amount;
	private RadioButton unitsGb;
	private Button billingCycle;
	private Button used;

	/** Billing day of the month (monthly) or plan length in days (pay as you go). */
	private int resetDay = 1;

	/** Bytes already used in this plan period, -1 when none was given. */
	private long usedBytes = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_data_plan);
		monthly = (RadioButton) findViewById(R.id.data_plan_monthly);
		amount = (EditText) findViewById(R.id.data_plan_amount);
		unitsGb = (RadioButton) findViewById(R.id.data_plan_units_gb);
		billingCycle = (Button) findViewById(R.id.data_plan_billing_cycle);
		used = (Button) findViewById(R.id.data_plan_used);

		((RadioGroup) findViewById(R.id.data_plan_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A billing day is no plan length, so each type starts from its dialog's default.
				setResetDay(monthly.isChecked() ? 1 : 30);
			}
		});
		billingCycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataPlanBillingCycleDialog dialog = new DataPlanBillingCycleDialog(SetDataPlanActivity.this, monthly.isChecked());
				// The dialog's setters need its views, which show() creates.
				dialog.show();
				dialog.setResetDayValue(resetDay);
			}
		});
		used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataPlanUsedDialog dialog = new DataPlanUsedDialog(SetDataPlanActivity.this);
				dialog.show();
				dialog.setUsedBytes(usedBytes);
			}
		});
		findViewById(R.id.data_plan_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDataPlan();
				finish();
			}
		});
		setResetDay(resetDay);
		setUsedBytes(usedBytes);
	}

	public void setResetDay(int resetDay) {
		this.resetDay = resetDay;
		billingCycle.setText(getString(monthly.isChecked() ? R.string.DataPlanResetDate : R.string.DataPlanExpirationDays) + ": "
				+ resetDay);
	}

	public void setUsedBytes(long usedBytes) {
		this.usedBytes = usedBytes;
		used.setText(getString(R.string.DataPlanUsed)
				+ (usedBytes >= 0 ? ": " + DataFormatter.getHumanReadableTrafficUsage(usedBytes) : ""));
	}

	/**
	 * The amount in bytes, or -1 for empty or unparsable text, which both readers take as no plan.
	 */
	private long getDataAmountBytes() {
		try {
			return (long) (Double.parseDouble(amount.getText().toString().trim()) * (unitsGb.isChecked() ? 1073741824L : 1048576L));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void saveDataPlan() {
		ContentResolver cr = getContentResolver();
		boolean isMonthly = monthly.isChecked();
		PreferencesResolver.putString(cr, Constants.PREF_DATA_PLAN_TYPE,
				isMonthly ? Constants.DATA_PLAN_TYPE_MONTHLY : Constants.DATA_PLAN_TYPE_AS_YOU_GO);
		PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_DATA_AMOUNT_BYTES, getDataAmountBytes());
		PreferencesResolver.putInt(cr, Constants.PREF_DATA_PLAN_RESET_DAY, resetDay);
		if (isMonthly) {
			PreferencesResolver.putInt(cr, Constants.PREF_DATA_PLAN_FIRST_DAY, resetDay);
		} else {
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_START_DATE, System.currentTimeMillis());
		}

		// Gives the new plan's end date; for pay as you go the unadjusted totals are the all-time
		// ones, which become the start dumps.
		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		calc.recalculate(cr, DataUsageCalculator.CalculationPlan.TOTALS_AND_DATA, -1);
		if (!isMonthly) {
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_STATS_DUMP_MOBILE, calc.getOriginalTotalMobileBytes());
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_STATS_DUMP_WIFI, calc.getOriginalWifiBytes());
		}

		if (usedBytes >= 0) {
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED, usedBytes);
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED_SET_AT, System.currentTimeMillis());
			// The end date is the last day's midnight, so the amount counts until that day is over.
			PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_ALREADY_USED_EXPIRES_AT,
					calc.getDataPlanEndDateTimestamp() + DataUsageCalculator.MILLIST_IN_DAY - 1);
		} else {
			PreferencesResolver.remove(cr, Constants.PREF_DATA_PLAN_ALREADY_USED);
		}

		PreferencesResolver.remove(cr, new String[] { Constants.PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT,
				Constants.PREF_DATA_PLAN_END_NOTIFIED, Constants.PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED });
	}
}
