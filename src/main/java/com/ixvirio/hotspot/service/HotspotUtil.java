/*
 * Null-tolerant wrappers that pause and resume a WebView with its host screen's lifecycle.
 */
package com.ixvirio.hotspot.service;

import android.webkit.WebView;

public class HotspotUtil {

	public static void callWebViewOnPause(WebView webView) {
		if (webView != null) {
			webView.onPause();
		}
	}

	public static void callWebViewOnResume(WebView webView) {
		if (webView != null) {
			webView.onResume();
		}
	}
}
