package com.ixvirio.offloader;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.EasyWiFiManager;
import com.ixvirio.hotspot.service.EasyWiFiManagerCallbacks;
import com.ixvirio.hotspot.service.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists providers returned by EasyWiFiManager, filtered by the search box. Tapping a real entry
 * opens ProviderAddActivity.
 */
public class ProviderListActivity 
	extends ListActivity
{
	private ProviderEntry selectedProvider = null;
	private EditText mSearchBox = null;
	private String mSearchQuery = null;
	private ArrayAdapter<ProviderEntry> mArrayAdapter = null;
	private EasyWiFiManager mEasyWiFi = null;
	private SimpleProgressDialog mProgress = null;
	/**
	 * Lets the worker thread in _doListUpdate wait until the UI thread has shown the dialog and
	 * read the query.
	 */
	private Object waitObj = new Object();
	/**
	 * Set when the user cancels the progress dialog. The worker checks it before and after the
	 * query, and clears it when done.
	 */
	private boolean queryInterrupted = false;

        @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // requestWindowFeature must be called before setContentView. The icon drawable can only be
	    // set after it, hence the split check.
	    if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
	    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	    		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    	}
	    }
	    setContentView(R.layout.provider_list);
	    if (getResources().getBoolean(R.bool.display_app_logo_in_title_all_platforms)) {
	    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	    		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.easywifi);
	    	}
	    }

	    // create new EasyWiFiManager instance
	    mEasyWiFi = new EasyWiFiManager(
	    	this,
	    	new EasyWiFiManagerCallbacks() {
	    		public void serviceConnected() {
	    			// now that the EasyWiFi object is available
	    			// initialize the rest of the UI; do in this sequence to avoid getting null exceptions
	    			// when trying to get the EasyWiFi object when it's not ready
	    			onCreateContinued();
	    		}
	    		
	    		public void serviceDisconnected() {
	    			// connection to service was lost; nothing to do
	    		}
	    	}
	    );
	  
	}
    
	/**
	 * Runs only once the service is connected, because doListUpdate queries mEasyWiFi straight
	 * away.
	 */
	public void onCreateContinued() {
	    // now the onCreateContinued() routine (in which we set up the UI) can run when
	    // mEasyWiFi is attached to the service
	    
	    // Search box
	    // setup on key listener
	    mSearchBox = (EditText)findViewById(R.id.provider_list_search_box);
	    mSearchBox.setHint(this.getString(R.string.enter_search_query));
	    mSearchBox.setOnKeyListener(
	    	new OnKeyListener() {
	    		public boolean onKey(View v, int keyCode, KeyEvent event) {
	    			boolean handled = true;
	    			
	    			// Only the release of ENTER starts a search. Every other key returns false, so
	    			// the EditText still receives typing.
	    			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
		    			// if user presses "enter" key, simulate someone clicking on "search" button
	    				// first hide the soft keyboard
	    				InputMethodManager iman = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    				iman.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    				
	    				doListUpdate();
	    			} else {
	    				handled = false;
	    			}
	    			
	    			return handled;
	    		}
	    	}
	    );
	
	    // setup on click listener

	    Button searchButton = (Button)findViewById(R.id.provider_list_search_button);
	    searchButton.setOnClickListener(
	    	new OnClickListener() {
	    		public void onClick(View v) {
	    			doListUpdate();
	    		}
	    	}
	    );
	    
        // default to loading list of all Providers
	    doListUpdate();
			
	}
      

	@Override
	public void onResume()
	{
		super.onResume();
		// Clears a cancel left over from before the pause, so the next update is not suppressed.
		queryInterrupted = false;
	}
	
        @Override
        public void onDestroy() {
        	super.onDestroy();
        	
		if (mEasyWiFi != null)
	        	mEasyWiFi.close();
        }
        
	@Override
	public void onPause()
	{
		super.onPause();
		// Dismisses the dialog so it does not stay attached to the paused window.
		hideProgress();
	}
        
	/**
	 * Each call starts its own worker thread, so the provider query never runs on the UI thread.
	 */
	private void doListUpdate() {
		new Thread() {
			public void run() {
				_doListUpdate();
			}
		}.start();
	}
	
	private void _doListUpdate() {
	    try {
			// show the cancelable progress dialog and read the search query on the UI thread;
	    	// this thread waits on waitObj until that is done
	    	
			runOnUiThread(
				new Runnable() {
					public void run() {
						showProgress();
						mSearchQuery = mSearchBox.getText().toString();
						Hotspot.hotspotLog("HotspotProviderList", "mSearch = " + mSearchQuery);

						// cancelable progress dialog should now be showing; let's notify another thread
						// that interaction with user has completed
						synchronized(waitObj) {
							waitObj.notify();
						}
					}
				}
			);
			
			try {
				// give other thread chance to complete notification; if other thread takes too long
				// to notify completion, wait() returns after one second anyway
				synchronized(waitObj) {
					waitObj.wait(1000);
				}
			} catch (Exception e) {
				Hotspot.hotspotLog("HotspotProviderList", "Exception " + e);
			}

			if (!queryInterrupted) {
				// query will be interrupted if user clicks outside our cancelable ProgressDialog
				// this is important to do here in addition to the onCancel listener for the dialog itself,
				// because there are windows of time after onCancel is processed and before we 
				// reach this point during which the ProgressDialog may not yet be showing
				// (i.e. race condition)

				final ArrayList<ProviderEntry> providers =
					parseProviderList(mSearchQuery);
				
				// A cancel that arrives during the query drops the results. onCancel has already
				// cleared mProgress, so hideProgress is skipped.
				if (!queryInterrupted) {
					if (providers != null) {
						 // The adapter and list view may only be changed on the UI thread.
						 runOnUiThread(
							 new Runnable() {
								 public void run() {
									if (mArrayAdapter != null) {
										// data set has already been assigned to adapter before; 
										// clear out old one, add new ones, and notify that data set changed
										mArrayAdapter.clear();
										for (ProviderEntry provider : providers)
											mArrayAdapter.add(provider);
										mArrayAdapter.notifyDataSetChanged();
									} else {				
										// The adapter uses this list as its backing store, so
										// later clear() and add() calls change it.
										mArrayAdapter = new ArrayAdapter<ProviderEntry>(
															ProviderListActivity.this,
															android.R.layout.simple_list_item_1,
															providers
														);
										setListAdapter(mArrayAdapter);
									}
								 }
							 }
						 );
				    }
				
					// hideProgress posts its work to the UI thread, so it can be called from this
					// worker.
					hideProgress();
				}
			}
			
			// Resets the flag after both completed and cancelled runs.
			queryInterrupted = false;

		} catch (Exception e) {
			// A failed query ends like a finished one: logged, the dialog gone, the flag reset.
			Hotspot.hotspotLogStackTrace("HotspotProviderList", e);
			hideProgress();
			queryInterrupted = false;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ProviderEntry prov = (ProviderEntry)l.getItemAtPosition(position);
		selectedProvider = prov;
		
		// handles error message (i.e. one and only element in list is 
		// -1 "No results found" error indicator
		if (prov.provId != -1) {
			// Null strings are left out of the extras, so the receiver sees those keys as absent.
			// Here "editing" is always false.
			Intent i = new Intent();
			i.setClassName(getPackageName(), ProviderAddActivity.class.getName());
			if (prov.name != null)
				i.putExtra("name", prov.name);
			if (prov.description != null)
				i.putExtra("description", prov.description);
			if (prov.type != null)
				i.putExtra("type", prov.type);
			if (prov.help != null)
				i.putExtra("help", prov.help);
			if (prov.usernameLabel != null)
				i.putExtra("usernameLabel", prov.usernameLabel);
			if (prov.tncLabel != null)
				i.putExtra("tncLabel", prov.tncLabel);
			if (prov.tncUrl != null)
				i.putExtra("tncUrl", prov.tncUrl);
			i.putExtra("authType", prov.authType);
			i.putExtra("provId", prov.provId);
			i.putExtra("hasCredential", prov.hasCredential);
			i.putExtra("editing", false);
			startActivity(i);
		}
	}
	
	public ProviderEntry getSelectedProvider() {
		return selectedProvider;
	}
	
	/**
	 * ArrayAdapter with simple_list_item_1 shows toString(), which is the name. A provId of -1
	 * marks the "no results" placeholder.
	 */
	public static class ProviderEntry {
		String name = null;
		String description = null;
		
		int authType = 0;
		
		int provId = 0;
		String type = null;
		boolean hasCredential = false;
		
		String help = null;
		String usernameLabel = null;
		String tncLabel = null;
		String tncUrl = null;
		
		public String toString() {
			return name;
		}		
	}
	
	/**
	 * Never returns null. A null or empty result yields one placeholder entry with provId -1.
	 * Missing authType, provId or hasCredential keep 0, 0 and false, and missing strings stay
	 * null.
	 */
	private ArrayList<ProviderEntry> parseProviderList(String query) {
		
		List provs = mEasyWiFi.providerList(query);
		ArrayList<ProviderEntry> providers = new ArrayList<ProviderEntry>();
		
		// handle "No providers found"
		if (provs == null || provs.size() == 0) {
			ProviderEntry entry = new ProviderEntry();
			entry.name = this.getString(R.string.no_results_found);
			entry.provId = -1;
			providers.add(entry);
		} else {
			int provSize = provs.size();
		
			for (int i = 0; i < provSize; i++) {
				// Each element is expected to be a Map with String keys.
				Map prov = (Map)provs.get(i);
			
				ProviderEntry entry = new ProviderEntry();
				entry.name = (String)prov.get("name");
				entry.description = (String)prov.get("description");
				entry.type = (String)prov.get("type");
				
				// optional help section string
				entry.help = (String)prov.get("help");
				entry.usernameLabel = (String)prov.get("usernameLabel");
				entry.tncLabel = (String)prov.get("tncLabel");
				entry.tncUrl = (String)prov.get("tncUrl");
			
				if (prov.get("authType") != null) {
					entry.authType = (Integer)prov.get("authType");
				}
			
				if (prov.get("provId")!=null)
					entry.provId = (Integer)prov.get("provId");
			
				if (prov.get("hasCredential")!=null)
					entry.hasCredential = (Boolean)prov.get("hasCredential");
				
				providers.add(entry);
			}
		}
		return providers;
	}
	
	/**
	 * Must run on the UI thread. At most one dialog exists at a time, so a second call while it is
	 * showing does nothing.
	 */
	private void showProgress() {
		if (mProgress == null) {
			mProgress = SimpleProgressDialog.show(
				ProviderListActivity.this, 
				null, 
				null, 
				true, 
				true,
				new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mProgress = null;
						queryInterrupted = true;
					}
				}
			);
		}
	}
        
	/**
	 * Can be called from any thread. The dismissal is posted to the UI thread, and mProgress is
	 * always cleared afterwards.
	 */
	private void hideProgress() {
		runOnUiThread(
			new Runnable() {
				public void run() {
					if (mProgress != null) {
						try {
							mProgress.dismiss();
						} catch (IllegalArgumentException iae) {
							// purposely do nothing; if dialog isn't showing, then view isn't attached to anything;
							// we can ignore trying to dismiss it
						} finally {
							// in case we hide progress in the midst of our own progress dialog being
							// dismissed due to the user clicking on it, let's clear the mProgress variable
							mProgress = null;
						}
					}
				}
			}
		);
	}
}
