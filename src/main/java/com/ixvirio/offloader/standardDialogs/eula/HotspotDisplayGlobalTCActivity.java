/*
 * Shows the global terms screen, using the base class to load the terms into a WebView, and hands
 * the dialog sequence to the shared HotspotEulaActions singleton. Views are looked up by resource
 * name from the "eula" layout. Accept sets RESULT_OK and requests permissions, and both permission
 * hooks then report acceptance to HotspotEulaActions. Decline sets RESULT_CANCELED and reports the
 * decline at once. Stopping the activity tells the actions to stop, and leaving it via home
 * finishes it.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvirio.hotspot.actions.HotspotEulaActions;
import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.responses.HotspotEulaResponses;
import com.ixvirio.resourcecontentprovider.ResourceHelper;

public class HotspotDisplayGlobalTCActivity extends HotspotGlobalEULADisplay implements HotspotEulaResponses {
	
	private static final String TAG = "HotspotDisplayGlobalTCActivity";
	
	public void setContentView() {
		// The base onCreate calls this before loadContents, so the layout must contain every id
		// the getters below look up.
		this.setContentView(ResourceHelper.getId(getApplicationContext(), "eula"));
	}
	

	public void endOnCreate() {
		//Start the dialog sequence
		HotspotEulaActions.getInstance().doStart(this, this);
	}
	
	
	/**
	 * Each getter resolves its id again on every call, and the base class calls getWebView from
	 * onCreate, onKeyDown, onPause and onResume.
	 */
	public WebView getWebView() {
		return (WebView) this.findViewById(ResourceHelper.getId(getApplicationContext(), "eula_webview"));
	}


	public Button getAcceptButton() {
		return (Button) this.findViewById(ResourceHelper.getId(getApplicationContext(), "eula_accept"));
	}


	public Button getDeclineButton() {
		return (Button) this.findViewById(ResourceHelper.getId(getApplicationContext(), "eula_decline"));
	}

	public LinearLayout getBottomView() {
		return (LinearLayout) this.findViewById(ResourceHelper.getId(getApplicationContext(), "eula_bottom"));
	}

	public void onUserLeaveHint() {
		if (!isFinishing()) {
			this.finish();
		}
	}
	

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStop() {
		super.onStop();
		// doStop runs after super.onStop on every stop, including when the user leaves through
		// onUserLeaveHint.
		HotspotEulaActions.getInstance().doStop();
	}


	public void eulaAccept(View sender) {
		Hotspot.hotspotLog(TAG, "Global TC accept");
		setResult(Activity.RESULT_OK);
		// Accepting does not call doAcceptTerms itself; acceptance is passed on only from the two
		// permission hooks below.
		ensurePermissions();
	}


	public void eulaDecline(View sender) {
		Hotspot.hotspotLog(TAG, "Global TC decline");
		setResult(Activity.RESULT_CANCELED);
		HotspotEulaActions.getInstance().doDeclineTerms();
	}


	/**
	 * Dismisses the intro's shared dialog, if an intro has created one in this process.
	 */
	public void closeAllDialogs() {
		HotspotSignupRegistrationCompleteActivity.dismissPopup();
	}
	

	public void finishActivity() {
		finish();

	}

	/**
	 * The permission is granted now or was already held, and both cases lead to the same
	 * doAcceptTerms call.
	 */
	@Override
	protected void OnPermissionGranted() {
		HotspotEulaActions.getInstance().doAcceptTerms();
		
	}

	@Override
	protected void OnPermissionAvailableAlready() {
		HotspotEulaActions.getInstance().doAcceptTerms();
		
	}
}
