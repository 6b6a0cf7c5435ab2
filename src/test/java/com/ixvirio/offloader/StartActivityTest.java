/*
 * Launches StartActivity with every requested permission granted and checks that it finishes after
 * starting one screen. With no terms acceptance stored, it opens the registration-complete screen
 * and starts the EULA-state service intent with displayed true. That intent resolves to
 * OffloaderService. With global-tc-accepted set to 1, it opens the data-usage details screen with
 * only CLEAR_TOP set.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher starts the service and routes by terms acceptance. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private Application app;

	@Before
	public void grantAll() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	private Intent launch() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		// Taking the next started activity removes it from the queue, so each launch returns its
		// own screen.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startsServiceAndShowsIntroUntilTermsAccepted() {
		Intent opened = launch();
		assertEquals("com.ixvirio.offloader.standardDialogs.eula.HotspotSignupRegistrationCompleteActivity",
				opened.getComponent().getClassName());

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.ixvirio.hotspot.HotspotService.EulaScreenState", service.getAction());
		// The service is told that the intro screen is being shown.
		assertTrue(service.getBooleanExtra("displayed", false));
		// Resolving through the package manager checks that the manifest maps this action to
		// OffloaderService.
		assertEquals(OffloaderService.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);
	}

	@Test
	public void acceptedTermsOpenThePrimaryScreen() {
		app.getSharedPreferences("hotspotservice", 0).edit().putInt("global-tc-accepted", 1).commit();
		Intent opened = launch();
		assertEquals("com.ixvirio.meter.ui.activities.DataUsageDetailsActivity",
				opened.getComponent().getClassName());
		// Equality means CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
	}
}
