/*
 * Supplies this app's visibility table for settings. populateData fills the inherited mVisibility
 * map with a Boolean flag per setting key.
 */
package com.ixvirio.offloader;

import com.ixvirio.hotspot.service.HotspotSettingsVisibility;

public class OffloaderSettingsVisibility extends HotspotSettingsVisibility {

	
	public OffloaderSettingsVisibility()
	{
	}

	@Override
	protected void populateData()
	{
	    // Fourteen keys are set. The home network wizard, terms of service, personal accounts,
	    // help, about and hysteresis entries get true; the other eight get false.
	    mVisibility.put("wifi_hotspot_enable_easywifi", new Boolean(false));
	    mVisibility.put("home_network_wizard", new Boolean(true));
	    mVisibility.put("wifi_hotspot_report_locations", new Boolean(false));
    	mVisibility.put("auto_connect", new Boolean(false));
    	mVisibility.put("notifications_enabled", new Boolean(false));
    	mVisibility.put("hnd_enabled", new Boolean(false));
    	mVisibility.put("terms_of_service", new Boolean(true));
    	mVisibility.put("wifi_hotspot_personal_accounts", new Boolean(true));
    	mVisibility.put("ixvirio_help", new Boolean(true));
    	mVisibility.put("ixvirio_about", new Boolean(true));
        mVisibility.put("radio_control", new Boolean(false));
        mVisibility.put("blackhole_avoidance", new Boolean(false));
        mVisibility.put("hysteresis", new Boolean(true));
		mVisibility.put("eval_learning_mode", new Boolean(false));
	}
	

}
