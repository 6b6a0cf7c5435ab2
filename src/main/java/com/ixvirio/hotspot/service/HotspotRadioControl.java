package com.ixvirio.hotspot.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixvirio.offloader.HotspotResources;
import com.ixvirio.offloader.R;

import java.util.Arrays;

public class HotspotRadioControl {

	/**
	 * True when the SIM operator code is in the allowed_carriers array, or that array is empty.
	 */
	public static boolean isCarrierAllowed(Context context) {
		String[] allowed = context.getResources().getStringArray(R.array.allowed_carriers);
		if (allowed.length == 0) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && Arrays.asList(allowed).contains(tm.getSimOperator());
	}

	/**
	 * True when the data network is LTE. Uses the context kept by HotspotResources.init.
	 */
	public static boolean isLTENetwork() {
		Context context = HotspotResources.getContext();
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
	}
}
