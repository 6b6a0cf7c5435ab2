/*
 * Stores, overwrites and removes values through PreferencesResolver's static helpers over the
 * application's content resolver. A second putInt replaces the first, and after removal by a
 * single key or by an array of keys, contains is false and the getters return their defaults while
 * other keys stay.
 */
package com.ixvirio.meter.controller.db;

import static com.ixvirio.meter.controller.db.PreferencesResolver.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PreferencesResolverTest {

	@Test
	public void valuesAreStoredReplacedAndRemovedThroughTheProvider() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		putInt(cr, "i", 7);
		putInt(cr, "i", 8);
		// 5000000000 is above the int maximum of 2147483647, so the long must come back
		// untruncated.
		putLong(cr, "l", 5000000000L);
		putBoolean(cr, "b", true);
		assertEquals(8, getInt(cr, "i"));
		assertEquals(5000000000L, getLong(cr, "l", -1));
		assertTrue(getBoolean(cr, "b"));

		remove(cr, "i");
		remove(cr, new String[] { "l" });
		assertFalse(contains(cr, "i"));
		// A removed key gives the default passed in, here "x".
		assertEquals("x", getString(cr, "i", "x"));
		assertEquals(-1, getLong(cr, "l", -1));
		assertTrue(contains(cr, "b"));
	}
}
