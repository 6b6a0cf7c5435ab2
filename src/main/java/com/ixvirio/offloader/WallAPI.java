package com.ixvirio.offloader;

// SKELETON: compiles only; the owning helper replaces this body.
public class WallAPI {
	public void setGcmToken(String uuid, String token, WallAPIHandler handler) {
	}

	public void findDeviceId(String uuid, WallAPIHandler handler) {
	}
}
