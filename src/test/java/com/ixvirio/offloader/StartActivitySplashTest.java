/*
 * Checks StartActivity when the splash is turned on and no primary screen is named. A Resources
 * shadow makes have_application_splash_screen true and signup_primary_activity_class empty, and
 * passes every other id to the real Resources. With the terms already accepted, the launch ends
 * the splash later. The test then waits in real time, idling the main looper, until an AlertDialog
 * with the headless message appears.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Job 1, splash branch: a headless build with the splash on shows its dialog once the splash ends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivitySplashTest.HeadlessSplashResources.class)
public class StartActivitySplashTest {

	/** The app ships without a splash and with a primary screen; this turns on one and names none. */
	@Implements(Resources.class)
	public static class HeadlessSplashResources extends ShadowResources {
		@RealObject
		private Resources real;

		@Implementation
		protected boolean getBoolean(int id) {
			// The splash id returns true without consulting the real value; any other boolean
			// comes from the real Resources.
			return id == R.bool.have_application_splash_screen || reflector(ResourcesDirect.class, real).getBoolean(id);
		}

		@Implementation
		protected String getString(int id) {
			// An empty primary class name is what the dialog case depends on; every other string
			// is real.
			return id == R.string.signup_primary_activity_class ? "" : reflector(ResourcesDirect.class, real).getString(id);
		}

		@ForType(Resources.class)
		interface ResourcesDirect {
			@Direct
			boolean getBoolean(int id);

			@Direct
			String getString(int id);
		}
	}

	@Test
	public void headlessDialogShowsWhenTheSplashEnds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Accepting the terms takes the launch past the intro screen toward the primary screen,
		// which is empty here.
		app.getSharedPreferences("hotspotservice", 0).edit().putInt("global-tc-accepted", 1).commit();

		Robolectric.buildActivity(StartActivity.class).setup();
		// Up to ten seconds for the splash to finish.
		long deadline = System.currentTimeMillis() + 10000;
		// The dialog appears only after the splash ends, so the loop sleeps and idles repeatedly
		// rather than idling once.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog headless = ShadowAlertDialog.getLatestAlertDialog();
		// Null here means no dialog appeared within the ten seconds.
		assertNotNull(headless);
		assertEquals(app.getString(R.string.headless_dialog_msg), shadowOf(headless).getMessage());
	}
}
