package com.ixvirio.hotspot.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.offloader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The provider side of the hotspot service: binds to the service, answers provider searches from
 * the provider catalog (res/raw/providers.json) and keeps the credentials saved per provider.
 */
public class EasyWiFiManager {
	private static final String TAG = "EasyWiFiManager";
	private static final String CREDENTIALS = "provider_credentials";

	private final Context mContext;
	private final ServiceConnection mConnection;

	public EasyWiFiManager(Context context, final EasyWiFiManagerCallbacks callbacks) {
		mContext = context;
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				callbacks.serviceConnected();
			}

			public void onServiceDisconnected(ComponentName name) {
				callbacks.serviceDisconnected();
			}
		};
		Intent i = new Intent(HotspotService.ACTION_EULA_SCREEN_STATE);
		i.setPackage(context.getPackageName());
		context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The catalog providers whose name holds the query, ignoring case; all of them for a null or
	 * empty query. Each is a Map with the keys ProviderListActivity reads.
	 */
	public List providerList(String query) {
		List<Map<String, Object>> providers = new ArrayList<Map<String, Object>>();
		String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
		SharedPreferences credentials = mContext.getSharedPreferences(CREDENTIALS, Context.MODE_PRIVATE);
		try {
			InputStream in = mContext.getResources().openRawResource(R.raw.providers);
			JSONArray catalog = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < catalog.length(); i++) {
				JSONObject p = catalog.getJSONObject(i);
				String name = p.getString("name");
				if (!name.toLowerCase(Locale.ROOT).contains(q)) {
					continue;
				}
				Map<String, Object> prov = new HashMap<String, Object>();
				prov.put("name", name);
				prov.put("description", p.getString("description"));
				prov.put("type", p.getString("type"));
				prov.put("help", p.getString("help"));
				prov.put("usernameLabel", p.getString("usernameLabel"));
				prov.put("tncLabel", p.getString("tncLabel"));
				prov.put("tncUrl", p.getString("tncUrl"));
				prov.put("authType", Integer.valueOf(p.getInt("authType")));
				prov.put("provId", Integer.valueOf(p.getInt("provId")));
				prov.put("hasCredential", Boolean.valueOf(credentials.contains(p.getInt("provId") + "-username")));
				providers.add(prov);
			}
		} catch (Exception e) {
			Hotspot.hotspotLogStackTrace(TAG, e);
		}
		return providers;
	}

	/**
	 * Saves the username and password for a provider; providerList then marks it hasCredential.
	 */
	public static void saveCredential(Context context, int provId, String username, String password) {
		context.getSharedPreferences(CREDENTIALS, Context.MODE_PRIVATE).edit()
			.putString(provId + "-username", username)
			.putString(provId + "-password", password)
			.commit();
	}

	public void close() {
		mContext.unbindService(mConnection);
	}
}
