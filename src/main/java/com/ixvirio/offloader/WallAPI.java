package com.ixvirio.offloader;

import android.content.Context;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.HotspotService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP client of the wall service. Each call runs on a thread of its own and answers its
 * WallAPIHandler there. The base URL is the "wall-api-url" setting of the running service's
 * hotspotservice preferences, by default the wall_api_base_url resource.
 */
public class WallAPI {
	private static final String TAG = "WallAPI";

	private static final String PREFS = "hotspotservice";

	private static final String URL_KEY = "wall-api-url";

	/**
	 * Registers the token for this installation; answers onJsonResponse with the server's JSON,
	 * which holds "deviceId".
	 */
	public void setGcmToken(final String uuid, final String token, final WallAPIHandler handler) {
		final String url = baseUrl() + "devices";
		new Thread(new Runnable() {
			public void run() {
				JSONObject json;
				try {
					String body = new JSONObject().put("uuid", uuid).put("token", token).toString();
					String response = request("POST", url, body, handler);
					if (response == null) {
						return;
					}
					json = new JSONObject(response);
				} catch (JSONException e) {
					Hotspot.hotspotLog(TAG, Log.ERROR, "setGcmToken: " + e.toString());
					handler.onError(e.toString(), null);
					return;
				}
				handler.onJsonResponse(json);
			}
		}).start();
	}

	/**
	 * Looks up the device id of this installation; answers onStringResponse with it.
	 */
	public void findDeviceId(final String uuid, final WallAPIHandler handler) {
		final String url = baseUrl() + "devices/" + uuid;
		new Thread(new Runnable() {
			public void run() {
				String response = request("GET", url, null, handler);
				if (response != null) {
					handler.onStringResponse(response);
				}
			}
		}).start();
	}

	private static String baseUrl() {
		Context context = HotspotService.getInstance();
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(URL_KEY, context.getString(R.string.wall_api_base_url));
	}

	/**
	 * Returns the body of a 2xx answer. Otherwise answers onError, with the status code and the
	 * error body if it is JSON, or with the I/O failure, and returns null.
	 */
	private static String request(String method, String url, String body, WallAPIHandler handler) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 == 2) {
				return read(connection.getInputStream());
			}
			String error = read(connection.getErrorStream());
			Hotspot.hotspotLog(TAG, Log.ERROR, method + " " + url + ": " + code + " " + error);
			JSONObject json;
			try {
				json = (error != null) ? new JSONObject(error) : null;
			} catch (JSONException e) {
				json = null;
			}
			handler.onError(String.valueOf(code), json);
		} catch (IOException e) {
			Hotspot.hotspotLog(TAG, Log.ERROR, method + " " + url + ": " + e.toString());
			handler.onError(e.toString(), null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
