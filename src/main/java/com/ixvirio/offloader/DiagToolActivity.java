/*
 * Runs the diagnostics screen. onCreate adds the button fragment and calls ensurePermissions, and
 * both permission callbacks start the hotspot service with the terms screen reported as not
 * displayed. The experience screen keeps the last LTE cell info in a static field. Info given
 * before it opens is shown on creation, and later info is pushed to the open screen.
 */
package com.ixvirio.offloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.CellInfoLte;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.DSFragmentActivity;
import com.ixvirio.offloader.AsyncTasks.UploadAsyncTask;

/**
 * The diagnostics screen. Its fragment sends the logs through UploadAsyncTask and opens the
 * experience screen, which shows the last LTE cell info.
 */
public class DiagToolActivity extends DSFragmentActivity {
	private static final String TAG = "DiagToolActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Hotspot.hotspotLog(TAG, "On Create");
		setContentView(R.layout.diag_tool_activity);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.diag_tool_container, new DiagToolFragment()).commit();
		}
		ensurePermissions();
	}

	private void sendStartService() {
		// Same action as HotspotService.ACTION_EULA_SCREEN_STATE, whose onStartCommand reads
		// "displayed", so this start clears the service's terms-screen flag; setPackage limits the
		// intent to this app.
		Intent i = new Intent("com.ixvirio.hotspot.HotspotService.EulaScreenState");
		i.setPackage(getPackageName());
		i.putExtra("displayed", false);
		startService(i);
	}

	@Override
	protected void OnPermissionGranted() {
		sendStartService();
	}

	@Override
	protected void OnPermissionAvailableAlready() {
		sendStartService();
	}

	/**
	 * The diagnostics buttons: send the logs, open the experience screen.
	 */
	public static class DiagToolFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.diag_tool, container, false);
			view.findViewById(R.id.diag_send_logs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task for each click, since one AsyncTask instance can be executed only
					// once.
					new UploadAsyncTask(DiagToolFragment.this).execute();
				}
			});
			view.findViewById(R.id.diag_experience_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ExperienceViewActivity.class));
				}
			});
			return view;
		}
	}

	/**
	 * Shows the last LTE cell info given to refreshCellInfo, and updates it while open.
	 */
	public static class ExperienceViewActivity extends Activity {
		/**
		 * Static so info given before any experience screen exists is kept and shown in its
		 * onCreate.
		 */
		private static CellInfoLte sCellInfo;

		/**
		 * The screen most recently created, set in onCreate and cleared in onDestroy; null when
		 * none is open.
		 */
		private static ExperienceViewActivity sOpen;

		private TextView mCellInfoText;

		/**
		 * Keeps the cell info and shows it on the open screen, on its UI thread.
		 */
		public static void refreshCellInfo(CellInfoLte cellInfo) {
			sCellInfo = cellInfo;
			// The local keeps the target fixed for the posted runnable even if sOpen changes
			// before it runs.
			final ExperienceViewActivity open = sOpen;
			if (open != null) {
				// Views may be changed only on the UI thread, so the update is posted there
				// whatever thread calls.
				open.runOnUiThread(new Runnable() {
					public void run() {
						open.showCellInfo();
					}
				});
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.experience_view);
			mCellInfoText = (TextView) findViewById(R.id.experience_cell_info);
			sOpen = this;
			showCellInfo();
		}

		@Override
		protected void onDestroy() {
			// Cleared only while it still points at this screen, so a newer experience screen
			// created before this onDestroy stays reachable.
			if (sOpen == this) {
				sOpen = null;
			}
			super.onDestroy();
		}

		private void showCellInfo() {
			// Until cell info arrives, the text keeps its layout default.
			if (sCellInfo != null) {
				mCellInfoText.setText(sCellInfo.toString());
			}
		}
	}
}
