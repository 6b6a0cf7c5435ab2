/*
 * Writes and reads event rows through the content resolver at EvalProvider.CONTENT_URI. Each
 * public add method fixes the event type and passes nulls and zeros for the columns that type does
 * not carry into addEvent, which packs one ContentValues row. Reads go through getEvents, which
 * runs a raw selection with a sort string that may carry a LIMIT clause and turns each cursor row
 * into an EvalEventData. The single-result methods take the first row of a newest-first result,
 * and the id-based methods page by comparing _ID with a known position. Failures in both paths are
 * logged rather than thrown.
 */
package com.ixvirio.EvalContentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for adding events to the eval provider db
 *  and reading the stored events back as lists of event data.
 */

public class EvalProviderHelper {
    private static final String TAG = "EvalProviderHelper" ;

    // Adds a new event to the database
    private static void addEvent(Context context, EvalMsgType event_type, long event_time,
            String decision, String reason, String ssid, double connpref,
            String systemIntent, String systemDesc, String bearer, double signalStrength, String operatorName, String mobileProtocol, double throughput, boolean isCvn) {
        // Any Throwable, such as the one from a null event_type, is caught below and only logged,
        // so callers get no sign that the row was not written.
        try {
            ContentValues values = new ContentValues();
            values.put("event_type", event_type.getValue());
            values.put("event_time", event_time);
            values.put("decision", decision);
            values.put("reason", reason);
            values.put("ssid", ssid);
            values.put("conn_pref", connpref);
            values.put("system_intent", systemIntent);
            values.put("system_desc", systemDesc);
            values.put("bearer", bearer);
            values.put("signal_strength", signalStrength);
            values.put("operator_name", operatorName);
            values.put("mobile_protocol", mobileProtocol);
            values.put("throughput", throughput);
            // The boolean is stored as 1 or 0, and getEvents reads it back as non-zero means true.
            values.put("is_cvn", isCvn? 1 : 0);
            Uri uri= context.getContentResolver().insert(EvalProvider.CONTENT_URI, values);

            Log.d(TAG, "AddEvent done: URI is  " + uri.toString());
        } catch (Throwable tr) {
            Log.e(TAG, "Failed to add event", tr);
        }
    }

    public static void addDecisionEvent(Context context, long event_time, String decision, String reason, String ssid, double connpref, boolean  isCvn) {
        // Decision rows carry decision and reason. The system, bearer, operator and protocol
        // columns are stored as null, and signal strength and throughput as 0.0.
        addEvent(context, EvalMsgType.EVAL_TYPE_DECISION, event_time, decision, reason, ssid, connpref, null, null, null, 0.0, null, null, 0.0, isCvn);
    }

    public static void addSystemEvent(Context context, long event_time, String systemIntent, String systemDesc, String ssid, double connpref, boolean isCvn) {
        // System-change rows keep ssid and connection preference but leave decision and reason
        // null.
        addEvent(context, EvalMsgType.EVAL_TYPE_SYSTEM_CHANGE, event_time, null, null, ssid, connpref, systemIntent, systemDesc, null, 0.0, null, null, 0.0, isCvn);
    }

    public static void addWifiStatsEvent(Context context, long event_time, String ssid, double signalStrength, double throughput, double connpref, boolean isCvn, boolean connected) {
        // The connected flag has no column of its own; it picks the bearer text, "WiFi" when true
        // and "inactive" when false.
        addEvent(context, EvalMsgType.EVAL_TYPE_WIFI_STATS, event_time, null, null, ssid, connpref, null, null, connected? "WiFi" : "inactive", signalStrength, null, null, throughput, isCvn);
    }
    public static void addMobileStatsEvent(Context context, long event_time, String ssid, String operatorName, String mobileProtocol, double signalStrength, double throughput, double connpref,  boolean connected) {
        // Mobile rows always store isCvn as false. The bearer is "Cellular" or "inactive", chosen
        // by connected.
        addEvent(context, EvalMsgType.EVAL_TYPE_MOBILE_STATS, event_time, null, null, ssid, connpref, null, null, connected? "Cellular" : "inactive", signalStrength, operatorName, mobileProtocol, throughput, false);
    }


