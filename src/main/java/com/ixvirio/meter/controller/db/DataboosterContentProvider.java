/*
 * Exposes one SQLite database through content URIs: a key/value table plus three per-uid traffic
 * tables (last, wifi and mobile). A static UriMatcher maps each table name to an integer code, and
 * does the same for each wifi and mobile table name joined with one of four aggregate suffixes;
 * each public entry point switches on that code. insert, delete and query are synchronized on the
 * provider instance, catch any Exception thrown inside, log it and return null or 0 instead of
 * propagating it. The nested DatabaseHelper creates the four tables, and on a version change it
 * rebuilds them, carrying over only the key/value rows.
 */
package com.ixvirio.meter.controller.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.ixvirio.meter.controller.DBLogger;

import java.util.ArrayList;
import java.util.Collection;

public class DataboosterContentProvider extends ContentProvider {

	/**
	 * Every catch block in this class and in DatabaseHelper reports through this logger.
	 */
	private static final DBLogger L = DBLogger.getLogger(DataboosterContentProvider.class.getSimpleName());
	/**
	 * The table classes build their content URIs from this authority, so the URIs they hand out
	 * resolve to this provider.
	 */
	public static final String AUTHORITY = "com.ixvirio.meter.controller.db.DataboosterContentProvider";

	private static final String SIMPLE_DATA_URI = "vnd.android.cursor.dir/vnd.meter.simpledata";

	/**
	 * The switches below compare against these codes, so each registered path needs its own
	 * distinct value.
	 */
	private static final int CODE_SIMPLE_DATA_TABLE = 18;

	/**
	 * With "or replace", a row that collides with a unique constraint replaces the existing row
	 * instead of failing the statement.
	 */
	private static final String INSERT_OR_REPLACE_INTO = "insert or replace into ";
	private static final TrafficTable wifiStatsTable = new WifiTrafficTable();
	private static final TrafficTable mobileStatsTable = new MobileTrafficTable();
	private static final TrafficTable lastStatsTable = new LastTrafficTable();
	/**
	 * match() returns NO_MATCH for unregistered paths, which sends every switch below to its
	 * default branch.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String DATABASE_NAME = "databooster.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops every table and
	 * keeps only the key/value rows.
	 */
	private static final int DATABASE_VERSION = 16;
	private static final String LAST_TRAFFIC_URI = "vnd.android.cursor.dir/vnd.meter.lastTrafficStats";
	private static final String TEST_WIFI_URI = "vnd.android.cursor.dir/vnd.meter.testWifi";
	private static final String TEST_MOBILE_URI = "vnd.android.cursor.dir/vnd.meter.testMobile";

	private static final int CODE_TOTAL_APPLICATION_MOBILE = 28;
	private static final int CODE_TOTAL_APPLICATION_MOBILE_AFTER_DATE = 30;
	private static final int CODE_TOTAL_APPLICATION_WIFI_AFTER_DATE = 29;
	private static final int CODE_TOTAL_APPLICATION_WIFI = 27;
	private static final int CODE_TRAFFIC_STATS_LAST = 21;
	private static final int CODE_WIFI_STATS = 23;
	private static final int CODE_MOBILE_STATS = 24;
	private static final int CODE_TOTAL_WIFI = 25;
	private static final int CODE_TOTAL_MOBILE = 26;
	private static final int CODE_TOTAL_WIFI_AFTER_DATE = 31;
	private static final int CODE_TOTAL_MOBILE_AFTER_DATE = 32;

