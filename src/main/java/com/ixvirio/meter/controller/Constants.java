/*
 * Gathers the program's shared constants in one non-instantiated-by-design holder of static
 * fields: preference file and key names, data plan type values, broadcast action strings, month
 * abbreviations and three int states for a traffic stats bug check. Nothing here has behaviour;
 * every value is read by other code that compares it as an exact string or number.
 */
package com.ixvirio.meter.controller;

public class Constants {
	/**
	 * Unlike most keys below, this value carries no "com.ixvirio.meter.pref." prefix.
	 */
	public static final String PREF_NAME =  "meter";
	
	public static final String PREF_DATA_PLAN_TYPE = "com.ixvirio.meter.pref.dataplantype";
	
	/**
	 * The stored value is the key, not the constant's name, so renaming a constant keeps its
	 * meaning while editing the string gives a different key.
	 */
	public static final String PREF_SHOWED_HINT_EXCEEDED = "com.ixvirio.meter.pref.hintexcedeed";
	public static final String PREF_SHOWED_HINT_ALMOST_EXCEEDED = "com.ixvirio.meter.pref.hintalmostexcedeed";
	public static final String PREF_SHOWED_HINT_END_OF_CYCLE = "com.ixvirio.meter.pref.hintendofcycle";
	public static final String PREF_SHOWED_HINT_EXCEEDED_IN_CYCLE = "com.ixvirio.meter.pref.hintexcedeedincycle";
	
	//data plan
	public static final String DATA_PLAN_TYPE_AS_YOU_GO = "dataPlanTypeAsYouGo";
	public static final String DATA_PLAN_TYPE_MONTHLY = "dataPlanTypeMonthly";
	
	public static final String PREF_DATA_PLAN_ALREADY_USED_SET_AT = "com.ixvirio.meter.pref.dataplanusedset";
	public static final String PREF_DATA_PLAN_ALREADY_USED_EXPIRES_AT = "com.ixvirio.meter.pref.dataplanusedexpires";
	
	public static final String PREF_DATA_PLAN_ALREADY_USED = "com.ixvirio.meter.pref.dataplanused";
	
	public static final String PREF_DATA_PLAN_DATA_AMOUNT_BYTES = "com.ixvirio.meter.pref.dataplandataamountbytes";
	public static final String PREF_DATA_PLAN_RESET_DAY = "com.ixvirio.meter.pref.dataplanresetday";
	public static final String PREF_DATA_PLAN_FIRST_DAY = "com.ixvirio.meter.pref.dataplanfirstday";			
	public static final String PREF_DATA_PLAN_START_DATE = "com.ixvirio.meter.pref.dataplanstartdate";
	/**
	 * Values end in "startdumpmobile" and "startdumpwifi", which differ from the constant names;
	 * search by value when tracing where they are stored.
	 */
	public static final String PREF_DATA_PLAN_STATS_DUMP_MOBILE = "com.ixvirio.meter.pref.startdumpmobile";
	public static final String PREF_DATA_PLAN_STATS_DUMP_WIFI = "com.ixvirio.meter.pref.startdumpwifi";
	public static final String PREF_DATA_PLAN_ALMOST_USED_NOTIFIED_AT = "com.ixvirio.meter.pref.dataplanalmostusednotifiedat";
	public static final String PREF_DATA_PLAN_END_NOTIFIED = "com.ixvirio.meter.pref.dataplanendnotified";
	public static final String PREF_DATA_PLAN_ALMOST_EXPIRED_NOTIFIED = "com.ixvirio.meter.pref.dataplanalmostexpirednotified";
	
	/**
	 * Action values use an ".action." segment with an upper-case suffix, which keeps them apart
	 * from the ".pref." keys.
	 */
	public static final String ACTION_DATABOOST_ANIMATION_END = "com.ixvirio.meter.action.DATABOOST_ANIMATION_END";
	public static final String ACTION_SPEEDTEST_ANIMATION_END = "com.ixvirio.meter.action.SPEEDTEST_ANIMATION_END";
	public static final String ACTION_STATS_CHANGED = "com.ixvirio.meter.action.STATS_CHANGED";
	public static final String ACTION_REFRESH_DATABOOST_WIDGET = "com.ixvirio.meter.action.REFRESH_DATABOOST_WIDGET";
		
	public static final String PREF_INITIAL_ANIMATION_SHOWN = "com.ixvirio.meter.pref.initanimationshown";
	public static final String PREF_DATABOOST_WIDGET_LAST_UPDATED_AT = "com.ixvirio.meter.pref.databoostwidgetlastupdatedat";
		
	/**
	 * Indexed 0 to 11, so index 0 gives "Jan" and index 11 gives "Dec", matching
	 * java.util.Calendar month numbers; final fixes only the array reference, not its elements.
	 */
	public static final String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	
	/**
	 * Short unprefixed values, like the two bug-check keys further down.
	 */
	public static final String PREFS_STATUS = "status";
	public static final String PREF_KEY_NOTIFICATIONS_ENABLED = "notificationsEnabled";
	
	public static final String DISPLAYED = "displayed";
	
	public static final String PREF_IS_LIMITED_BOOST_CHANGED_MANUALLY = "com.ixvirio.meter.pref.islimitedboostchangedmanually";
	
	public static final String PREF_STATS_DOUBLED_BUG_CHECKED = "doublingBugChecked";
	public static final String PREF_STATS_DOUBLED_BUG_PRESENT = "doublingBugPresent";
	
	/**
	 * These codes are not ordered by meaning (CHECKED_AND_PRESENT is 9001, below CHECKED at 9002),
	 * so compare them only for equality.
	 */
	public static final int TRAFFIC_STATS_BUG_CHECK_STATE_CHECKED = 9002;
	public static final int TRAFFIC_STATS_BUG_CHECK_STATE_CHECKED_AND_PRESENT = 9001;
	public static final int TRAFFIC_STATS_BUG_CHECK_STATE_CHECKING = 9003;
}
