package com.ixvirio.offloader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells the user that the device's carrier is not supported.
 */
public class InvalidCarrierActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invalid_carrier);
	}
}
