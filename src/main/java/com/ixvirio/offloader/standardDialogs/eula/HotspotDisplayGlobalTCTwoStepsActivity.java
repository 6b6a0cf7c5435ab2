/*
 * Shows the global terms as a two-button alert dialog, hosted by an activity with no layout of its
 * own and built in onCreate from views and strings looked up by resource name. Accept stores 1 and
 * decline stores -1 under "global-tc-accepted" in the "hotspotservice" preferences, sets the
 * result and finishes; accept may also launch a configured follow-up activity. Tapping the
 * read-terms text opens a separate terms activity and sets readingTerms, which onResume clears. On
 * destroy the dialog is cancelled, and the service is told the EULA screen is no longer displayed
 * unless a flag is set.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.resourcecontentprovider.ResourceHelper;

public class HotspotDisplayGlobalTCTwoStepsActivity extends Activity {
	
	private static final String TAG = "HotspotDisplayGlobalTCTwoStepsActivity";
	/**
	 * Kept so that onDestroy can cancel the dialog; it stays null until onCreate builds it.
	 */
	private AlertDialog mAlert  = null;
	private boolean readingTerms=false;
	private boolean choiceMade = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Create view
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(ResourceHelper.getId(getApplicationContext(), "easywifi"));
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(ResourceHelper.getId(getApplicationContext(), "tc_dialog"), null);
		TextView tvSsid = (TextView) v.findViewById(ResourceHelper.getId(getApplicationContext(), "tc_ssid_msg"));
		tvSsid.setText(ResourceHelper.getString(getApplicationContext(), "global_tc_notify_text"));

		TextView tvAccept = (TextView) v.findViewById(ResourceHelper.getId(getApplicationContext(), "tc_accept_msg"));
		tvAccept.setVisibility(View.GONE);

		TextView tvReadTerms = (TextView) v.findViewById(ResourceHelper.getId(getApplicationContext(), "tc_read_terms_msg"));
		tvReadTerms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Marks that the activity is being left for the terms page, so a destroy while
				// this is set skips the not-displayed message.
				readingTerms = true;
				Intent i = new Intent();
				// The target class name comes from the "eula_accept_terms_activity" string and is
				// resolved inside this package.
				i.setClassName(getPackageName(),ResourceHelper.getString(getApplicationContext(), "eula_accept_terms_activity"));
				startActivity(i);

			}
		});

		builder.setTitle(ResourceHelper.getString(getApplicationContext(), "global_tc_app_name"));
		builder.setView(v);
		// Because the dialog is cancelable, back goes to the cancel listener below, which finishes
		// without storing any choice.
		builder.setCancelable(true);
		builder.setPositiveButton(ResourceHelper.getString(getApplicationContext(), "accept"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Hotspot.hotspotLog(TAG, "Global TC accept");
				setResult(Activity.RESULT_OK);
				//Set accepted preference mechanism for anyone interested...
				SharedPreferences sp = getSharedPreferences("hotspotservice", MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("global-tc-accepted", 1);
				// commit writes synchronously, so the value is saved before the activity finishes.
				spe.commit();
				//close this activity, optionally opening the configured follow-up activity
				if (!isFinishing()) {
					String iClassName = ResourceHelper.getString(getApplicationContext(), "eula_accept_activity_class");
					// A null or empty class name skips the launch, and the activity only finishes.
					if (!(iClassName == null || iClassName.length() == 0)) {
						Intent i = new Intent();
						// CLEAR_TOP brings an existing instance of the target forward and closes
						// the activities above it in the task.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setClassName(getPackageName(),iClassName);
						startActivity(i);
					}
					finish();
				}

			}
		});
		builder.setNegativeButton(ResourceHelper.getString(getApplicationContext(),"decline"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Hotspot.hotspotLog(TAG, "Global TC decline");
				setResult(Activity.RESULT_CANCELED);
				//Set accepted preference mechanism for anyone interested...
				SharedPreferences sp = getSharedPreferences("hotspotservice", MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("global-tc-accepted", -1);
				spe.commit();
				//close this activity
				if (!isFinishing()) {
					finish();
				}
			}
		});
		// No result is set on cancel, so the caller gets Activity's default RESULT_CANCELED, and
		// no preference value is written.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				//close this activity
				if (!isFinishing()) {
					finish();
				}
			}
		});
		this.mAlert = builder.create();
		this.mAlert.show();

	}

	
	
	public void onUserLeaveHint() {
		
		if (!isFinishing()) {
			this.finish();
		}
	}
	
	
	/**
	 * Returning from the terms page resets both flags, so a later destroy reports the screen as
	 * not displayed.
	 */
	public void onResume() {
		super.onResume();
		this.readingTerms = false;
		this.choiceMade=false;
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (!this.readingTerms && !this.choiceMade) {
			Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
			i.setPackage(getPackageName());
			i.putExtra("displayed", false);
			this.startService(i);
		}
		if (mAlert != null) {
			// Cancelling here keeps the dialog from outliving the activity's window.
			this.mAlert.cancel();
		}
		
		
	}



	
}
