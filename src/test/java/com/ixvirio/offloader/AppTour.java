/*
 * Grants every permission the manifest requests, opens the launcher activity, then follows each
 * activity it starts, clicking through the intro screen, the terms dialog and the terms screen.
 * open builds each started activity, waits for the terms web view when there is one, and hands the
 * window to show. show prints every window's visible text and renders the windows into a numbered
 * PNG. While printing, print remembers the view showing the read-terms text in link, so the dialog
 * must be shown before tour clicks that link.
 */
package com.ixvirio.offloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command (not a test): walks the app's first screens, printing and saving each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts screens shown so far, starting from 1; it numbers both the printed headings and the
	 * file names.
	 */
	private int screen;
	/**
	 * Set by print to the view whose text is the read-terms string.
	 */
	private View link;

	@Test
	public void tour() throws Exception {
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		open(pm.getLaunchIntentForPackage(app.getPackageName()));
		// The launcher screen starts another activity, which is opened next.
		Activity intro = open(shadowOf(app).getNextStartedActivity());
		click(intro.findViewById(R.id.signup_registration_completed_continue_button));
		// The intro window is the base, and the dialog window is drawn centred over it.
		show("terms-dialog", intro.getWindow().getDecorView(),
				ShadowDialog.getLatestDialog().getWindow().getDecorView());
		click(link);
		Activity terms = open(shadowOf(app).getNextStartedActivity());
		click(terms.findViewById(R.id.eula_accept));
		open(shadowOf(app).getNextStartedActivity());
	}

	private Activity open(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		// Loads the activity class named by the intent's component and builds it with that intent,
		// so its extras reach the activity.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup().get();
		WebView web = activity.findViewById(R.id.eula_webview);
		// Tries up to 50 times at 100 ms, about five seconds in total, idling the main looper
		// through click(null) each time. Screens without the web view skip this loop.
		for (int i = 0; web != null && i < 50 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(100); // the terms load on a timer
			click(null);
		}
		if (web != null) {
			shadowOf(web).getWebViewClient().onPageFinished(web, null); // as a real WebView would
		}
		// The simple class name becomes the screen's name.
		show(name.substring(name.lastIndexOf('.') + 1), activity.getWindow().getDecorView());
		return activity;
	}

	private void click(View view) {
		if (view != null) {
			view.performClick();
		}
		// The looper is idled even when no view is given, so click(null) only runs pending
		// main-thread work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the windows' text and draws them, a dialog centred on its screen. */
	private void show(String name, View... windows) throws Exception {
		System.out.println("=== Screen " + ++screen + ": " + name);
		View base = windows[0];
		// The bitmap takes the first window's size. A later window is offset by half the size
		// difference, so a 400×300 dialog on a 480×800 screen is drawn at (40, 250).
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			print(window);
			canvas.save();
			canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		// Saved under the buildDir system property, defaulting to "target", as
		// screens/<n>-<name>.png.
		File png = new File(System.getProperty("buildDir", "target"), "screens/" + screen + "-" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved " + png + ")");
	}

	/** Prints the shown text; keeps the read-terms link. */
	private void print(View view) {
		// Hidden views return before their children are visited, so nothing under them is printed
		// or kept as the link.
		if (!view.isShown()) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// A loaded web view is printed as its HTML converted to plain text.
			text = Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim();
		}
		if (text.length() > 0) {
			System.out.println(text);
		}
		// Compared against the string resource. If several views match, the last one visited is
		// kept.
		if (text.toString().equals(app.getString(R.string.global_tc_read_terms))) {
			link = view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
