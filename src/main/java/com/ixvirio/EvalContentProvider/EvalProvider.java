/*
 * Stores eval events in one SQLite table in eval.db and serves them through the content provider
 * interface. onCreate only builds the open helper, so the database is opened and the table created
 * on the first insert or query. insert returns the new row's URI under CONTENT_URI, and delete and
 * update change no rows.
 */
package com.ixvirio.EvalContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The eval event store: one events table. query passes selection and sort order into its SQL
 * unchanged, so a sort order may carry a LIMIT.
 */
public class EvalProvider extends ContentProvider {
	public static final String AUTHORITY = "com.ixvirio.provider.eval";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");

	private static final String TABLE = "events";
	/**
	 * Schema version 1: onCreate runs this only when eval.db does not exist yet, and onUpgrade is
	 * empty, so an existing database keeps the table it was created with.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, event_type INTEGER, event_time INTEGER, "
			+ "decision TEXT, reason TEXT, ssid TEXT, conn_pref REAL, system_intent TEXT, "
			+ "system_desc TEXT, bearer TEXT, signal_strength REAL, operator_name TEXT, "
			+ "mobile_protocol TEXT, throughput REAL, is_cvn INTEGER)";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "eval.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, which gives a null URI;
		// id 5 gives CONTENT_URI with /5 appended.
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is not read, so every URI reads the events table; grouping and having are always
		// null.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.ixvirio.event";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are never removed through the provider, so the count is always 0.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
