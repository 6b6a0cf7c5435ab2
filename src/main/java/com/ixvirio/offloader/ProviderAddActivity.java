package com.ixvirio.offloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirio.hotspot.service.EasyWiFiManager;

/**
 * Shows the provider ProviderListActivity was started with and saves a username and password for
 * its provId. The terms link loads tncUrl into the static webView that ProviderTncActivity shows.
 */
public class ProviderAddActivity extends Activity {
	public static WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_add);

		final Intent intent = getIntent();
		((TextView)findViewById(R.id.provider_add_name)).setText(intent.getStringExtra("name"));
		((TextView)findViewById(R.id.provider_add_description)).setText(intent.getStringExtra("description"));
		((TextView)findViewById(R.id.provider_add_help)).setText(intent.getStringExtra("help"));
		((TextView)findViewById(R.id.provider_add_username_label)).setText(intent.getStringExtra("usernameLabel"));

		TextView tnc = (TextView)findViewById(R.id.provider_add_tnc);
		tnc.setText(intent.getStringExtra("tncLabel"));
		tnc.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					// ProviderTncActivity re-parents the view, so it is made with the application
					// context rather than this screen's.
					webView = new WebView(getApplicationContext());
					webView.loadUrl(intent.getStringExtra("tncUrl"));
					startActivity(new Intent(ProviderAddActivity.this, ProviderTncActivity.class));
				}
			}
		);

		findViewById(R.id.provider_add_save).setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					EasyWiFiManager.saveCredential(
						ProviderAddActivity.this,
						intent.getIntExtra("provId", 0),
						((EditText)findViewById(R.id.provider_add_username)).getText().toString(),
						((EditText)findViewById(R.id.provider_add_password)).getText().toString());
					finish();
				}
			}
		);
	}
}
