/*
 * Checks how OffloaderUtils stores the wizard page list in the "hotspotservice" preferences. Each
 * page is given as a string resource name, turned into the class name that resource holds, saved
 * one slot per page, then reloaded, shrunk and cleared. A reload fails as a whole if any name has
 * no resource. Policy values are read back through OffloaderUtils only while an OffloaderService
 * instance is alive.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvirio.offloader.curatorService.WifiHysteresis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 14: wizard page class names and policy values. */
@RunWith(RobolectricTestRunner.class)
public class OffloaderUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The expected page entries are the values of these resources, not the names passed in.
	 */
	private final String terms = ctx.getString(R.string.eula_accept_terms_activity);
	private final String primary = ctx.getString(R.string.signup_primary_activity_class);

	@Test
	public void wizardPagesSavedLoadedCleared() {
		// The hyphenated name and the underscored name used below both resolve to the same terms
		// resource, as the assertion after this call shows.
		OffloaderUtils.updateViewPagesPreferences(ctx,
				new String[] {"eula-accept-terms-activity", "signup_primary_activity_class"});
		// Saving a new page list sets the changed flag.
		assertTrue(OffloaderUtils.getPagesPrefsChanged());
		assertArrayEquals(new String[] {terms, primary}, OffloaderUtils.loadPagesArray(ctx));

		OffloaderUtils.updateViewPagesPreferences(ctx, new String[] {"eula_accept_terms_activity"});
		assertArrayEquals(new String[] {terms}, OffloaderUtils.loadPagesArray(ctx));
		// Going from two pages to one removes the slot key "pages-Preferences_1". Slots are
		// numbered from 0, and a stale slot is not left behind.
		assertFalse(ctx.getSharedPreferences("hotspotservice", 0).contains("pages-Preferences_1"));

		OffloaderUtils.clearPagesArray(ctx);
		// After clearing, the count is 0 and loading gives an empty array rather than null.
		assertEquals(0, OffloaderUtils.getNumPages(ctx));
		assertEquals(0, OffloaderUtils.loadPagesArray(ctx).length);
	}

	@Test
	public void aNameWithoutResourceSavesNothing() {
		// Seeds a known list so the assertion below can show that it is left unchanged.
		OffloaderUtils.savePagesArray(ctx, new String[] {terms});
		// The first name resolves but "no-such-page" does not, so the whole reload returns false
		// and saves nothing.
		assertFalse(OffloaderUtils.reloadPagesClassNames(ctx,
				new String[] {"signup_primary_activity_class", "no-such-page"}));
		assertArrayEquals(new String[] {terms}, OffloaderUtils.loadPagesArray(ctx));
	}

	@Test
	public void policyValuesComeFromTheRunningService() {
		// The values are stored before the service is created, so its startup has them to serve.
		WifiHysteresis.saveHasHysteresis(ctx, true);
		WifiHysteresis.saveGetHysteresis(ctx, 4);
		// Only onCreate runs here; the service is not started with an intent.
		ServiceController<OffloaderService> service =
				Robolectric.buildService(OffloaderService.class).create();
		// While the service exists, the stored true and 4 come back; the scan count is read as a
		// double, 4.0.
		assertTrue(OffloaderUtils.getBooleanFromPolicy(WifiHysteresis.HYSTERESIS_ACTIVE, false));
		assertEquals(4.0, OffloaderUtils.getDoubleFromPolicy(WifiHysteresis.HYSTERESIS_SCANS, 0), 0);

		// After destroy, each read falls back to its default argument: false, and the 2 passed in.
		service.destroy();
		assertFalse(OffloaderUtils.getBooleanFromPolicy(WifiHysteresis.HYSTERESIS_ACTIVE, false));
		assertEquals(2.0, OffloaderUtils.getDoubleFromPolicy(WifiHysteresis.HYSTERESIS_SCANS, 2), 0);
	}
}
