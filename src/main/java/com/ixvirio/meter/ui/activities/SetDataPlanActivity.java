package com.ixvirio.meter.ui.activities;

import android.app.Activity;

// SKELETON: compiles only; the owning helper replaces this body.
public class SetDataPlanActivity extends Activity {
	public void setResetDay(int resetDay) {
	}

	public void setUsedBytes(long usedBytes) {
	}
}
