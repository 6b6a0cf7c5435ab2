/*
 * Checks the carrier gate in StartActivity. A Resources shadow replaces the allowed_carriers array
 * with one operator and sends every other array id to the real Resources through a Direct
 * reflector call. The SIM operator is then set on the TelephonyManager shadow. A SIM that is not
 * in the list finishes the launch and opens InvalidCarrierActivity with fixed flags. A SIM that is
 * in the list continues to the registration-complete screen.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.PackageManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Job 1, carrier branch: a SIM whose operator is not in allowed_carriers is turned away. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivityCarrierTest.OneCarrierResources.class)
public class StartActivityCarrierTest {

	/** The app allows every carrier (empty list); this names one allowed operator instead. */
	@Implements(Resources.class)
	public static class OneCarrierResources extends ShadowResources {
		/**
		 * Robolectric injects the Resources instance that this shadow stands in for.
		 */
		@RealObject
		private Resources real;

		@Implementation
		protected String[] getStringArray(int id) {
			if (id == R.array.allowed_carriers) {
				return new String[] { "310260" };
			}
			// The Direct call reaches the real method rather than this shadow, so other ids get
			// their real arrays without recursing.
			return reflector(ResourcesDirect.class, real).getStringArray(id);
		}

		@ForType(Resources.class)
		interface ResourcesDirect {
			@Direct
			String[] getStringArray(int id);
		}
	}

	@Test
	public void carrierNotAllowedOpensInvalidCarrierScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so permission prompts play no part in the
		// launch.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// "26201" is not the single allowed operator.
		shadowOf(tm).setSimOperator("26201");
		assertTrue(Robolectric.buildActivity(StartActivity.class).setup().get().isFinishing());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InvalidCarrierActivity.class.getName(), opened.getComponent().getClassName());
		// Equality means these three flags are set and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, opened.getFlags());

		shadowOf(tm).setSimOperator("310260");
		Robolectric.buildActivity(StartActivity.class).setup();
		// Terms have not been accepted in this test, so an allowed carrier gets the
		// registration-complete screen, as in StartActivityTest.
		assertEquals("com.ixvirio.offloader.standardDialogs.eula.HotspotSignupRegistrationCompleteActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
