package com.ixvirio.hotspot.actions;

import android.app.Activity;

import com.ixvirio.hotspot.responses.HotspotEulaResponses;

// SKELETON: compiles only; the owning helper replaces this body.
public class HotspotEulaActions {
	private static final HotspotEulaActions sInstance = new HotspotEulaActions();

	public static HotspotEulaActions getInstance() {
		return sInstance;
	}

	public void doStart(Activity activity, HotspotEulaResponses responses) {
	}

	public void doStop() {
	}

	public void doAcceptTerms() {
	}

	public void doDeclineTerms() {
	}

	public boolean haveTermsBeenAccepted() {
		return false;
	}
}
