package com.ixvirio.offloader;

import android.app.Activity;
import android.webkit.WebView;

// SKELETON: compiles only; the owning helper replaces this body.
public class ProviderAddActivity extends Activity {
	public static WebView webView;
}
