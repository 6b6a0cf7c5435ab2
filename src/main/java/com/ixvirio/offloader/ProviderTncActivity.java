/*
 * Displays a WebView held in the static field ProviderAddActivity.webView inside this activity's
 * own layout, rather than creating a new one. onCreate detaches that WebView from any parent it
 * still has and adds it to the mainlayout container. The back key steps through the WebView's page
 * history before leaving the screen. Pause and resume are passed on to the same WebView through
 * HotspotUtil.
 */
package com.ixvirio.offloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvirio.hotspot.service.HotspotUtil;

public class ProviderTncActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must run before setContentView and the feature drawable can only be
	    // set after it, so the same check appears on both sides of setContentView.
	    if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
		    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    	this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		    }
	    }
	    setContentView(R.layout.provider_tnc);
	    if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
		    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    	getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.easywifi);
		    }
	    }
	    
	    WebView webView = ProviderAddActivity.webView;
	    if (null != webView) {
	        // A view can have only one parent, and addView throws if it still has one, so it is
	        // removed from its old container first.
	        ViewGroup vg = (ViewGroup) webView.getParent();
	        if (null != vg) {
	            vg.removeView(webView);
	        }
	        
		    RelativeLayout panelContainer = (RelativeLayout) findViewById(R.id.mainlayout);
		    panelContainer.addView(webView);
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
			(ProviderAddActivity.webView != null) &&
			ProviderAddActivity.webView.canGoBack()) {
			// if "back" button was pressed, and browser has a URL history to go back to,
			// then let's go back to the previous URL instead of exiting Browser 
			ProviderAddActivity.webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

    @Override
		protected void onPause() {
    		super.onPause();
    		HotspotUtil.callWebViewOnPause(ProviderAddActivity.webView);
    	}

    @Override
    	protected void onResume() {
    		super.onResume();
    		HotspotUtil.callWebViewOnResume(ProviderAddActivity.webView);
    	}
}
