/*
 * Abstract base for a terms screen: subclasses supply the layout and the WebView, button and
 * bottom-view getters, and onCreate calls setContentView(), loadContents() and endOnCreate() in
 * that order. The window stays hidden while the terms HTML from the "global_tc_text" string loads
 * into the WebView after a timer delay, with a progress dialog shown meanwhile. The page-finished
 * callback then reveals the WebView and the window and drops the progress dialog. The WebView
 * client routes links to an email intent, an external viewer or in-place loading. The progress
 * dialog and the alert are static, so every instance in the process shares them.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvirio.hotspot.actions.HotspotEulaActions;
import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.DSActivity;
import com.ixvirio.hotspot.service.HotspotAlertDialog;
import com.ixvirio.hotspot.service.HotspotUtil;
import com.ixvirio.hotspot.service.SimpleProgressDialog;
import com.ixvirio.resourcecontentprovider.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HotspotGlobalEULADisplay extends DSActivity  {
    
    private static final String TAG = "HotspotGlobalEULADisplay";
    
	/**
	 * Every dismissal path sets this back to null, and the null checks elsewhere rely on that.
	 */
	protected static SimpleProgressDialog mProgress = null;
	/**
	 * In this class only the static clearDialog reads or resets this flag and the dialog below.
	 */
	protected static boolean dialogUp = false;
	protected static HotspotAlertDialog dialog;
	/**
	 * Delays the terms load; cancelled at destroy, which also ends its thread.
	 */
	private Timer mTimer;

	public abstract void setContentView();
	public abstract void endOnCreate();
    
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Honeycomb and later both logo steps are skipped, so no title icon is set there.
		Boolean displayLogo = ResourceHelper.getBoolean(this, "hotspot_display_app_logo_in_title_all_platforms");

		//Need to do this before setContentView
		if (displayLogo) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_LEFT_ICON);
			}
		}
		setContentView();

		if (displayLogo) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,ResourceHelper.getId(getApplicationContext(), "easywifi"));
			}
		}

		// Needs getWebView(), so it has to come after setContentView().
		loadContents();

		// Runs last, after the delayed terms load has been scheduled.
		endOnCreate();
	}

	/**
	 * Being static, this works without an instance; dialogUp is reset only when one of the two
	 * dialogs exists.
	 */
	public static void clearDialog() {
		Hotspot.hotspotLog(TAG, "dismissing alert HotspotGlobalEULADisplay");
		if (dialog != null) {
			dialogUp = false;
			dialog.dismissAlert();
			Hotspot.hotspotLog(TAG, "dismissed alert HotspotGlobalEULADisplay");
		}
		
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
			dialogUp = false;
			Hotspot.hotspotLog(TAG, "dismissed alert HotspotGlobalEULADisplay progress");
		}
	}

	/**
	 * Load the contents of the terms and conditions into the WebView
	 */
	private void loadContents() {
		// The window stays hidden until onPageFinished makes it visible.
		setVisible(false);

		final WebView wv = getWebView();
		wv.setEnabled(false);
		wv.setVisibility(View.INVISIBLE);


		//Set settings
		WebSettings settings = wv.getSettings();
		// JavaScript is enabled for the terms HTML, and the utf-8 encoding matches the data passed
		// to loadDataWithBaseURL below.
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultTextEncodingName("utf-8");

		final String tos = ResourceHelper.getString(this, "global_tc_text");
		wv.setWebViewClient(new WebViewClient() {
			// Runs when the delayed load completes, and it is the only place in this class that
			// makes the WebView and the window visible.
			public void onPageFinished(WebView view, String url) {
				wv.setEnabled(true);
				wv.setVisibility(View.VISIBLE);
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				try {
					setVisible(true);
				} catch(java.lang.NullPointerException e) {
					//Failing to make the window visible is ignored
				}
			}
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // Always returns true, so the WebView never handles a link by itself: mailto opens
			    // an email intent and reloads, a URL containing "ShowPDF" goes to a viewer intent,
			    // and any other URL loads in this WebView.
			    if (url.startsWith("mailto:")) {
			        Activity activity = HotspotGlobalEULADisplay.this;
			        MailTo mt = MailTo.parse(url);
			        Intent i = newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
			        activity.startActivity(i);
			        view.reload();
			    } else if (url.contains("ShowPDF")) {
			        //Pop this PDF up something that can display it
			        Activity activity = HotspotGlobalEULADisplay.this;
			        Intent i = new Intent(Intent.ACTION_VIEW);
			        // The link URL is appended to a viewer query and opened with ACTION_VIEW.
			        i.setDataAndType(Uri.parse("http://docs.google.com/viewer?url="+url), "text/html");
			        activity.startActivity(i);
			    } else {
			        view.loadUrl(url);
			    }
			    return true;
			}
			// Email Intent
			private Intent newEmailIntent(Context context, String address, String subject,
			        String body, String cc) {
			    // message/rfc822 limits the chooser to email apps, and the CC extra is null when
			    // the mailto link has no cc.
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			    intent.putExtra(Intent.EXTRA_TEXT, body);
			    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			    intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
			    intent.setType("message/rfc822");
			    return intent;
			}
		});

		try {
				// After a 500 ms delay the TimerTask runs on the timer's own thread, so the load
				// is posted back to the UI thread that the WebView needs.
				mTimer = new Timer();
				//Load the terms on the UI thread after a short delay
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The HTML is passed as data, with no base URL and no history URL.
								wv.loadDataWithBaseURL(null, tos, "text/html", "utf-8", null);
							}
						});
					}
				}, 500);
				// Show a simple unobtrusive progress dialog box instead of keeping
				// the user guessing
				showProgressDialog();
		}
		catch (Exception e) {
			// log the exception and drop the progress dialog box
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
			Hotspot.hotspotLog(TAG, e.toString());
		}
	}

	/**
	 * Display a simple progress dialog box
	 */
	private void showProgressDialog() {
		// Nothing is shown while the activity is finishing, and any failure to show leaves
		// mProgress null, so the later null checks skip it.
		if (!isFinishing()) {
			try {
					mProgress = SimpleProgressDialog.show(
							HotspotGlobalEULADisplay.this, null, null, true, true,
							new DialogInterface.OnCancelListener() {
								/**
								 * If the user presses the back button, stop the
								 * progress dialog.
								 */
								public void onCancel(DialogInterface arg0) {
									if (mProgress != null) {
										mProgress.dismiss();
										mProgress = null;
									}
								}
							});
			} catch (Exception e) {
				//Cant do much here...
				mProgress = null;
			}
		}

	}

	/**
	 * Go back and forward in the web browsing history.  If back button press
	 * not absorbed by the web view then cancel the activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through the WebView history first; for example, after following a link from
		// the terms, one press returns to the terms, and with no history the key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && getWebView() != null && getWebView().canGoBack()) {	
			getWebView().goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	public abstract WebView getWebView();
	public abstract Button getAcceptButton();
	public abstract Button getDeclineButton();
	public abstract LinearLayout getBottomView();

	public void onStop() {
		super.onStop();
		// Drops a progress dialog still showing if the activity stops before onPageFinished has
		// run.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView along with the activity, and onResume resumes it.
		HotspotUtil.callWebViewOnPause(getWebView());
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		HotspotUtil.callWebViewOnResume(getWebView());
		
		LinearLayout ll = getBottomView();
		// Checked on every resume, so the bottom view disappears once the terms have been
		// accepted, for example when the user comes back to this screen afterwards.
		if (HotspotEulaActions.getInstance().haveTermsBeenAccepted()) {
			ll.setVisibility(View.GONE);
		}
		else {
			ll.setVisibility(View.VISIBLE);
		}
	}


}
