/*
 * Shows the offloader intro screen in one of two modes chosen by the "fromAbout" intent extra. In
 * the normal mode, Continue displays a GlobalTCTwoStepsDialog held in the static field inherited
 * from HotspotIntroActivity, and resume, pause and destroy each call ensurePermissions. Its two
 * permission hooks both tell the service that the EULA screen is no longer displayed. In the about
 * mode, the intro text is replaced, Continue is hidden and the lifecycle methods add nothing. The
 * static dismissPopup lets other screens close the dialog without an instance.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.offloader.R;

public class HotspotSignupRegistrationCompleteActivity extends HotspotIntroActivity {

	private boolean mContinue;
	private boolean fromAbout = false;

	private static final String TAG = "HotspotSignupRegistrationCompleteActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every creation replaces the shared static dialog, before the layout is set.
		HotspotSignupRegistrationCompleteActivity.dialog = new GlobalTCTwoStepsDialog();
		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_LEFT_ICON);
			}
		}
		setContentView(R.layout.offloader_initial_screen);

		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,R.drawable.easywifi);
			}
		}

		this.fromAbout = this.getIntent().getBooleanExtra("fromAbout", false);

		Button continueButton = (Button)findViewById(R.id.signup_registration_completed_continue_button);
		if (!fromAbout) {
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUp = true;
					HotspotSignupRegistrationCompleteActivity.dialog.display(HotspotSignupRegistrationCompleteActivity.this);

				}
			});
		} else {
			TextView intro = (TextView)findViewById(R.id.offloader_introduction_msg);
			intro.setText(this.getResources().getText(R.string.about));
			continueButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlike dismissPopup, this resets dialogUp only when a dialog exists.
	 */
	public void clearDialog() {
		if (HotspotSignupRegistrationCompleteActivity.dialog != null) {
			dialogUp = false;
			HotspotSignupRegistrationCompleteActivity.dialog.dismissAlert();
			Hotspot.hotspotLog(TAG, "dismissing alert TCTwoStepsDialog");
		}
	}

	public void onResume() {
		super.onResume();
		if (!HotspotSignupRegistrationCompleteActivity.this.fromAbout) {
			this.mContinue = false;
			ensurePermissions();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (!isFinishing() && !fromAbout) {
			ensurePermissions();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!mContinue && !fromAbout) {
			ensurePermissions();
			// In the normal mode, destroy also closes the dialog if Continue had shown it.
			if (dialogUp) {
				clearDialog();
			}
		}
	}

	/**
	 * Static so that other screens can close the dialog; dialogUp is cleared even when no dialog
	 * was ever created.
	 */
	public static void dismissPopup() {
		Hotspot.hotspotLog(TAG, "dismissing alert TCTwoStepsDialog statically " + (dialogUp ? "Dialog is up" : "") );
		if (HotspotSignupRegistrationCompleteActivity.dialog != null) {	
			HotspotSignupRegistrationCompleteActivity.dialog.dismissAlert();
			Hotspot.hotspotLog(TAG, "dismissed alert TCTwoStepsDialog statically");
		}
		dialogUp = false;
	}

	private void sendStartService() {
		Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
		i.setPackage(getPackageName());
		i.putExtra("displayed", false);
		startService(i);
	}
	/**
	 * Both permission outcomes send the same not-displayed message.
	 */
	@Override
	protected void OnPermissionGranted() {
		sendStartService();
		
	}

	@Override
	protected void OnPermissionAvailableAlready() {
		sendStartService();
		
	}
	
	
}
