package com.ixvirio.hotspot.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.ixvirio.hotspot.service.HotspotService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * The hotspot's log facility and identity. Every log line goes to logcat and is appended to the
 * log file that HotspotService.getLogFileName() names at the external storage root.
 */
public class Hotspot {
	private static final String UUID_KEY = "hotspot-uuid";

	private final Context mContext;

	public Hotspot(Context context) {
		mContext = context;
	}

	public static void hotspotLog(String tag, String msg) {
		hotspotLog(tag, Log.DEBUG, msg);
	}

	public static void hotspotLog(String tag, int level, String msg) {
		Log.println(level, tag, msg);
		appendToLogFile(tag + ": " + msg);
	}

	public static void hotspotLogStackTrace(String tag, Throwable e) {
		hotspotLog(tag, Log.ERROR, Log.getStackTraceString(e));
	}

	private static synchronized void appendToLogFile(String line) {
		File log = new File(Environment.getExternalStorageDirectory(), HotspotService.LOG_FILE_NAME);
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			// logcat already has the line
		}
	}

	/**
	 * This installation's id: made on first use and kept in the hotspotservice preferences.
	 */
	public synchronized String hotspotUuid() {
		SharedPreferences prefs = mContext.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
		String uuid = prefs.getString(UUID_KEY, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}
}
