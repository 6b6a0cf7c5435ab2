package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;

import com.ixvirio.hotspot.service.HotspotAlertDialog;

// SKELETON: compiles only; the owning helper replaces this body.
public class GlobalTCTwoStepsDialog extends HotspotAlertDialog {
	@Override
	public void display(Activity activity) {
	}
}
