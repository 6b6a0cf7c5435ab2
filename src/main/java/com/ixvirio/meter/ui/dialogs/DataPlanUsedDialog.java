/*
 * Asks how much data has already been used, as a number with a megabyte or gigabyte unit, and
 * hands the amount in bytes to SetDataPlanActivity.setUsedBytes on OK. The label shows today's
 * date formatted in the device's default locale. Two image buttons act as a unit toggle whose
 * state lives in isSelectedUnitsGB. setUsedBytes prefills the field and unit, and it needs
 * onCreate to have run first because it writes to views found there.
 */
package com.ixvirio.meter.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.models.DataFormatter;
import com.ixvirio.meter.ui.activities.SetDataPlanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataPlanUsedDialog extends Dialog {

    private SetDataPlanActivity activity;
    private TextView label;
    private EditText bytes;
    private ImageView unitsMb;
    private ImageView unitsGb;
    private Button btnOk;
    private Button btnCancel;

    /**
     * False until GB is picked or set, so input is read as megabytes by default.
     */
    private boolean isSelectedUnitsGB;

    public DataPlanUsedDialog(SetDataPlanActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_plan_used);

        label = (TextView)findViewById(R.id.dlg_used_label);
        // Formats with the default locale, giving the full month name, the day and the year.
        String currentDate = new SimpleDateFormat("MMMM d, yyyy").format(new Date());
        label.setText(activity.getResources().getString(R.string.DataPlanUsedLabel)
                + " " + currentDate);

        bytes = (EditText) findViewById(R.id.dlg_used_bytes);
        unitsMb = (ImageView)findViewById(R.id.dlg_used_units_mb);
        unitsMb.setOnClickListener(unitsClickListener);
        unitsGb = (ImageView)findViewById(R.id.dlg_used_units_gb);
        unitsGb.setOnClickListener(unitsClickListener);

        btnOk = (Button)findViewById(R.id.dlg_used_ok);
        btnOk.setOnClickListener(okClickListener);
        btnCancel = (Button)findViewById(R.id.dlg_used_cancel);
        btnCancel.setOnClickListener(cancelClickListener);
    }

    private View.OnClickListener unitsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both unit buttons and tells them apart by view id.
            if (v.getId() == R.id.dlg_used_units_mb) {
                markUnitsMbSelected();
            } else if (v.getId() == R.id.dlg_used_units_gb) {
                markUnitsGbSelected();
            }
        }
    };

    private void markUnitsMbSelected() {
        unitsMb.setImageResource(R.drawable.btn_mb_pressed);
        unitsGb.setImageResource(R.drawable.btn_gb_unpressed);
        isSelectedUnitsGB = false;
    }

    private void markUnitsGbSelected() {
        unitsGb.setImageResource(R.drawable.btn_gb_pressed);
        unitsMb.setImageResource(R.drawable.btn_mb_unpressed);
        isSelectedUnitsGB = true;
    }

    public void setUsedBytes(long usedBytes) {
        // Zero or negative means no prior usage, so the field is cleared and MB is selected.
        if (usedBytes <= 0) {
            bytes.setText("");
            markUnitsMbSelected();
        } else {
            // Only the first element goes into the field; the unit toggle is set separately from
            // the byte count below.
            String[] val = DataFormatter.getHumanReadableTrafficUsageAsArray(usedBytes);
            bytes.setText(val[0]);
            // one gigabyte or more
            if (usedBytes >= 1073741824L) {
                markUnitsGbSelected();
            } else {
                markUnitsMbSelected();
            }
        }
    }

    /**
     * Returns -1 for an empty or non-numeric field. Otherwise it scales the number by the selected
     * unit, so "1.5" with GB gives 1.5*1073741824 = 1610612736 bytes and "300" with MB gives
     * 314572800.
     */
    private long getDataAmountBytes() {
        long dataAmountByte = -1;

        String amountStr = bytes.getText().toString().trim();
        if (amountStr != null && amountStr.length() >= 1) {
            try {
                float dataAmountUnits = Float.parseFloat(amountStr);
                // bytes per gigabyte or per megabyte
                dataAmountByte =
                        (long)(dataAmountUnits * (isSelectedUnitsGB ? 1073741824L
                                : 1048576L));
            } catch(NumberFormatException e) {
                // nothing to do here
            }
        }

        return dataAmountByte;
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The -1 for bad input is passed on unchanged, so the activity receives it as well.
            activity.setUsedBytes(getDataAmountBytes());
            hideKeyboard();
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog; the activity is not told anything.
            hideKeyboard();
            dismiss();
        }
    };

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bytes.getWindowToken(), 0); // hide keyboard
    }

}