    /**
     * Selection and sortOrder are passed through unchanged, so callers must supply valid SQL
     * fragments. Rows come back in cursor order.
     */
    private static List<EvalEventData> getEvents(Context context, String selection, String sortOrder) {
        List<EvalEventData> eventsList = null;

        Cursor c = null;
        try {
            c = context.getContentResolver().query(EvalProvider.CONTENT_URI, null, selection, null,
                    sortOrder);
            // An empty result returns null, not an empty list, so every caller checks for null.
            // The finally block still closes the cursor on this path.
            if ( !c.moveToFirst()) {
                Log.d(TAG, "WARNING: No results for getEvents: selection = " + selection + " sortOrder = " + sortOrder);
                return null;
            }
            eventsList = new ArrayList<EvalEventData>();

            do {

            Log.d(TAG, "getEvents @for loop - ID = "
                    + c.getInt(c.getColumnIndex("_id"))
                    + " Reason = "
                    + c.getString(c.getColumnIndex("reason"))
                    + " System Intent = "
                            + c.getString(c.getColumnIndex("system_intent"))
                            + " System Desc =  = "
                            + c.getString(c.getColumnIndex("system_desc"))
                            + " Conn Pref =  = "
                    + c.getDouble(c.getColumnIndex("conn_pref")));

            // Columns are looked up by name for each row. event_type goes through fromValue, so an
            // unknown code leaves evalEventType null.
            EvalEventData data = new EvalEventData(
                    c.getInt(c.getColumnIndex("_id")),

                    c.getLong(c.getColumnIndex("event_time")),
                    EvalMsgType.fromValue(c.getInt(c.getColumnIndex("event_type"))),
                    c.getString(c.getColumnIndex("decision")),
                    c.getString(c.getColumnIndex("reason")),
                    c.getString(c.getColumnIndex("ssid")),
                    c.getDouble(c.getColumnIndex("conn_pref")),
                    c.getString(c.getColumnIndex("system_intent")),
                    c.getString(c.getColumnIndex("system_desc")),
                    c.getString(c.getColumnIndex("bearer")),
                    c.getDouble(c.getColumnIndex("signal_strength")),
                    c.getString(c.getColumnIndex("operator_name")),
                    c.getString(c.getColumnIndex("mobile_protocol")),
                    c.getDouble(c.getColumnIndex("throughput")),
                    c.getInt(c.getColumnIndex("is_cvn")) != 0 );
            eventsList.add(data);
            Log.d(TAG, "getLatestEvents @after add to list, size = " + eventsList.size());

            } while (c.moveToNext());
        } catch (Throwable tr) {
            // If a failure happens partway through the rows, the rows already added are still
            // returned.
            Log.e(TAG, "Failed to getEvents", tr);
        } finally {
            // Closing in finally covers the early return, the normal end and the error path.
            if (c != null)
                c.close();
        }
        return eventsList;
    }

    public static EvalEventData getLatestWifiStatus(Context context) {
        EvalEventData result = null;
        // With code 2 this gives "event_type = 2". The sort string keeps only the newest row by
        // _ID.
        String selection = "event_type = " + EvalMsgType.EVAL_TYPE_WIFI_STATS.getValue();
        List<EvalEventData> results = getEvents(context, selection, "_ID DESC LIMIT 1");
        if (results != null && !results.isEmpty())
            result = results.get(0);
        return result;
    }

    public static EvalEventData getLatestMobileStatus(Context context) {
        EvalEventData result = null;
        // Same pattern as the Wi-Fi lookup, using code 3.
        String selection = "event_type = " + EvalMsgType.EVAL_TYPE_MOBILE_STATS.getValue();
        List<EvalEventData> results = getEvents(context, selection, "_ID DESC LIMIT 1");
        if (results != null && !results.isEmpty())
            result = results.get(0);
        return result;
    }

