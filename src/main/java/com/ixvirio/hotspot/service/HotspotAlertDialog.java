package com.ixvirio.hotspot.service;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog shown over a given screen; subclasses build and show mAlert in display().
 */
public abstract class HotspotAlertDialog {
	protected AlertDialog mAlert;

	public abstract void display(Activity activity);

	public void dismissAlert() {
		if (mAlert != null) {
			if (mAlert.isShowing()) {
				mAlert.dismiss();
			}
			mAlert = null;
		}
	}
}
