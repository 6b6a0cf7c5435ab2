package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

// SKELETON: compiles only; the owning helper replaces this body.
public class InstanceID {
	public static InstanceID getInstance(Context context) {
		return new InstanceID();
	}

	public String getId() {
		return null;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return null;
	}
}