	static {
		uriMatcher.addURI(AUTHORITY, lastStatsTable.getDatabaseName(), CODE_TRAFFIC_STATS_LAST);
		uriMatcher.addURI(AUTHORITY, wifiStatsTable.getDatabaseName(), CODE_WIFI_STATS);
		uriMatcher.addURI(AUTHORITY, mobileStatsTable.getDatabaseName(), CODE_MOBILE_STATS);

		uriMatcher.addURI(AUTHORITY, SimpleDataTable.DATABASE_TABLE, CODE_SIMPLE_DATA_TABLE);

		// Suffixed paths are aggregate views handled only by query; insert and delete log an
		// IllegalArgumentException for them and return null or 0, while getType throws it
		// uncaught.
		uriMatcher.addURI(AUTHORITY, wifiStatsTable.getDatabaseName() + '/'
				+ TrafficTable.TOTAL_URI_SUFFIX, CODE_TOTAL_WIFI);
		uriMatcher.addURI(AUTHORITY, mobileStatsTable.getDatabaseName() + '/'
				+ TrafficTable.TOTAL_URI_SUFFIX, CODE_TOTAL_MOBILE);
		
		uriMatcher.addURI(AUTHORITY, wifiStatsTable.getDatabaseName() + '/'
				+ TrafficTable.APPLICATION_TOTAL_URI_SUFFIX, CODE_TOTAL_APPLICATION_WIFI);
		uriMatcher.addURI(AUTHORITY, mobileStatsTable.getDatabaseName() + '/'
				+ TrafficTable.APPLICATION_TOTAL_URI_SUFFIX, CODE_TOTAL_APPLICATION_MOBILE);

		// The after-date variants need exactly one selection argument, which is bound to the "date
		// > ?" placeholder in the aggregate SQL.
		uriMatcher.addURI(AUTHORITY, wifiStatsTable.getDatabaseName() + '/'
				+ TrafficTable.APPLICATION_TOTAL_AFTER_DATE_SUFFIX, CODE_TOTAL_APPLICATION_WIFI_AFTER_DATE);
		uriMatcher.addURI(AUTHORITY, wifiStatsTable.getDatabaseName() + '/'
				+ TrafficTable.TOTAL_AFTER_DATE_SUFFIX, CODE_TOTAL_WIFI_AFTER_DATE);

		uriMatcher.addURI(AUTHORITY, mobileStatsTable.getDatabaseName() + '/'
				+ TrafficTable.APPLICATION_TOTAL_AFTER_DATE_SUFFIX, CODE_TOTAL_APPLICATION_MOBILE_AFTER_DATE);
		uriMatcher.addURI(AUTHORITY, mobileStatsTable.getDatabaseName() + '/'
				+ TrafficTable.TOTAL_AFTER_DATE_SUFFIX, CODE_TOTAL_MOBILE_AFTER_DATE);
	}

