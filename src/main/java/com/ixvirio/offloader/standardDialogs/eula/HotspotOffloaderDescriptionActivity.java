/*
 * Shows the offloader description screen and reports to the hotspot service, through
 * EulaScreenState intents with a "displayed" extra, whether the EULA flow is on screen. Resume
 * sends true, pause sends false unless the activity is finishing, and destroy sends false unless
 * Continue was pressed. Continue opens the legend activity and finishes, so the move to the next
 * screen is not reported as the flow closing.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvirio.offloader.R;

public class HotspotOffloaderDescriptionActivity extends Activity {

	/**
	 * Set by Continue just before finish() and cleared on each resume; while set it suppresses the
	 * not-displayed message in onDestroy.
	 */
	private boolean mContinue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_LEFT_ICON);
			}
		}
		setContentView(R.layout.offloader_description_screen);

		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,R.drawable.easywifi);
			}
		}

		Button continueButton = (Button)findViewById(R.id.signup_registration_completed_continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClassName(getPackageName(),"com.ixvirio.offloader.standardDialogs.eula.HotspotOffloaderLegendActivity");
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				mContinue = true;
				finish();

			}
		});
	}

	public void onResume() {
		super.onResume();
		//Tell the service the EULA screen is displayed
		Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
		i.setPackage(getPackageName());
		i.putExtra("displayed", true);
		// Resume always reports the screen as displayed, including on returns from other apps.
		startService(i);
		this.mContinue = false;


	}


	@Override
	public void onPause() {
		super.onPause();
		// When Continue calls finish(), isFinishing() is true here, so neither pause nor destroy
		// reports the screen as closed.
		if (!isFinishing()) {
			//Tell the service the EULA screen is no longer displayed
			Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
			i.setPackage(getPackageName());
			i.putExtra("displayed", false);
			startService(i);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!mContinue) {
			Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
			i.setPackage(getPackageName());
			i.putExtra("displayed", false);
			startService(i);
		}
	}
}
