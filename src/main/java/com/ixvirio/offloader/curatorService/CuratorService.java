/*
 * Receives slider updates as queued intents and handles them on the IntentService worker thread,
 * one at a time. For each one it turns the XML configuration into a HysteresisPolicy and a
 * WifiHysteresis, then resolves the slider position to one range's hysteresis settings.
 * startActionSliderUpdate packs the position and XML into an intent. onHandleIntent unpacks them
 * and handleActionSliderUpdate builds the policy objects. startActionHysteresisUpdate then saves
 * the three resulting values to the preferences and sends them as a local broadcast. Nothing is
 * kept between intents: each update rebuilds the policy from its own XML.
 */
package com.ixvirio.offloader.curatorService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CuratorService extends IntentService {
    private static final String TAG = "CuratorService";
    public static final String ACTION_SLIDER_UPDATE = "com.ixvirio.offloader.curatorService.action.SLIDER_UPDATE";
    /**
     * Action of the local broadcast sent by startActionHysteresisUpdate; receivers must filter on
     * this exact string, which does not share the prefix of the other constants here.
     */
    public static final String ACTION_HYSTERESIS_UPDATE = "com.ixvirio.hotspot.hotspotService.action.HYSTERESIS_UPDATE";

    public static final String SLIDER_POSITION = "com.ixvirio.offloader.curatorService.extra.SLIDER_POSITION";
    public static final String HYSTERESIS_CONFIGURATION = "com.ixvirio.offloader.curatorService.extra.HYSTERESIS_CONFIGURATION";
    private static final String HAS_HYSTERESIS = "com.ixvirio.offloader.curatorService.extra.HAS_HYSTERESIS";
    private static final String HYSTERESIS_VALUE = "com.ixvirio.offloader.curatorService.extra.HYSTERESIS_VALUE";
    private static final String OVERRIDE_ALLOWED = "com.ixvirio.offloader.curatorService.extra.OVERRIDE_ALLOWED";

    /**
     * Starts this service to perform a slider update with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSliderUpdate(Context context, Double position, String configuration) {
        Intent intent = new Intent(context, CuratorService.class);
        intent.setAction(ACTION_SLIDER_UPDATE);
        Log.d(TAG,"creating intent ACTION_SLIDER_UPDATE"+position+","+configuration);
        // A boxed Double goes in as a Serializable extra; onHandleIntent reads it back with
        // getDoubleExtra and a 0.5 default.
        intent.putExtra(SLIDER_POSITION, position);
        intent.putExtra(HYSTERESIS_CONFIGURATION, configuration);
        // Returns at once; the work runs later on the service thread, queued behind any earlier
        // intents.
        context.startService(intent);
    }

    /**
     * Stores the hysteresis settings matching the given position in the
     * preferences and broadcasts them locally.
     */
    public static void startActionHysteresisUpdate(Context context, Double position, WifiHysteresis hysteresis) {
        Intent i = new Intent(ACTION_HYSTERESIS_UPDATE);
        i.setPackage(context.getPackageName());

        // All three values come from the same range lookup on position; if no range matches, they
        // are false, false and 0.
        Boolean hasHysteresis  = hysteresis.hasHysteresis(position);
        Boolean isConfigurable = hysteresis.isConfigurable(position);
        Integer hysteresisValue= hysteresis.getHysteresis(position);

        // The preferences are written with commit before the broadcast is sent, so a receiver that
        // reads them on arrival sees the new values.
        WifiHysteresis.saveGetHysteresis(context,hysteresisValue);
        WifiHysteresis.saveHasHysteresis(context,hasHysteresis);
        WifiHysteresis.saveIsConfigurable(context,isConfigurable);

        Log.d(TAG,"Sending intent:"+HYSTERESIS_CONFIGURATION+hasHysteresis+hysteresisValue+isConfigurable);
        i.putExtra(HAS_HYSTERESIS,hasHysteresis);
        i.putExtra(HYSTERESIS_VALUE,hysteresisValue);
        i.putExtra(OVERRIDE_ALLOWED,isConfigurable);
        i.setPackage(context.getPackageName());
        // The method runs in the caller's thread; when reached from handleActionSliderUpdate, that
        // is the service's worker thread, not the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public CuratorService() {
        super("CuratorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent, or one with any other action, is dropped without logging.
            if (ACTION_SLIDER_UPDATE.equals(action)) {
                Bundle b = intent.getExtras();
                if (b == null) {
                    Hotspot.hotspotLog(TAG,"null - no extras");
                } else {
                    // 0.5 is used when the extra is absent; the loop below may replace both
                    // values.
                    Double position = intent.getDoubleExtra(SLIDER_POSITION,0.5);
                    String configuration = intent.getStringExtra(HYSTERESIS_CONFIGURATION);

                    for (String k : b.keySet()) {

                        Hotspot.hotspotLog(TAG,"extra : "+k);

                        // Keys are matched ignoring case, and a position sent as text is parsed,
                        // so an extra "0.75" under this key gives 0.75.
                        if (k.equalsIgnoreCase(SLIDER_POSITION)) {

                            Object o = b.get(k);
                            Log.d(TAG,"o="+o.toString()+":"+o.getClass());
                            if (o instanceof Double) {
                                position=b.getDouble(k);
                            }
                            if ( o instanceof String) {
                                position = Double.valueOf(b.getString(k));
                            }
                        }

                        if (k.equalsIgnoreCase(HYSTERESIS_CONFIGURATION)) {
                            Object o = b.get(k);
                            Hotspot.hotspotLog(TAG,"o="+o.toString()+":"+o.getClass());
                            if (o instanceof String) {
                                configuration=b.getString(k);
                            }
                        }
                    }

                    if ( position == null) {
                        Log.e(TAG,"Invalid position");
                    } else {
                        // Configuration stays null when the intent carries no XML string, and then
                        // no policy is built.
                        if ( configuration == null) {
                            Log.e(TAG,"Invalid configuration");
                        } else {
                            handleActionSliderUpdate(position,configuration);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle a slider update in the provided background thread with the provided
     * parameters.
     */
    private void handleActionSliderUpdate(Double position,String configuration) {
        Log.d(TAG,"position = "+position);
        Log.d(TAG,"configuration = "+configuration);
        // A fresh policy is parsed from the XML on each update; the WifiHysteresis constructor
        // also reads the saved override mode from the preferences, so that mode affects the values
        // sent.
        HysteresisPolicy hysteresisPolicy = new HysteresisPolicy(configuration);
        Log.d(TAG,"Policy="+configuration);
        WifiHysteresis hysteresis = new WifiHysteresis(getBaseContext(),hysteresisPolicy);
        startActionHysteresisUpdate(getBaseContext(),position,hysteresis);
    }
}
