package com.ixvirio.offloader;

import org.json.JSONObject;

/**
 * Answers of a WallAPI call; a caller overrides the ones its call gives.
 */
public abstract class WallAPIHandler {

	public void onJsonResponse(JSONObject json) {
	}

	public void onStringResponse(String response) {
	}

	public void onError(String codeString, JSONObject objectResult) {
	}
}
