/*
 * Asks for the billing cycle length as a day number and hands the confirmed value to
 * SetDataPlanActivity.setResetDay. A monthly cycle picks a reset day of the month in 1 to 31;
 * otherwise it picks a count of days in 1 to 365. The chainable setters change the mode, the
 * default or the current value. They write to the title and picker, so they need onCreate to have
 * run first.
 */
package com.ixvirio.meter.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvirio.meter.R;
import com.ixvirio.meter.ui.activities.SetDataPlanActivity;
import com.ixvirio.meter.ui.views.NumberPicker;

public class DataPlanBillingCycleDialog extends Dialog {

    private SetDataPlanActivity activity;
    private TextView title;
    private NumberPicker resetDayPicker;
    private int firstBillingDay;
    private boolean isMonthlyBillingCycle;
    private int defaultResetDay;
    /**
     * Last confirmed or injected day; 0 means none, so the default applies. Cancel leaves it
     * unchanged.
     */
    private int resetDayValue;

    public DataPlanBillingCycleDialog(SetDataPlanActivity activity, boolean isMonthlyBillingCycle) {
        super(activity);
        this.activity = activity;
        this.isMonthlyBillingCycle = isMonthlyBillingCycle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_plan_billing_cycle);

        title = (TextView)findViewById(R.id.dlg_billing_cycle_title);
        resetDayPicker = (NumberPicker)findViewById(R.id.data_plan_day);
        findViewById(R.id.dlg_billing_cycle_ok).setOnClickListener(okClickListener);
        findViewById(R.id.dlg_billing_cycle_cancel).setOnClickListener(cancelClickListener);

        // Runs after the views are looked up, because both init paths write to title and the
        // picker.
        reinitBillingCycleDependentViews();
    }

    private void reinitBillingCycleDependentViews() {
        if (isMonthlyBillingCycle) {
            initMonthlyBillingCycle();
        } else {
            initPaygBillingCycle();
        }
    }

    private void initMonthlyBillingCycle() {
        title.setText(R.string.DataPlanResetDate);
        resetDayPicker.setRange(1, 31);

        // Priority is the confirmed value, then the default. A missing or out-of-range value such
        // as 0 or 40 becomes day 1.
        int newFirstBillingDay = (resetDayValue > 0 ? resetDayValue : defaultResetDay);
        if (newFirstBillingDay < 1 || newFirstBillingDay > 31) {
            // set default value in case of wrong number
            newFirstBillingDay = 1;
        }
        firstBillingDay = newFirstBillingDay;

        resetDayPicker.setCurrent(firstBillingDay);
    }

    private void initPaygBillingCycle() {
        title.setText(R.string.DataPlanExpirationDays);
        resetDayPicker.setRange(1, 365);

        // Uses the same priority as the monthly path, but with no range check here and 30 days as
        // the last fallback.
        if (resetDayValue > 0) {
            resetDayPicker.setCurrent(resetDayValue);
        } else if (defaultResetDay > 0){
            resetDayPicker.setCurrent(defaultResetDay);
        } else {
            resetDayPicker.setCurrent(30);
        }
    }

    public DataPlanBillingCycleDialog setIsMonthlyBillingCycle(boolean val) {
        isMonthlyBillingCycle = val;
        reinitBillingCycleDependentViews();
        return this;
    }

    /**
     * The default applies only while resetDayValue is 0 or less; a confirmed value takes
     * precedence.
     */
    public DataPlanBillingCycleDialog setDefaultResetDay(int defaultReset) {
        defaultResetDay = defaultReset;
        reinitBillingCycleDependentViews();
        return this;
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirmed value is stored before dismissing, so reopening the dialog or
            // switching the mode starts from it.
            resetDayPicker.validate();
            resetDayValue = resetDayPicker.getCurrent();
            activity.setResetDay(resetDayValue);
            hideKeyboard(v.getContext());
            dismiss();
        }
    };

    private void hideKeyboard(Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(resetDayPicker.getWindowToken(), 0); // hide keyboard
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(v.getContext());
            dismiss();
        }
    };

    /**
     * Unlike the other setters, this one touches only the picker, not the title or range.
     */
    public DataPlanBillingCycleDialog setResetDayValue(int newResetDay) {
        resetDayValue = newResetDay;
        // The fallbacks 1 and 30 match the init methods, which also start from this value.
        resetDayPicker.setCurrent(newResetDay > 0 ? newResetDay : (isMonthlyBillingCycle ? 1 : 30));
        return this;
    }

}
