package com.ixvirio.meter.controller.models;

/**
 * App specific constants
 */
final class C {
	
	/**
	 * Operation names
	 */
	public static class operation {
		/**
		 * Each constant is a plain string value; changing its text changes what every user of that
		 * constant compares against or stores under.
		 */
		public static final String DUMP = "dump";
		public static final String DUMP_RELATIVE = "dumpRelative";		
		public static final String COLLECT = "collect";
		public static final String COLLECT_MOBILE = "collectMobile";
		public static final String COLLECT_WIFI = "collectWifi";
	}
	
	/**
	 * Default keys for DB prefs
	 */
	public static class prefs{
		
		public static final String TRAFFIC_STATS_RELATIVE = "isTrafficStatsRelative";
		
		public static final String INITIAL_TRAFFIC_STATS_DUMP_DONE = "isInitialTrafficStatsDumpDone";
		
		public static final String INITIAL_APP_STATS_COLLECTED = "initialAppStatsCollected";
	}

	
	/**
	 * value fields of traffic stats table
	 */
	public static class values{
		/**
		 * The same text as TrafficTable.COLUMN_BYTES, the column that DataUsageCalculator's
		 * projections name, so the two have to change together.
		 */
		public static final String BYTES = "bytes";
		public static final String BYTES_WIFI = "bytesWifi";
		public static final String BYTES_MOBILE = "bytesMobile";
		public static final String UID = "uid";
		public static final String DATE = "date";
		public static final String SIM = "sim"; 
	}
	
	/**
	 * Keys for last mobile and Wifi traffic stats storage
	 */
	public static class key{
		/**
		 * These two keys must stay distinct, or the last Wi-Fi and last mobile values would
		 * overwrite each other.
		 */
		public static final String LAST_WIFI = "last_wifi";
		public static final String LAST_MOBILE = "last_mobile";	
	}
	
	/**
	 * Constants related to the Remote Settings
	 */
	public static class remote{
		public static final String KEY_DEFAULTS_LOADED = "defaultsLoaded";
		public static final String REMOTE_SETTINGS = "remoteSettings";
		public static final String PREF_KEY_LAST_UPDATE = "lastUpdate";
		public static final String PREF_KEY_UPDATE_PERIOD_SECONDS = "updatePeriodSeconds";
		public static final String DEFAULT_SETTINGS_FILENAME = "default_settings.properties";
	}

}
