package com.ixvirio.offloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.DSActivity;
import com.ixvirio.hotspot.service.HotspotRadioControl;

/**
 * Entry activity. It sets up resources and permissions, can show a splash, and then routes by
 * carrier and terms acceptance. It always finishes itself.
 */
public class StartActivity extends DSActivity {
	private static final String TAG = "StartActivity";

	private static final String START_ACTIVITY_BUNDLE = "start-activity-bundle";
	private static final String FIRST_RUN = "first-run";
	private Thread mSplashThread;
	private boolean interrupted = false;

	/**
	 * Runs on create and again on every resume.
	 */
	private void init() {
		Context ctx = this.getBaseContext();
		ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ensurePermissions();
		HotspotResources.init(ctx); // Put some common elements into our
									// Hotspot Resource
	}

	/**
	 * Reached only through the two permission callbacks below. setPackage limits the intent to
	 * this app.
	 */
	private void startService() {
		Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
		i.setPackage(getPackageName());
		i.putExtra("displayed", true);
		this.startService(i);
	}

	@Override
	protected void OnPermissionGranted() {
		startService();
	}

	@Override
	protected void OnPermissionAvailableAlready() {
		startService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Hotspot.hotspotLog(TAG, "On Create");

		init();

		// If the splash screen is enabled, show it for the configured number of
		// seconds
		if (getResources().getBoolean(R.bool.have_application_splash_screen)) {
			Hotspot.hotspotLog(TAG, "Displaying Application Splash screen");

			setContentView(R.layout.splash);

			interrupted = false;
			/* turn off the application splash screen after configured delay */
			mSplashThread = new Thread() {

				public void run() {
					try {
						// Locks the thread object itself, which is the same object onDestroy
						// notifies. The timeout is in seconds, so 3 means 3000 ms. A timeout of 0
						// makes wait(0) block until onDestroy notifies.
						synchronized (this) {
							// Wait given period of time or until notified on destroy
							wait(getResources().getInteger(
									R.integer.application_splash_screen_timeout) * 1000);
						}
					} catch (InterruptedException ex) {
					}

					// Set in onPause and onStop, so leaving early stops the delayed routing. The
					// routing may show a dialog, so it runs on the UI thread.
					if (!interrupted) {
						runOnUiThread(new Runnable() {
							public void run() {
								postApplicationSplashScreen();
							}
						});
					}
					// Cleared so onDestroy does not notify a thread that has already finished.
					mSplashThread = null;
				}
			};

			mSplashThread.start();

		} else {
			postApplicationSplashScreen();
		}
	}

	private void postApplicationSplashScreen() {
		/* If the device does not have an allowed carrier, display a message. */
		if (!HotspotRadioControl.isCarrierAllowed(this)) {
			Hotspot.hotspotLog(TAG,
					"Displaying Invalid Carrier Splash screen");

			/* device has an invalid carrier -- display message to user */
			Intent myIntent = new Intent();
			myIntent.setClassName(
					getPackageName(),
					getResources().getString(
							R.string.invalid_carrier_splash_screen_activity_class));
			// These flags are distinct bits, so adding them is the same as OR-ing them.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					+ Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(myIntent);
			finish();
		}

		/* Carrier is allowed: show the intro sequence or the primary activity. */
		else {
			// Terms acceptance is checked only after the carrier passes.
			if (!getGlobalTCAccepted()) {
				showIntroSequence();
			} else {
				startPrimaryActivity();
			}
		}
	}

	private void startPrimaryActivity() {
		String iClassName = getResources().getString(R.string.signup_primary_activity_class);

		Hotspot.hotspotLog(TAG, "Starting primary activity");

		// An empty class name means headless mode. A dialog is shown instead, and the service is
		// told displayed=false only on the first run.
		if (iClassName == null || iClassName.length() == 0) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.easywifi);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(
					R.string.headless_dialog_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							StartActivity.this.finish();
						}
					});

			// create the dialog
			final AlertDialog alert = builder.create();
			alert.show();

			if (isFirstRun()) {
				// headless app, notify splash is finished:
				Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
				i.setPackage(getPackageName());
				i.putExtra("displayed", false);
				i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				this.startService(i);

				setFirstRun(false);
			}
		} else {
			Intent myIntent = new Intent();
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.setClassName(getPackageName(), iClassName);
			startActivity(myIntent);
			finish();
		}
	}

	private void showIntroSequence() {
		String iClassName = getResources().getString(
				R.string.intro_sequence_activity_class);

		Hotspot.hotspotLog(TAG, "Going through Intro Sequence");

		Intent myIntent = new Intent();
		myIntent.setClassName(getPackageName(), iClassName);
		startActivity(myIntent);
		finish();
	}

	private boolean getGlobalTCAccepted() {

		// When terms are not required they count as accepted. Otherwise the stored int must equal
		// 1, and a missing value reads as 0.
		if (!getResources().getBoolean(R.bool.global_tc_required)) {
			return true;
		} else {
			SharedPreferences prefs = getSharedPreferences(
					"hotspotservice", MODE_PRIVATE);

			return (prefs
					.getInt("global-tc-accepted", 0))
					== 1;
		}
	}
	
	@Override
	public void onPause () {
		super.onPause();
		interrupted = true;
		// The activity finishes whenever it leaves the foreground, so it never stays in the back
		// stack.
		if (!isFinishing()) {
			finish(); // Kill *ME*
		}
		Hotspot.hotspotLog(TAG, Log.INFO, "Start activity paused");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		interrupted = true;
		if (!isFinishing()) {
			finish(); // Kill *ME*
		}
		Hotspot.hotspotLog(TAG, Log.INFO, "Start activity stopped");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Wakes the splash thread so it exits early. interrupted was already set in onPause, so
		// the woken thread skips routing.
		// A local copy, since the splash thread clears the field when it ends.
		Thread splashThread = mSplashThread;
		if (splashThread != null) {
			synchronized (splashThread) {
				splashThread.notify();
			}
		}
		Hotspot.hotspotLog(TAG, Log.INFO, "Start activity destroyed");
	}
	
	@Override 
	public void onResume() {
		Hotspot.hotspotLog(TAG, Log.INFO, "On resume");
		super.onResume();
		init(); // Make sure we've got our resources
	}
	
	private boolean isFirstRun() {
		SharedPreferences prefs = getSharedPreferences(START_ACTIVITY_BUNDLE,
				MODE_PRIVATE);

		// Counts as the first run until setFirstRun(false) has been stored.
		return (prefs.getBoolean(FIRST_RUN, true));
	}
	
	private void setFirstRun(boolean isIt) {
		SharedPreferences prefs = getSharedPreferences(START_ACTIVITY_BUNDLE,
				MODE_PRIVATE);
		SharedPreferences.Editor prefedit = prefs.edit();
		prefedit.putBoolean(FIRST_RUN, isIt);
		// commit writes synchronously, so the flag is persisted before any later check.
		prefedit.commit();
	}
}
