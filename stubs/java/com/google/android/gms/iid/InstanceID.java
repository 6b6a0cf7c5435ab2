package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' instance-id client (com.google.android.gms.iid.InstanceID),
 * which no registry here serves. Only the members OffloaderService calls: the id is made once and
 * kept in a private preferences file; the token is the SHA-256 hex of that id, the sender and the
 * scope, so it is the same on each call.
 */
public class InstanceID {
	private static final String PREFS = "com.google.android.gms.iid.InstanceID";
	private static final String ID_KEY = "id";

	private final Context mContext;

	private InstanceID(Context context) {
		mContext = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getId() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(ID_KEY, id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((getId() + "\n" + authorizedEntity + "\n" + scope)
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
