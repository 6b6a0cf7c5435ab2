/*
 * Wraps android.util.Log with a per-instance tag and a fixed minimum level. Each logging method
 * first asks its own LogLevel whether it clears logLevel, then optionally appends the message to a
 * file, then logs it. With logLevel fixed at ERROR and writeToFile false, only the e methods reach
 * Log, and appendLog is not called from them.
 */
package com.ixvirio.meter.controller;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class DBLogger {	

	private final String TAG;

	/**
	 * A message passes when its level's value is at least this one's; with ERROR (3), WARNING (2),
	 * INFO (1) and DEBUG (0) are all dropped.
	 */
	private final LogLevel logLevel = LogLevel.ERROR;
	private final boolean writeToFile = false;	
	
	private static final String APP_NAME = "DataSaver";	

	private DBLogger() {
		TAG = APP_NAME;
	}

	private DBLogger(String tempTag) {
		TAG = tempTag;
	}
	
	public final static DBLogger getLogger() {
		return new DBLogger();
	}

	/**
	 * Each call builds a new instance; callers usually pass a class's simple name as the tag.
	 */
	public final static DBLogger getLogger(String tag) {
		return new DBLogger(tag);
	}

	public void i(String logInfo) {
		if (LogLevel.INFO.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.i(TAG, logInfo);
		}
	}

	public void d(String logInfo) {
		if (LogLevel.DEBUG.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.d(TAG, logInfo);
		}
	}

	public void w(String logInfo) {
		if (LogLevel.WARNING.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.w(TAG, logInfo);
		}
	}
	
	public void w(String logInfo, Throwable e) {
		if (LogLevel.WARNING.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.w(TAG, logInfo, e);
		}
	}

	public void e(String logInfo, Throwable e) {
		if (LogLevel.ERROR.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.e(TAG, logInfo, e);
		}
	}
	
	public void e(String logInfo) {
		if (LogLevel.ERROR.check(logLevel)) {
			if (writeToFile) {
				appendLog(logInfo);
			}
			Log.e(TAG, logInfo);
		}
	}	
	
	/**
	 * Delegates to e(String, Throwable) with a fixed message prefix.
	 */
	public void e (Throwable e) {
		e ("Exception occured : ", e);
	}

	enum LogLevel {
		/**
		 * DISABLE (4) outranks every level, so setting logLevel to it silences even the e methods.
		 */
		DISABLE(4), ERROR(3), WARNING(2), INFO(1), DEBUG(0);
		private final int value;

		private LogLevel(int value) {
			this.value = value;
		}

		/**
		 * For example INFO.check(ERROR) is 1 >= 3, false, while ERROR.check(ERROR) is true.
		 */
		boolean check(LogLevel ll) {
			return this.value >= ll.value;
		}
	}
	
	/**
	 * Reopens the file in append mode for each line and closes it afterwards; IO failures are
	 * logged, not thrown, and a failed create still falls through to the write attempt.
	 */
	public static void appendLog(String text) {
		File log = new File("sdcard/databooster_log.txt");
		if (!log.exists()) {
			try {
				log.createNewFile();
			} catch (IOException e) {
				Log.e(DBLogger.class.getSimpleName(),"Exception while creationg log file",e);
			}
		}
		
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(log, true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			Log.e(DBLogger.class.getSimpleName(),"Exception while writing to log file",e);
		}
	}

}
