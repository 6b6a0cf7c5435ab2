/*
 * Told by EasyWiFiManager when its bind to the hotspot service connects or drops.
 */
package com.ixvirio.hotspot.service;

public interface EasyWiFiManagerCallbacks {
	void serviceConnected();

	void serviceDisconnected();
}
