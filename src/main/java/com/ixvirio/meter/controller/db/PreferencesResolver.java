/*
 * Provides a preferences-style key/value store over the provider's simpleData URI. Values are
 * stored as text: the put methods convert ints, longs and booleans with String.valueOf, and the
 * provider writes them as insert-or-replace on the unique key. The getters read the value column
 * and parse it back, falling back to 0, false or a supplied default when the key is absent. A
 * stored text that does not parse as a number makes getInt or getLong throw NumberFormatException.
 */
package com.ixvirio.meter.controller.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

public final class PreferencesResolver {
	private PreferencesResolver() {

	}

	/**
	 * Builds the key and value columns in the shape insertSimpleData reads.
	 */
	private static ContentValues cacheAndGetValues(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(SimpleDataTable.COLUMN_KEY, key);
		cv.put(SimpleDataTable.COLUMN_VALUE, value);
		return cv;
	}
	public static synchronized void remove(ContentResolver resolver, String key) {
		resolver.delete(SimpleDataTable.CONTENT_URI, SimpleDataTable.COLUMN_KEY + "=?", new String[]{key});
	}

	/**
	 * Issues one delete call per key, and each call sends its own change notification.
	 */
	public static void remove(ContentResolver resolver, String[] keys) {
		for(String itemKey:keys){
			remove(resolver,itemKey);

		}

	}

	public static void putString(ContentResolver resolver, String key, String value) {
		resolver.insert(SimpleDataTable.CONTENT_URI, cacheAndGetValues(key, value));
	}


	public static void putInt(ContentResolver resolver, String key, int value) {
		resolver.insert(SimpleDataTable.CONTENT_URI, cacheAndGetValues(key, String.valueOf(value)));
	}


	public static void putLong(ContentResolver resolver, String key, long value) {
		resolver.insert(SimpleDataTable.CONTENT_URI, cacheAndGetValues(key, String.valueOf(value)));
	}


	public static void putBoolean(ContentResolver resolver, String key, boolean value) {
		resolver.insert(SimpleDataTable.CONTENT_URI, cacheAndGetValues(key, String.valueOf(value)));
	}

	/**
	 * Returns null both when no row matches and when the provider hands back a null cursor after a
	 * logged failure, so a failed read looks like an absent key.
	 */
	private static String getString(ContentResolver resolver, String key) {
		Cursor c = null;
		try {
			c = resolver.query(SimpleDataTable.CONTENT_URI, new String[]{SimpleDataTable.COLUMN_VALUE}, SimpleDataTable.COLUMN_KEY + " = ?", new String[]{key}, null);
			if (c == null || c.getCount() == 0) {
                return null;
            } else {
                c.moveToFirst();
                return c.getString(0);
            }
		} finally {
            closeCursorSafely(c);
        }
	}

	public static synchronized boolean contains(ContentResolver resolver, String key) {
		return getString(resolver, key) != null;
	}


	public static int getInt(ContentResolver resolver, String key) {
		String res = getString(resolver, key);
		return res == null ? 0 : Integer.valueOf(res);
	}

	public static long getLong(ContentResolver resolver, String key) {
		String res = getString(resolver, key);
		return res == null ? 0 : Long.valueOf(res);
	}


	public static boolean getBoolean(ContentResolver resolver, String key) {
		String res = getString(resolver, key);
		// Boolean.valueOf is true only for "true" in any letter case, so a stored "1" reads as
		// false.
		return res == null ? false : Boolean.valueOf(res);
	}


	public static boolean getBoolean(ContentResolver resolver, String key, boolean defaultValue) {
		String res = getString(resolver, key);
		return res != null ? Boolean.valueOf(res) : defaultValue;
	}


	public static int getInt(ContentResolver resolver, String key, int defaultValue) {
		String res = getString(resolver, key);
		return res != null ? Integer.valueOf(res) : defaultValue;
	}


	public static long getLong(ContentResolver resolver, String key, long defaultValue) {
		String res = getString(resolver, key);
		return res != null ? Long.valueOf(res) : defaultValue;
	}

	public synchronized static String getString(ContentResolver resolver, String key, String defaultValue) {
		String res = getString(resolver, key);
		return res != null ? res : defaultValue;
	}

	/**
	 * Tolerates null and already-closed cursors; DatabaseHelper also uses this when reading the
	 * old table during an upgrade.
	 */
	public static void closeCursorSafely(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
