/*
 * Constants for the key/value table: its name, its content URI under the provider authority, and
 * the column names shared by the provider's schema and PreferencesResolver.
 */
package com.ixvirio.meter.controller.db;

import android.net.Uri;

public class SimpleDataTable {
	public static final String DATABASE_TABLE = "simpleData";
	public static final Uri CONTENT_URI = Uri.parse("content://" + DataboosterContentProvider.AUTHORITY + '/' + DATABASE_TABLE);
	public static final String COLUMN_UID = "_id";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
}
