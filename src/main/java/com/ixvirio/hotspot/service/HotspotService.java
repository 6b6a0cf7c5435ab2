/*
 * Holds the hotspot service's shared objects and the terms-screen flag. onCreate makes the Hotspot
 * and HotspotPolicy and publishes the instance, so getInstance gives null before onCreate and
 * after onDestroy. onStartCommand updates the flag from each EulaScreenState start request.
 */
package com.ixvirio.hotspot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixvirio.hotspot.core.Hotspot;

/**
 * The hotspot service. Screens report through the EulaScreenState action whether a terms screen
 * is displayed; the service keeps that value.
 */
public class HotspotService extends Service {
	public static final String ACTION_EULA_SCREEN_STATE = "com.ixvirio.hotspot.HotspotService.EulaScreenState";
	public static final String LOG_FILE_NAME = "hotspot_log.txt";

	private static HotspotService sInstance;

	private Hotspot mHotspot;
	private HotspotPolicy mPolicy;
	private boolean mEulaScreenDisplayed;

	public static HotspotService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHotspot = new Hotspot(this);
		mPolicy = new HotspotPolicy(this);
		sInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_EULA_SCREEN_STATE.equals(intent.getAction())) {
			// A request without the extra reads as false.
			mEulaScreenDisplayed = intent.getBooleanExtra("displayed", false);
		}
		// START_STICKY has the system recreate the service after it is killed, possibly with a
		// null intent, which the check above skips.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A plain Binder with no methods: binding clients learn only that the service is up.
		return new Binder();
	}

	@Override
	public void onDestroy() {
		// Cleared only while it still points at this instance, so a later instance that replaced
		// it stays published.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	public Hotspot getHotspot() {
		return mHotspot;
	}

	public HotspotPolicy getHotspotPolicy() {
		return mPolicy;
	}

	public String getLogFileName() {
		return LOG_FILE_NAME;
	}

	public boolean isEulaScreenDisplayed() {
		return mEulaScreenDisplayed;
	}
}
