package com.ixvirio.offloader;

import android.content.Context;

/**
 * Keeps the application context for the helpers that are called without one.
 */
public class HotspotResources {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
