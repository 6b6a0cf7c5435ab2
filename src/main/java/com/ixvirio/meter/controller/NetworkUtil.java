/*
 * Static helpers that ask the system ConnectivityManager and WifiManager, through a caller's
 * Context, about the current connection: whether Wi-Fi is connected, whether any network is
 * active, whether tethered interfaces exist, and the current Wi-Fi SSID without surrounding
 * quotes. The class keeps no state beyond its logger and cannot be instantiated.
 */
package com.ixvirio.meter.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkUtil {
    
    /**
     * Tagged "NetworkUtil"; at DBLogger's ERROR level the L.e calls below do reach logcat.
     */
    private static final DBLogger L = DBLogger.getLogger(NetworkUtil.class.getSimpleName());
    
    private NetworkUtil() {
        //nothing
    }
        
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null && mWifi.isConnected());
    } 
    
    /**
     * Looks up getTetheredIfaces by name through reflection and returns false when the method is
     * absent, the call fails or it reports no interfaces; failures are logged, never thrown.
     */
    public static boolean isTehthering(Context ctx) {        
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getTetheredMethod = null;
        try {
            getTetheredMethod = cm.getClass().getMethod("getTetheredIfaces");            
        } catch (NoSuchMethodException e) {
            L.e(e);
        }
        String[] available = null;
        if (getTetheredMethod != null) { 
            try {
                available = (String[])getTetheredMethod.invoke(cm);
            } catch (Exception e) {
                L.e(e);
            }
        }
        return (available != null && available.length > 0);   
    }
    
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();        
        // Does not check isConnected, so a network that is still connecting counts as available.
        return activeNetworkInfo != null;        
    }
    
    /**
     * When info is null it is fetched from WifiManager; the result is null if no connection info
     * exists.
     */
    public static String getCurrentWifiSSID(Context ctx, WifiInfo info) {
        if (info == null) {
            WifiManager wfm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            info = wfm.getConnectionInfo();
        }
        String name = null;
        if (info != null) {
            name = info.getSSID();
            if (!TextUtils.isEmpty(name)) {
                // Android wraps UTF-8 SSIDs in double quotes, so "\"Home\"" becomes Home here;
                // other names are returned unchanged.
                if (name.startsWith("\"") &&
                    name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1); 
                }
            }
        }
        return name;
    }

}