    public static EvalEventData getLatestDecision(Context context) {
        EvalEventData result = null;
        // Same pattern again, using code 0.
        String selection = "event_type = " + EvalMsgType.EVAL_TYPE_DECISION.getValue();
        List<EvalEventData> results = getEvents(context, selection, "_ID DESC LIMIT 1");
        if (results != null && !results.isEmpty())
            result = results.get(0);
        return result;
    }
    public static EvalEventData getLatestDecisionOrOSEvent(Context context) {
        EvalEventData result = null;
        Log.i(TAG,"getLatestDecisionOrOSEvent selection" );
        // Builds "event_type != 3 AND event_type != 2", so decision rows, system-change rows and
        // rows with any other code all qualify.
        StringBuilder selection = new StringBuilder("event_type")
                                                .append(" != ")
                                                .append(EvalMsgType.EVAL_TYPE_MOBILE_STATS.getValue())
                                                .append(" AND ")
                                                .append("event_type")
                                                .append(" != ")
                                                .append(EvalMsgType.EVAL_TYPE_WIFI_STATS.getValue());
        Log.i(TAG,"getLatestDecisionOrOSEvent selection="+selection.toString() );
        // Up to ten rows are fetched newest first, but only the first one is returned.
        List<EvalEventData> results = getEvents(context, selection.toString(), "_ID DESC LIMIT 10");
        if (results != null && !results.isEmpty())
            result = results.get(0);

        return result;
    }
    public static EvalEventData getOsDecision(Context context,List<String> systemIntents) {
        EvalEventData result = null;
        Log.i(TAG,"getOsDecision selection" );
        StringBuilder selection = new StringBuilder("event_type")
                                                .append(" = ")
                                                .append(EvalMsgType.EVAL_TYPE_SYSTEM_CHANGE.getValue());
        // For intents a and b the clause becomes "event_type = 1 AND (  system_intent = 'a' OR
        // system_intent = 'b' ) ". A null list matches any system-change row. A null entry is
        // written as the text null by String.valueOf.
        if(systemIntents != null){
            selection.append(" AND ( " );
            // Starts as a space so the first term has no operator in front of it; every later term
            // is preceded by OR.
            String OR = " ";
            for(String title:systemIntents){
                Log.i(TAG,"getOsDecision selection title="+title );
                // Quotes are doubled so the title stays a single SQL string literal
                selection.append(OR)
                         .append("system_intent")
                         .append(" = '")
                         .append(String.valueOf(title).replace("'", "''"))
                         .append("'");
                OR = " OR ";
            }
            selection.append(" ) ");
        }

        Log.i(TAG,"getOsDecision selection="+selection );
        try{
            List<EvalEventData> results = getEvents(context, selection.toString(), "_ID DESC LIMIT 10");
            if (results != null && !results.isEmpty()){
                // Logs only the first row, which is also the one returned.
                for(EvalEventData data:results){
                    Log.i(TAG,"getOsDecision result= "+data.evalSystemIntent+","+data.evalSystemDesc);
                    break;
                }
                result = results.get(0);
            }else{
                Log.i(TAG,"getOsDecision results= null" );
            }
        }catch(Exception e){
            // Errors are logged at debug level and the method returns null.
            Log.d(TAG,"OsDecision failed" );
        }
        return result;
    }




    public static List<EvalEventData> getLatestEvents(Context context, int numEvents) {
        String sortOrder;
        // A positive count adds a limit, so 20 gives "_ID DESC  LIMIT 20". Zero or a negative
        // count reads every row, newest first.
        if (numEvents > 0)
            sortOrder = "_ID DESC " + " LIMIT " + numEvents;
        else
            sortOrder = "_ID DESC ";

        return getEvents(context, null, sortOrder);
    }

    public static List<EvalEventData> getLatestEventsFromId(Context context, int posId) {
        String sortOrder = "_ID DESC ";
        // Returns every row newer than posId, newest first, with no limit. If there are none, the
        // result is null.
        String selection = "_ID > " + posId;

        return getEvents(context, selection, sortOrder);
    }

    public static List<EvalEventData> getOlderEventsFromId(Context context, int numEvents,int posId) {
        // Pages backwards: at most numEvents rows with _ID below posId, newest first. Unlike
        // getLatestEvents, the LIMIT is added whatever numEvents is.
        String sortOrder = "_ID DESC " + " LIMIT " + numEvents;
        String selection = "_ID < " + posId;

        return getEvents(context, selection, sortOrder);
    }

}