	/**
	 * Assigned in onCreate; every data method dereferences it, so they rely on onCreate having run
	 * first.
	 */
	private DatabaseHelper dbOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper does not open the file here; creation or upgrade happens on the first
		// getWritableDatabase or getReadableDatabase call.
		dbOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			switch (uriMatcher.match(uri)) {
				case CODE_TRAFFIC_STATS_LAST:
					count = db.delete(lastStatsTable.getDatabaseName(), where, whereArgs);
					break;
				case CODE_WIFI_STATS:
					count = db.delete(wifiStatsTable.getDatabaseName(), where, whereArgs);
					break;
				case CODE_MOBILE_STATS:
					count = db.delete(mobileStatsTable.getDatabaseName(), where, whereArgs);
					break;
				case CODE_SIMPLE_DATA_TABLE:
					count = db.delete(SimpleDataTable.DATABASE_TABLE, where, whereArgs);
					break;
				default:
					throw new IllegalArgumentException("[delete] Unknown URI : " + uri);
			}
			// Observers of this URI are notified after every matched delete, even when no row
			// matched and count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			L.e(e);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case CODE_TRAFFIC_STATS_LAST:
				return LAST_TRAFFIC_URI;
			case CODE_WIFI_STATS:
				return TEST_WIFI_URI;
			case CODE_MOBILE_STATS:
				return TEST_MOBILE_URI;
			case CODE_SIMPLE_DATA_TABLE:
				return SIMPLE_DATA_URI;
			default:
				throw new IllegalArgumentException("[getType] Unknown URI : " + uri);
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues cv) {
		try {
			switch (uriMatcher.match(uri)) {
				case CODE_TRAFFIC_STATS_LAST:
					insertLastAppTrafficData(lastStatsTable, cv);
					break;
				case CODE_WIFI_STATS:
					insertAppTrafficData(wifiStatsTable, cv);
					break;
				case CODE_MOBILE_STATS:
					insertAppTrafficData(mobileStatsTable, cv);
					break;
				case CODE_SIMPLE_DATA_TABLE:
					insertSimpleData(cv);
					break;
				default:
					throw new IllegalArgumentException("[insert] Unknown URI : " + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		} catch (Exception e) {
			L.e(e);
		}
		return null;
	}

	/**
	 * Builds "insert or replace into <table> SELECT uid AS uid, bytes AS bytes, date AS date,
	 * 'sim' AS sim" and appends the caller's STATS_UNION_QUERY fragment to it. The unique (uid,
	 * date, sim) constraint means a second insert for the same triple replaces the earlier row. If
	 * bytes, uid or date is absent, unboxing the null throws a NullPointerException, which insert
	 * logs.
	 */
	private void insertAppTrafficData(TrafficTable trafficTable, ContentValues cv) {

		String simCode = cv.getAsString(TrafficTable.COLUMN_SIM);
		long bytes = cv.getAsLong(TrafficTable.COLUMN_BYTES);
		int uid = cv.getAsInteger(TrafficTable.COLUMN_UID);
		long date = cv.getAsLong(TrafficTable.COLUMN_DATE);

		String statsUnionQuery = cv.getAsString(TrafficTable.STATS_UNION_QUERY);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		// The statement has no column list, so values are assigned by position; the order uid,
		// bytes, date, sim must stay in step with CREATE_TABLE_TEST_WIFI and
		// CREATE_TABLE_TEST_MOBILE.
		SQLiteStatement statement = db.compileStatement(INSERT_OR_REPLACE_INTO + trafficTable.getDatabaseName() + " SELECT " + uid + " AS " + TrafficTable.COLUMN_UID + ", "
				+ bytes + " AS " + TrafficTable.COLUMN_BYTES + ", " + date + " AS " + TrafficTable.COLUMN_DATE + ", '" + simCode + "' AS " + TrafficTable.COLUMN_SIM
				+ " " + statsUnionQuery);
		statement.execute();
		statement.close();
	}

	/**
	 * Same shape as insertAppTrafficData without a date. Because uid is the primary key of the
	 * last table, each uid keeps exactly one row, and each insert replaces it.
	 */
	private void insertLastAppTrafficData(TrafficTable trafficTable, ContentValues cv) {
		String simCode = cv.getAsString(TrafficTable.COLUMN_SIM);
		long bytes = cv.getAsLong(TrafficTable.COLUMN_BYTES);
		int uid = cv.getAsInteger(TrafficTable.COLUMN_UID);

		String statsUnionQuery = cv.getAsString(TrafficTable.STATS_UNION_QUERY);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		// Positional order uid, bytes, sim matches CREATE_TABLE_LAST_TRAFFIC_STATS.
		SQLiteStatement statement = db.compileStatement(INSERT_OR_REPLACE_INTO + trafficTable.getDatabaseName() + " SELECT " + uid + " AS " + TrafficTable.COLUMN_UID + ", "
				+ bytes + " AS " + TrafficTable.COLUMN_BYTES + ", '" + simCode + "' AS " + TrafficTable.COLUMN_SIM + " " + statsUnionQuery);
		statement.execute();
		statement.close();
	}

	/**
	 * Key and value are bound as parameters. The unique key turns this into an upsert: writing k=1
	 * and then k=2 leaves one row holding 2 under a fresh autoincremented _id, because replace
	 * deletes the old row before inserting. bindString rejects null, so a null value fails here
	 * and the exception is logged by insert.
	 */
	private void insertSimpleData(ContentValues values) {

		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		String sql = "insert or replace into " + SimpleDataTable.DATABASE_TABLE + "(" + SimpleDataTable.COLUMN_KEY + ", " +
				SimpleDataTable.COLUMN_VALUE + ") " + "values (?, ?)";
		SQLiteStatement statement = database.compileStatement(sql);
		statement.bindString(1, values.getAsString(SimpleDataTable.COLUMN_KEY));
		statement.bindString(2, values.getAsString(SimpleDataTable.COLUMN_VALUE));
		statement.execute();
		statement.close();
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sort) {
		Cursor c = null;
		try {
			switch (uriMatcher.match(uri)) {
				case CODE_TRAFFIC_STATS_LAST:
					SQLiteDatabase lastDatabase = dbOpenHelper.getReadableDatabase();
					c = lastDatabase.query(lastStatsTable.getDatabaseName(), columns, selection, selectionArgs, null, null, sort);
					break;
				case CODE_WIFI_STATS:
					SQLiteDatabase wifiDatabase = dbOpenHelper.getReadableDatabase();
					c = wifiDatabase.query(wifiStatsTable.getDatabaseName(), columns, selection, selectionArgs, null, null, sort);
					break;
				case CODE_MOBILE_STATS:
					SQLiteDatabase mobileDatabase = dbOpenHelper.getReadableDatabase();
					c = mobileDatabase.query(mobileStatsTable.getDatabaseName(), columns, selection, selectionArgs, null, null, sort);
					break;
				case CODE_SIMPLE_DATA_TABLE:
					SQLiteDatabase simpleDatabase = dbOpenHelper.getReadableDatabase();
					c = simpleDatabase.query(SimpleDataTable.DATABASE_TABLE, columns, selection, selectionArgs, null, null, sort);
					break;
				case CODE_TOTAL_WIFI:// = 25;
					return getTotalsCursor(wifiStatsTable);
				case CODE_TOTAL_MOBILE:// = 26;
					return getTotalsCursor(mobileStatsTable);
				case CODE_TOTAL_APPLICATION_WIFI:// = 27;
					return getApplicationsStatsCursor(wifiStatsTable);
				case CODE_TOTAL_APPLICATION_MOBILE:// = 28;
					return getApplicationsStatsCursor(mobileStatsTable);
				case CODE_TOTAL_APPLICATION_WIFI_AFTER_DATE:// = 29;
					return getApplicationsStatsCursorAfterDate(wifiStatsTable, selectionArgs);
				case CODE_TOTAL_APPLICATION_MOBILE_AFTER_DATE:// = 30;
					return getApplicationsStatsCursorAfterDate(mobileStatsTable, selectionArgs);
				case CODE_TOTAL_WIFI_AFTER_DATE:// = 31;
					return getTotalsCursorAfterDate(wifiStatsTable, selectionArgs);
				case CODE_TOTAL_MOBILE_AFTER_DATE:// = 32;
					return getTotalsCursorAfterDate(mobileStatsTable, selectionArgs);
				default:
					throw new IllegalArgumentException("[query] Unknown URI " + uri);
			}
			// Only the four plain table cases reach this line, so insert and delete notifications
			// on the same URI reach observers of these cursors.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			L.e(e);
		}
		return c;
	}

	/**
	 * Gives one row per uid, with columns uid and applicationTotal. For example, rows (5, 100),
	 * (5, 50) and (7, 10) give (5, 150) and (7, 10).
	 */
	private Cursor getApplicationsStatsCursor(TrafficTable trafficTable) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		return database.rawQuery("SELECT " + TrafficTable.COLUMN_UID + "," + "sum(" + TrafficTable.COLUMN_BYTES + ")" + " as " +
				TrafficTable.APPLICATION_TOTAL + " FROM " + trafficTable.getDatabaseName() + " GROUP BY " + TrafficTable
				.COLUMN_UID, null);
	}

	/**
	 * Returns a single row in the total column. On an empty table SQL sum yields NULL, so that
	 * row's total is null rather than 0.
	 */
	private Cursor getTotalsCursor(TrafficTable trafficTable) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		return database.rawQuery("select sum(" + TrafficTable.COLUMN_BYTES + ") as " + TrafficTable.TOTAL + " from " + trafficTable
				.getDatabaseName(), null);
	}

	/**
	 * Same grouping limited to rows whose date is strictly greater than selectionArgs[0], so a row
	 * dated exactly at the bound is left out. The bound text is compared numerically because the
	 * date column has integer affinity.
	 */
	private Cursor getApplicationsStatsCursorAfterDate(TrafficTable trafficTable, String[] selectionArgs) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		return database.rawQuery("SELECT " + TrafficTable.COLUMN_UID + "," + "sum(" + TrafficTable.COLUMN_BYTES + ")" + " as " +
				TrafficTable.APPLICATION_TOTAL + " FROM " + trafficTable.getDatabaseName() + " WHERE " + TrafficTable.COLUMN_DATE + " > ?" +
				" GROUP BY " + TrafficTable.COLUMN_UID, selectionArgs);
	}

	/**
	 * A single-row total over rows whose date is strictly after selectionArgs[0]; like
	 * getTotalsCursor, it yields null when no row qualifies.
	 */
	private Cursor getTotalsCursorAfterDate(TrafficTable trafficTable, String[] selectionArgs) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		return database.rawQuery("select sum(" + TrafficTable.COLUMN_BYTES + ") as " + TrafficTable.TOTAL + " from " + trafficTable
				.getDatabaseName() + " WHERE " + TrafficTable.COLUMN_DATE + " > ?", selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Owns the schema of the four tables: it creates them on a new file and rebuilds them on a
	 * version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DROP_IF_EXIST = "DROP TABLE IF EXISTS ";
		/**
		 * Each column fragment ends with a comma so the next column or the unique clause can
		 * follow directly; integer columns default to 0.
		 */
		private static final String INTEGER_NOT_NULL = " integer not null default 0,";
		private static final String INTEGER_PRIMARY_KEY = " integer primary key,";
		private static final String CREATE_TABLE = "create table ";
		private static final String UNIQUE = "unique (";
		private static final String COMMA = ",";

		/**
		 * uid is an integer primary key and is also declared unique, so this table holds at most
		 * one row per uid.
		 */
		private static final String CREATE_TABLE_LAST_TRAFFIC_STATS = CREATE_TABLE + lastStatsTable.getDatabaseName() +
				" (" + TrafficTable.COLUMN_UID + INTEGER_PRIMARY_KEY + TrafficTable.COLUMN_BYTES +
				INTEGER_NOT_NULL + TrafficTable.COLUMN_SIM + " text not null," + UNIQUE + TrafficTable.COLUMN_UID + ")" + ");";

		/**
		 * The unique clause spans uid, date and sim, so one uid can have many rows, one per date
		 * and SIM code.
		 */
		private static final String CREATE_TABLE_TEST_WIFI = CREATE_TABLE + wifiStatsTable.getDatabaseName() +
				" (" + TrafficTable.COLUMN_UID + INTEGER_NOT_NULL + TrafficTable.COLUMN_BYTES + INTEGER_NOT_NULL + TrafficTable
				.COLUMN_DATE + INTEGER_NOT_NULL + TrafficTable.COLUMN_SIM + " text not null," + UNIQUE + TrafficTable
				.COLUMN_UID + COMMA + TrafficTable.COLUMN_DATE + COMMA + TrafficTable.COLUMN_SIM + ")" + ");";

		private static final String CREATE_TABLE_TEST_MOBILE = CREATE_TABLE + mobileStatsTable.getDatabaseName() +
				" (" + TrafficTable.COLUMN_UID + INTEGER_NOT_NULL + TrafficTable.COLUMN_BYTES + INTEGER_NOT_NULL + TrafficTable
				.COLUMN_DATE + INTEGER_NOT_NULL + TrafficTable.COLUMN_SIM + " text not null," + UNIQUE + TrafficTable
				.COLUMN_UID + COMMA + TrafficTable.COLUMN_DATE + COMMA + TrafficTable.COLUMN_SIM + ")" + ");";

		/**
		 * _id is autoincremented, key is unique and non-null, and value may be null.
		 */
		private static final String CREATE_TABLE_SIMPLE_DATA = CREATE_TABLE + SimpleDataTable.DATABASE_TABLE + " (" +
				SimpleDataTable.COLUMN_UID + " INTEGER PRIMARY KEY ASC AUTOINCREMENT," + SimpleDataTable.COLUMN_KEY +
				" text not null, " + SimpleDataTable.COLUMN_VALUE + " text, " + UNIQUE + SimpleDataTable.COLUMN_KEY + ")" + ");";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SIMPLE_DATA);
			db.execSQL(CREATE_TABLE_LAST_TRAFFIC_STATS);
			db.execSQL(CREATE_TABLE_TEST_WIFI);
			db.execSQL(CREATE_TABLE_TEST_MOBILE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.setVersion(oldVersion);
				// The snapshot has to be taken before the drops, because it reads the very table
				// that is dropped next.
				Collection<ContentValues> oldSimpleDataValues = getSimpleDataValues(db);
				db.execSQL(DROP_IF_EXIST + SimpleDataTable.DATABASE_TABLE);
				db.execSQL(DROP_IF_EXIST + lastStatsTable.getDatabaseName());
				db.execSQL(DROP_IF_EXIST + wifiStatsTable.getDatabaseName());
				db.execSQL(DROP_IF_EXIST + mobileStatsTable.getDatabaseName());
				onCreate(db);
				db.setVersion(newVersion);
				// This runs after onCreate so the recreated table exists. Only key and value are
				// restored, so each row gets a new _id.
				insertOldTableValues(db, oldSimpleDataValues, SimpleDataTable.DATABASE_TABLE);
			} catch (Exception e) {
				L.e(e);
			}
		}

		/**
		 * An empty collection inserts nothing. SQLiteDatabase.insert reports a failed row by
		 * returning -1 rather than throwing, so one bad row does not stop the rest.
		 */
		private void insertOldTableValues(SQLiteDatabase db, Collection<ContentValues> oldValues, String tableName) {
			if (oldValues.size() > 0) {
				for (ContentValues oldValue : oldValues) {
					db.insert(tableName, null, oldValue);
				}
			}
		}

		/**
		 * Reads every key/value pair, looking up columns by name. If the table is missing, the
		 * query's SQLException is caught and an empty list is returned, so the upgrade still
		 * proceeds.
		 */
		private Collection<ContentValues> getSimpleDataValues(SQLiteDatabase oldDB) {
			Collection<ContentValues> cacheValues = new ArrayList<ContentValues>();
			Cursor cursor = null;
			try {
				cursor = oldDB.rawQuery("SELECT * from " + SimpleDataTable.DATABASE_TABLE, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ContentValues cv = new ContentValues();
						cv.put(SimpleDataTable.COLUMN_KEY, cursor.getString(cursor.getColumnIndex(SimpleDataTable.COLUMN_KEY)));
						cv.put(SimpleDataTable.COLUMN_VALUE, cursor.getString(cursor.getColumnIndex(SimpleDataTable.COLUMN_VALUE)));
						cacheValues.add(cv);
					}
				}
			} catch (SQLException e) {
				L.e(e);
			} finally {
				// The cursor is closed whether or not the query succeeded; a null cursor is
				// tolerated.
				PreferencesResolver.closeCursorSafely(cursor);
			}
			return cacheValues;
		}
	}
}
