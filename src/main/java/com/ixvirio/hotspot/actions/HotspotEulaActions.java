package com.ixvirio.hotspot.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.responses.HotspotEulaResponses;
import com.ixvirio.resourcecontentprovider.ResourceHelper;

/**
 * Carries out the terms choice made on a terms screen or dialog: keeps the answer as
 * global-tc-accepted in the hotspotservice preferences and moves on from that screen.
 */
public class HotspotEulaActions {
	private static final String TAG = "HotspotEulaActions";
	private static final HotspotEulaActions sInstance = new HotspotEulaActions();

	private Activity mActivity;
	private HotspotEulaResponses mResponses;

	public static HotspotEulaActions getInstance() {
		return sInstance;
	}

	/**
	 * Keeps the screen the choice is made on until doStop.
	 */
	public void doStart(Activity activity, HotspotEulaResponses responses) {
		mActivity = activity;
		mResponses = responses;
	}

	/**
	 * Forgets the kept screen once it is finishing. onStop also runs while the screen is only
	 * covered, and after the next screen's doStart, so a screen still in use is kept.
	 */
	public void doStop() {
		if (mActivity != null && mActivity.isFinishing()) {
			mActivity = null;
			mResponses = null;
		}
	}

	/**
	 * Stores the acceptance, closes the dialogs, opens eula_accept_activity_class (if one is
	 * named) and finishes the screen.
	 */
	public void doAcceptTerms() {
		Hotspot.hotspotLog(TAG, "Global TC accepted");
		storeTermsAccepted(1);
		mResponses.closeAllDialogs();
		String iClassName = ResourceHelper.getString(mActivity, "eula_accept_activity_class");
		if (!(iClassName == null || iClassName.length() == 0)) {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClassName(mActivity.getPackageName(), iClassName);
			mActivity.startActivity(i);
		}
		mResponses.finishActivity();
	}

	/**
	 * Stores the refusal and finishes the screen.
	 */
	public void doDeclineTerms() {
		Hotspot.hotspotLog(TAG, "Global TC declined");
		storeTermsAccepted(-1);
		mResponses.finishActivity();
	}

	/**
	 * True when the stored value is 1, the value StartActivity also checks.
	 */
	public boolean haveTermsBeenAccepted() {
		SharedPreferences sp = mActivity.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
		return sp.getInt("global-tc-accepted", 0) == 1;
	}

	private void storeTermsAccepted(int value) {
		SharedPreferences.Editor spe = mActivity.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE).edit();
		spe.putInt("global-tc-accepted", value);
		// commit, so the value is stored before the next screen reads it
		spe.commit();
	}
}
