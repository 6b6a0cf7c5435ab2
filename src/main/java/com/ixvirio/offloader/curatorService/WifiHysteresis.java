/*
 * Answers, for a numeric slider value, whether hysteresis applies, how many scans it needs and
 * whether it may be overridden, by looking up the matching range in a HysteresisPolicy. A user
 * override mode is read from the hotspotservice preferences when the object is built and written
 * back by overrideHysteresis. It replaces a range's is-hysteresis-active setting only for ranges
 * marked can-override. Static helpers save computed results to the same preferences file, under
 * keys named after the policy attributes.
 */
package com.ixvirio.offloader.curatorService;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class WifiHysteresis {

    private static final String TAG = "WifiHysteresis" ;

    private static final String CURRENT_MODE = "wifi-connectivity-override-current-mode" ;
    public static final String FROM  = "from";
    public static final String TO    = "to";
    public static final String HYSTERESIS_SCANS = "hysteresis-when-active-number-of-required-scans";
    public static final String CONFIGURABLE     = "can-override";
    public static final String HYSTERESIS_ACTIVE= "is-hysteresis-active";
    public static final String OVERRIDE_NONE    = "none";
    public static final String OVERRIDE_AGGRESSIVE = "aggressive";
    public static final String SETTINGS_BUNDLE = "hotspotservice";

    private final HysteresisPolicy mHysteresis;
    /**
     * Null means no override; true comes from a saved mode of aggressive, false from any other
     * saved text.
     */
    private Boolean hysteresisOverride = null ;

    private boolean booleanOf( Object o )
    {
        // Null gives false; text is parsed with Boolean.valueOf, so "TRUE" gives true and "yes"
        // gives false.
        return o != null ? (o instanceof Boolean) ? (Boolean)o : Boolean.valueOf(o.toString()) : false;
    }

    private int integerOf( Object o, Integer defaultValue )
    {
        // Text must be a whole number, so "3" gives 3; null gives the default.
        return o != null ? (o instanceof Integer) ? (Integer)o : Integer.valueOf(o.toString()) : defaultValue;
    }

    public WifiHysteresis(Context ctx, HysteresisPolicy h ) {
        loadOverrideMode(ctx);
        mHysteresis = h;
        dumpHysteresis(h);
    }

    private final boolean hasHysteresis( String keyRange)
    {
        boolean rv = false;
        try {
            if ( keyRange!=null ) {
                Object o;
                // The saved override wins only for ranges whose can-override is true: a range with
                // is-hysteresis-active false and can-override true reports true when the mode is
                // aggressive.
                if ( hysteresisOverride != null && isConfigurable(keyRange) ) {
                        rv = hysteresisOverride;
                        Log.d(TAG," hysteresis overridden - returning "+rv);
                } else {
                    o=mHysteresis.get(keyRange,HYSTERESIS_ACTIVE);
                    Log.d(TAG,"has hysteresis"+o);
                    rv = booleanOf(o) ;
                }
            }
        } catch ( java.lang.NullPointerException e) {
            Log.d(TAG,"problem with finding out if there is hysteresis  - returning false" );
        }
        return rv;
    }

    public final boolean hasHysteresis( double value ) {
        // With no matching range the result is false, without consulting the override.
        String v = mHysteresis.matchKeyInRange(value);
        return v == null ? false : hasHysteresis(v);
    }

    public final int getHysteresis(double value) {
        String keyRange = mHysteresis.matchKeyInRange(value);
        int rv = 0;
        try {
            if ( keyRange!=null ) {
                Log.d(TAG,"Examining:"+keyRange);
                // The scan count is returned only when hysteresis is on for the range, which takes
                // the override into account; otherwise, or with no matching range, the result is
                // 0.
                if ( hasHysteresis(keyRange) ) {
                    Object o=mHysteresis.get(keyRange,HYSTERESIS_SCANS);
                    return integerOf(o,0);
                }
            }
            Log.d(TAG,"No hysteresis returning 0");
        } catch ( java.lang.NullPointerException e) {
            Log.d(TAG,"problem with getting hysteresis returning 0" );
        }
        return rv;
    }

    private final boolean isConfigurable( String keyMode ) {
        boolean rv = false ;
        try {
            Object o = mHysteresis.get(keyMode,CONFIGURABLE);
            Log.d(TAG,"working out if hysteresis is configurable returning "+o);
            rv = booleanOf(o);
        } catch ( java.lang.NullPointerException e) {
            Log.d(TAG,"problem with working out if hysteresis is configurable returning false");
        }
        return rv;
    }

    public final boolean isConfigurable( double value ) {
        String value_key = mHysteresis.matchKeyInRange(value);
        return value_key != null ? isConfigurable(value_key) : false;
    }

    public static final String notNull( String s, String sDefault ) {
        Log.d(TAG,"not null '"+s+"' default:"+sDefault);
        return s != null ? s : sDefault ;
    }

    public static final String notNullOrBlank( String s, String sDefault ) {
        Log.d(TAG,"not null '"+s+"' default:"+sDefault);
        // Only a length of zero counts as blank, so " " is returned as it is.
        return s != null && s.length() != 0 ? s : sDefault ;
    }

    /**
     * The value is stored both in this object and in the preferences, so WifiHysteresis objects
     * built later pick it up; null removes the saved mode.
     */
    public final void overrideHysteresis( Context ctx, Boolean override ) {
        hysteresisOverride = override;
        saveOverrideMode(ctx);
    }

    private final Boolean loadOverrideMode(Context ctx ) {
        SharedPreferences prefs; //SharedPreferences holder than persist after app close
        prefs = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        Log.d(TAG,"retreive cm="+CURRENT_MODE+" oa="+OVERRIDE_AGGRESSIVE +" pref="+prefs.getString(CURRENT_MODE,OVERRIDE_AGGRESSIVE ));
        String overrideWifiHysteresis = prefs.getString(CURRENT_MODE, null);
        if ( overrideWifiHysteresis == null ){
            hysteresisOverride = null;
        } else {
            // The comparison ignores case, so "Aggressive" also enables the override.
            if ( overrideWifiHysteresis.equalsIgnoreCase(OVERRIDE_AGGRESSIVE)) {
                hysteresisOverride = true;
            } else {
                hysteresisOverride = false;
            }
        }
        return hysteresisOverride;
    }

    private final void saveOverrideMode(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefedit=prefs.edit();
        if ( hysteresisOverride == null ) {
            prefedit.remove(CURRENT_MODE);
            // commit writes synchronously, so a load right after this sees the change.
            prefedit.commit();
        } else {
            prefedit.putString(CURRENT_MODE, hysteresisOverride ? OVERRIDE_AGGRESSIVE : OVERRIDE_NONE );
            prefedit.commit();
            Log.d(TAG,"save cm="+CURRENT_MODE+" oa="+OVERRIDE_AGGRESSIVE+" pref="+prefs.getString(CURRENT_MODE, OVERRIDE_AGGRESSIVE));
        }
    }

    public static void saveHasHysteresis( Context ctx, Boolean value ) {
        SharedPreferences prefs = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefedit = prefs.edit();
        // The key matches the policy attribute name is-hysteresis-active, but here it holds the
        // computed result for the current position.
        prefedit.putBoolean(HYSTERESIS_ACTIVE,value);
        prefedit.commit();
    }

    public static void saveGetHysteresis( Context ctx, int value ) {
        SharedPreferences prefs = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        prefs.edit().putInt(HYSTERESIS_SCANS, value).commit();
    }

    public static final void saveIsConfigurable ( Context ctx, Boolean value ) {
        SharedPreferences prefs = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefedit = prefs.edit();
        prefedit.putBoolean(CONFIGURABLE,value);
        prefedit.commit();
    }

    private final void dumpHysteresis( HysteresisPolicy h ) {
        Log.d(TAG,"Dumping Hysteresis values:");
        for ( String range : h.getAllRanges() )
        {
            // Every range in the policy has an attribute map, so getAllAttributes does not return
            // null here.
            for ( String attribute : h.getAllAttributes(range ))
            {
                Log.d(TAG,"Hysteresis:"+range+" <"+attribute+"="+h.get(range,attribute)+">");
            }
        }
    }
}
