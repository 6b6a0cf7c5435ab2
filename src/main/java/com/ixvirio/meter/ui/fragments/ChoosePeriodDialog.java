package com.ixvirio.meter.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Period;

/**
 * Dialog for choosing the statistics period.
 * 
 */
public class ChoosePeriodDialog extends DialogFragment {

    /** Reference to parent fragment. */
    private DataUsageDetailsFragment mParentFrag;

    /** Basic constructor. */
    public ChoosePeriodDialog() {
        // The framework re-creates fragments through this no-argument constructor, which leaves
        // mParentFrag unset until onCreateDialog.
        super();
    }

    /** Basic constructor. */
    public ChoosePeriodDialog(DataUsageDetailsFragment f) {
        super();
        mParentFrag = f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A re-created dialog finds its parent again: it is shown in that fragment's child manager.
        if (mParentFrag == null) {
            mParentFrag = (DataUsageDetailsFragment) getParentFragment();
        }
        // Use the Builder class for convenient dialog construction
        Context ctx = mParentFrag.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.StatsPeriodSelectorTitle);
        // The checked row is the current period's ordinal, and a click maps the row back with
        // Period.values()[item]. The StatsPeriods array must therefore list periods in Period
        // declaration order.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.StatsPeriods), mParentFrag.selectedPeriodOrdinal(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int item) {
                        dlg.dismiss();
                        // The new period is persisted before the views are rebuilt, because
                        // reinitViewComponents reads selectedPeriod.
                        mParentFrag.changeSelectedPeriod(Period.values()[item]);
                        mParentFrag.reinitViewComponents();
                    }
                });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the parent's flag lets stats-change broadcasts refresh the screen again. The
        // null check covers instances built without a parent, and any exception is ignored.
        try {
            if (mParentFrag != null) {
                mParentFrag.setDialogInForeground(false);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
