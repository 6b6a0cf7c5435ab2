package com.ixvirio.hotspot.service;

import android.content.Context;

import java.util.List;

// SKELETON: compiles only; the owning helper replaces this body.
public class EasyWiFiManager {
	public EasyWiFiManager(Context context, EasyWiFiManagerCallbacks callbacks) {
	}

	public List providerList(String query) {
		return null;
	}

	public void close() {
	}
}
