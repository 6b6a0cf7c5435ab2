/*
 * Shows the offload legend layout, and Continue opens a GlobalTCTwoStepsDialog over this activity.
 * Home and back both tell the hotspot service that the EULA screen is no longer displayed and then
 * finish the activity. Nothing in this activity reports the screen as displayed.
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

public class HotspotOffloaderLegendActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_LEFT_ICON);
			}
		}
		setContentView(R.layout.offload_legend);

		if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,R.drawable.easywifi);
			}
		}

		Button continueButton = (Button)findViewById(R.id.offload_legend_continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is created on every press instead of being reused.
				GlobalTCTwoStepsDialog dialog = new GlobalTCTwoStepsDialog();
				dialog.display(HotspotOffloaderLegendActivity.this);

			}
		});
	}
	
	@Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Home sends the same not-displayed message as back, but only while the activity is not
        // already finishing.
        if (!isFinishing()) {
            //Tell the service the EULA screen is no longer displayed
            Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
            i.setPackage(getPackageName());
            i.putExtra("displayed", false);
            startService(i);
            finish();
        }
    }
	
	/**
	 * Overrides back without calling super, so the message is always sent before finish().
	 */
	public void onBackPressed() {
		//Tell the service the EULA screen is no longer displayed
		Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
		i.setPackage(getPackageName());
		i.putExtra("displayed", false);
		startService(i);
		finish();
	}
 	
}
