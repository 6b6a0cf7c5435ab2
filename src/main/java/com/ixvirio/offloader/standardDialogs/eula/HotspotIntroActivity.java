/*
 * Shares one alert dialog and its shown flag among all subclass instances through static fields.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import com.ixvirio.hotspot.service.DSActivity;
import com.ixvirio.hotspot.service.HotspotAlertDialog;

public abstract class HotspotIntroActivity extends DSActivity {
	protected static boolean dialogUp = false;
	protected static HotspotAlertDialog dialog;

}
