/*
 * Robolectric tests drive the terms-of-service flow through the app's screens and the preference
 * that records the user's answer. A first start through StartActivity leads to the intro, whose
 * continue button shows a two-step dialog. Accepting from that dialog, from the full terms screen
 * or from the two-step screen stores 1 under "global-tc-accepted" in the "hotspotservice"
 * preferences, finishes the screen and starts the usage screen; declining stores -1 and finishes.
 * The helpers share the Application field that grantAll sets before each test, and each test
 * follows the next started intent from screen to screen, as a user would.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvirio.offloader.OffloaderSettingsActivity;
import com.ixvirio.offloader.OffloaderSettingsActivityTest;
import com.ixvirio.offloader.R;
import com.ixvirio.offloader.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 to 6: the intro, the terms dialog and screens, help and about. */
@RunWith(RobolectricTestRunner.class)
public class TermsFlowTest {
	/**
	 * Class name each accept path is expected to start, and the one StartActivity routes to once
	 * the terms are accepted.
	 */
	private static final String USAGE = "com.ixvirio.meter.ui.activities.DataUsageDetailsActivity";
	private Application app;

	@Before
	public void grantAll() throws Exception {
		// Grants every permission the package info lists as requested, so no test runs with any of
		// them denied.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/**
	 * setup() takes StartActivity through create, start and resume before the launched intent is
	 * read; the tests show it picks the intro when the stored value is 0 or -1, and USAGE when it
	 * is 1.
	 */
	private Intent start() {
		Robolectric.buildActivity(StartActivity.class).setup();
		// Reading the next started intent consumes it, so later reads see only activities started
		// after this call.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A first start, up to the two-step dialog shown over the intro. */
	private HotspotSignupRegistrationCompleteActivity introWithDialog() {
		Intent intro = start();
		assertEquals(HotspotSignupRegistrationCompleteActivity.class.getName(), intro.getComponent().getClassName());
		HotspotSignupRegistrationCompleteActivity activity =
				Robolectric.buildActivity(HotspotSignupRegistrationCompleteActivity.class, intro).setup().get();
		// The continue click is what shows the dialog, which getLatestAlertDialog then returns.
		activity.findViewById(R.id.signup_registration_completed_continue_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.global_tc_notify_text),
				((TextView) dialog.findViewById(R.id.tc_ssid_msg)).getText().toString());
		return activity;
	}

	/**
	 * Gives 0 while the key has never been written; the tests expect 1 after an accept and -1
	 * after a decline.
	 */
	private int stored() {
		return app.getSharedPreferences("hotspotservice", 0).getInt("global-tc-accepted", 0);
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs work posted by the button handler, such as finishing or
		// starting an activity, before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readAndAcceptOpensUsageScreenAndNextStartGoesThere() {
		introWithDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The read-terms message inside the dialog, not one of its buttons, opens the full terms
		// screen and leaves the dialog showing.
		dialog.findViewById(R.id.tc_read_terms_msg).performClick();
		Intent terms = shadowOf(app).getNextStartedActivity();
		assertEquals(HotspotDisplayGlobalTCActivity.class.getName(), terms.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(HotspotDisplayGlobalTCActivity.class, terms).setup().get();
		screen.findViewById(R.id.eula_accept).performClick();
		assertEquals(1, stored());
		// Accepting on the terms screen must also dismiss the dialog still open over the intro.
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
		assertEquals(USAGE, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A second start now reads 1 and goes straight to the usage screen, skipping the intro.
		assertEquals(USAGE, start().getComponent().getClassName());
	}

	@Test
	public void settingsTermsAcceptWorksInFreshProcessWithoutIntro() {
		// Clearing the static dialog reproduces a process where the intro never ran, so accepting
		// from settings must not rely on it.
		HotspotIntroActivity.dialog = null; // no intro has been created in this process
		Intent prefs = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
		PreferenceActivity settings = Robolectric.buildActivity(OffloaderSettingsActivity.class, prefs).setup().get();
		// The terms-screen intent comes from the settings preference keyed "terms_of_service", not
		// from the intro.
		Intent terms = OffloaderSettingsActivityTest.open(settings, "terms_of_service");

		Activity screen = Robolectric.buildActivity(HotspotDisplayGlobalTCActivity.class, terms).setup().get();
		screen.findViewById(R.id.eula_accept).performClick();
		assertEquals(1, stored());
		assertTrue(screen.isFinishing());
		assertEquals(USAGE, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void declinedInDialogClosesIntroAndNextStartShowsIntroAgain() {
		Activity intro = introWithDialog();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, stored());
		assertTrue(intro.isFinishing());
		// A decline from the dialog starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// With -1 stored, the next start shows the intro again.
		assertEquals(HotspotSignupRegistrationCompleteActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void dialogAcceptWorksAfterTermsScreenDeclinedAndStopped() {
		Activity intro = introWithDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.tc_read_terms_msg).performClick();
		ActivityController<HotspotDisplayGlobalTCActivity> terms = Robolectric.buildActivity(
				HotspotDisplayGlobalTCActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// Declining on the full screen stores -1 and closes only that screen; the intro and its
		// dialog stay.
		terms.get().findViewById(R.id.eula_decline).performClick();
		assertEquals(-1, stored());
		assertTrue(terms.get().isFinishing());
		assertFalse(intro.isFinishing());
		// Destroying the declined screen first checks that the dialog's accept does not need that
		// screen alive.
		terms.pause().stop().destroy();

		// The dialog's positive button overwrites the earlier -1 with 1.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, stored());
		assertTrue(intro.isFinishing());
		assertFalse(dialog.isShowing());
		assertEquals(USAGE, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsScreenLoadsTextAndHidesButtonsOnceAccepted() throws InterruptedException {
		ActivityController<HotspotDisplayGlobalTCActivity> controller =
				Robolectric.buildActivity(HotspotDisplayGlobalTCActivity.class).setup();
		HotspotDisplayGlobalTCActivity screen = controller.get();
		WebView web = (WebView) screen.findViewById(R.id.eula_webview);
		// The text is loaded from a timer thread after 500 ms.
		for (int i = 0; i < 30 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.global_tc_text), shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.eula_bottom).getVisibility());

		// commit() writes at once, so the value is stored before the screen is paused and resumed.
		app.getSharedPreferences("hotspotservice", 0).edit().putInt("global-tc-accepted", 1).commit();
		// Pausing and resuming makes the screen check the stored value again; with 1 stored it
		// hides the accept and decline bar.
		controller.pause().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.eula_bottom).getVisibility());
	}

	@Test
	public void twoStepsScreenAcceptDeclineAndCancel() {
		Activity accepting = Robolectric.buildActivity(HotspotDisplayGlobalTCTwoStepsActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, stored());
		assertTrue(accepting.isFinishing());
		assertEquals(USAGE, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Each block builds a new activity; the stored value carries over and is overwritten by
		// the next answer.
		Activity declining = Robolectric.buildActivity(HotspotDisplayGlobalTCTwoStepsActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, stored());
		assertTrue(declining.isFinishing());

		Activity cancelling = Robolectric.buildActivity(HotspotDisplayGlobalTCTwoStepsActivity.class).setup().get();
		// Cancelling, as with the back key, goes through neither button; the screen must still
		// finish and start nothing.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, stored());
		assertTrue(cancelling.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void helpReachesLegendAndItsTermsDialog() {
		Activity help = Robolectric.buildActivity(HotspotOffloaderDescriptionActivity.class).setup().get();
		// The help screen's continue button uses the same id as the intro's.
		help.findViewById(R.id.signup_registration_completed_continue_button).performClick();
		assertTrue(help.isFinishing());
		Intent legend = shadowOf(app).getNextStartedActivity();
		assertEquals(HotspotOffloaderLegendActivity.class.getName(), legend.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(HotspotOffloaderLegendActivity.class, legend).setup().get();
		screen.findViewById(R.id.offload_legend_continue_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.global_tc_notify_text),
				((TextView) dialog.findViewById(R.id.tc_ssid_msg)).getText().toString());
	}

	@Test
	public void aboutShowsAboutTextWithoutContinue() {
		// The "fromAbout" extra makes the intro activity show the about text and hide continue,
		// INVISIBLE so it keeps its layout space.
		Intent about = new Intent(app, HotspotSignupRegistrationCompleteActivity.class).putExtra("fromAbout", true);
		Activity screen = Robolectric.buildActivity(HotspotSignupRegistrationCompleteActivity.class, about).setup().get();
		assertEquals(app.getString(R.string.about),
				((TextView) screen.findViewById(R.id.offloader_introduction_msg)).getText().toString());
		assertEquals(View.INVISIBLE,
				screen.findViewById(R.id.signup_registration_completed_continue_button).getVisibility());
	}
}
