/*
 * Extends the hotspot service so that, once created, it registers for GCM on a background thread
 * and keeps the token and a device ID in a private preferences file. setToken saves the token
 * locally, then sends it with the hotspot UUID through WallAPI. The device ID is taken from that
 * reply, or, when the reply lacks one, from a separate findDeviceId lookup. The static getters
 * read both values back for any Context and return null until a value has been stored.
 */
package com.ixvirio.offloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.HotspotService;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

public class OffloaderService extends HotspotService
{

    /**
     * Our log facility identity
     */
    private static final String TAG = "OffloaderService";

    /**
     * Name of the private preferences file used by both the static getters and the instance save
     * methods; the two key constants below index into it.
     */
    private static final String GCM_BUNDLE = "com.ixvirio.offloader.gcm_bundle";

    private static final String GCM_TOKEN = "gcm-token";

    private static final String GCM_DEVICE_ID = "gcm-device-id";

    @Override
    public void onCreate()
    {
        // The parent is created before registration starts, so its setup has already run when the
        // worker thread later calls getHotspot in setToken.
        super.onCreate();

        registerForGcm();
    }

    /**
     * Returns the token that setToken stored, or null if none has been stored yet; the log shows
     * only whether a token exists, never its value.
     */
    public static String getGcmToken(Context context)
    {
        SharedPreferences settings;
        String token;

        settings = context.getSharedPreferences(GCM_BUNDLE,
                Context.MODE_PRIVATE);
        token = settings.getString(GCM_TOKEN, null);
        Hotspot.hotspotLog(TAG, Log.INFO,
                "Reading token from prefs: " + (token != null ? "<redacted>" : null));
        return token;
    }

    /**
     * Returns the stored device ID, or null before saveDeviceId has run; it is static so code
     * outside the service can read it with any Context.
     */
    public static String getDeviceId(Context context)
    {
        SharedPreferences settings;
        String deviceId;

        settings = context.getSharedPreferences(GCM_BUNDLE,
                Context.MODE_PRIVATE);
        deviceId = settings.getString(GCM_DEVICE_ID, null);
        Hotspot.hotspotLog(TAG, Log.INFO, "Reading device ID from prefs: " + deviceId);
        return deviceId;
    }

    private void saveDeviceId(String deviceId)
    {
        SharedPreferences settings;
        SharedPreferences.Editor spe;

        settings = getSharedPreferences(GCM_BUNDLE,
                Context.MODE_PRIVATE);
        spe = settings.edit();
        spe.putString(GCM_DEVICE_ID, deviceId);
        // commit writes synchronously, so the ID is persisted when this method returns.
        spe.commit();
    }

    /**
     * Fallback used when the setGcmToken reply has no usable device ID. It asks WallAPI for the ID
     * by hotspot UUID and saves only a non-empty answer; errors are logged and nothing is retried.
     */
    private void lookupDeviceId(String uuid)
    {
        WallAPI api;

        api = new WallAPI();
        if (api != null) {
            api.findDeviceId(uuid, 
                    new WallAPIHandler() {
                        
                        @Override
                        public void onStringResponse(String deviceId)
                        {
                            Hotspot.hotspotLog(TAG, Log.INFO,
                                    "DeviceID: " + deviceId);

                            // Null and empty answers are both rejected, so this path never stores
                            // an empty ID.
                            if ((deviceId != null) &&
                                    (deviceId.length() > 0)) {
                                saveDeviceId(deviceId);
                            } else {
                                Hotspot.hotspotLog(TAG,
                                        Log.ERROR,
                                        "Bad device ID: " +
                                                deviceId);
                            }
                        }
                        
                        @Override
                        public void onError(String codeString, JSONObject objectResult)
                        {
                            Hotspot.hotspotLog(TAG, Log.INFO,
                                    "lookupDeviceId: Error: " + codeString);
                        }
                    });
        }
    }

    /**
     * The token is stored locally first, so getGcmToken returns it even if there is no hotspot yet
     * or the upload fails.
     */
    private void setToken(String token)
    {
        SharedPreferences settings;
        SharedPreferences.Editor spe;
        WallAPI api;
        Hotspot hotspot;
        String uuid;

        settings = getSharedPreferences(GCM_BUNDLE,
                Context.MODE_PRIVATE);
        spe = settings.edit();

        spe.putString(GCM_TOKEN, token);
        spe.commit();

        // Without a hotspot there is no UUID to send, so only the local copy is kept and the
        // upload is not retried from here; a null UUID skips the upload the same way.
        hotspot = getHotspot();
        if (hotspot != null) {
            api = new WallAPI();
            uuid = hotspot.hotspotUuid();

            if ((api != null) && (uuid != null)) {
                api.setGcmToken(uuid, token, 
                        new WallAPIHandler()
                        {

                            @Override
                            public void onJsonResponse(JSONObject json)
                            {
                                Hotspot.hotspotLog(TAG, Log.INFO,
                                        "Response: " + json.toString());
                                try {
                                    String deviceId;

                                    // getString throws when "deviceId" is absent, and the catch
                                    // then falls back to lookupDeviceId. A reply of
                                    // {"deviceId":""} fails the length test and takes the same
                                    // fallback, so a missing or an empty ID both end in a lookup
                                    // by UUID.
                                    deviceId = json.getString("deviceId");
                                    Hotspot.hotspotLog(TAG, Log.INFO,
                                            "Device ID: " + deviceId);
                                    if (deviceId != null && deviceId.length() > 0) {
                                        saveDeviceId(deviceId);
                                    } else {
                                        lookupDeviceId(uuid);
                                    }
                                } catch(Exception e) {
                                    Hotspot.hotspotLog(TAG, Log.ERROR,
                                            "Missing device ID in response: " + e.toString());
                                    lookupDeviceId(uuid);
                                }
                            }

                            @Override
                            public void onError(String codeString, JSONObject objectResult)
                            {
                                Hotspot.hotspotLog(TAG, Log.INFO,
                                        "setToken: Error: " +
                                                codeString);
                            }

                        });
            }
        } else {
            Hotspot.hotspotLog(TAG, Log.ERROR, "No hotspot object (yet)");
        }
    }

    /**
     * Project number from the Google Developer Console. This is the
     * Sender ID.
     */
    private static final String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The work runs on its own thread because the InstanceID token fetch blocks on the network.
     * Any exception is logged, and registration is not retried until the service is created again.
     */
    private void registerForGcm()
    {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String token;

                    InstanceID.getInstance(OffloaderService.this).getId();

                    token = InstanceID.getInstance(OffloaderService.this).getToken(GCM_PROJECT_ID,
                            "GCM");
                    
                    Hotspot.hotspotLog(TAG, Log.INFO, "token = " + (token != null ? "<redacted>" : null));
                    // Only a non-null token reaches setToken, so this path never stores a null
                    // token.
                    if (token != null) {
                        setToken(token);
                    } else {
                        Hotspot.hotspotLog(TAG,
                                Log.ERROR,
                                "Null GCM token");
                    }
                } catch(Exception e) {
                    Hotspot.hotspotLog(TAG, Log.ERROR,
                            "Exception in registerForGcm(): " + e.toString());
                }
            }
        }).start();
    }
}
