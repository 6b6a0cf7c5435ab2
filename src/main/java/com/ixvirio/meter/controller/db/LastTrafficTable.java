/*
 * Pairs the last-traffic table, which the provider's schema limits to one row per uid, with its
 * name and its content URI under the provider authority.
 */
package com.ixvirio.meter.controller.db;

import android.net.Uri;

public class LastTrafficTable implements TrafficTable {
    private static final String DATABASE_TABLE = "lastTrafficStats";
    private static final Uri CONTENT_URI = Uri.parse("content://" + DataboosterContentProvider.AUTHORITY + "/" + DATABASE_TABLE);

    @Override
    public String getDatabaseName() {
        return DATABASE_TABLE;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

}
