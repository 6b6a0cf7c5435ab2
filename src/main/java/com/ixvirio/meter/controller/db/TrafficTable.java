/*
 * Contract for the three traffic tables: each supplies its table name and content URI, and the
 * constants name the schema columns, the ContentValues key carrying the caller's SQL fragment, the
 * aggregate result columns and the path suffixes.
 */
package com.ixvirio.meter.controller.db;

import android.net.Uri;

public interface TrafficTable {
	String getDatabaseName();
	Uri getContentUri();
	static final String COLUMN_ID = "_id";

	static final String STATS_UNION_QUERY = "statsUnionQuery";
	static final String COLUMN_BYTES = "bytes";
	static final String COLUMN_DATE = "date";
	static final String COLUMN_SIM = "sim";
	static final String COLUMN_UID = "uid";

	static final String APPLICATION_TOTAL = "applicationTotal";
	static final String TOTAL = "total";

	/**
	 * Each suffix is joined with a slash to the wifi or mobile table name to form an aggregate
	 * query path.
	 */
	String APPLICATION_TOTAL_URI_SUFFIX = "applicationTotalSuffix";
	String APPLICATION_TOTAL_AFTER_DATE_SUFFIX = "applicationTotalAfterDateSuffix";
	String TOTAL_AFTER_DATE_SUFFIX = "totalAfterDateSuffix";
	String TOTAL_URI_SUFFIX = "totalSuffix";
}
