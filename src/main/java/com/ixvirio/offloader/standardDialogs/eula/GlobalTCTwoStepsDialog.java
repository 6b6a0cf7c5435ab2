/*
 * Builds and shows an alert dialog over the given activity with the terms notice, a link that
 * starts the terms screen named by the "eula_accept_terms_activity" string, and accept and decline
 * buttons. Each button gets the shared HotspotEulaActions, starts it with this activity and a
 * responses object, runs the accept or decline action, then stops it. Through the responses, those
 * actions can call dismissAlert on this dialog or finish the activity it is shown over.
 */
package com.ixvirio.offloader.standardDialogs.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvirio.hotspot.actions.HotspotEulaActions;
import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.responses.HotspotEulaResponses;
import com.ixvirio.hotspot.service.HotspotAlertDialog;
import com.ixvirio.resourcecontentprovider.ResourceHelper;

/**
 * The two-step terms dialog shown over the intro and legend screens: the notice, a link to the
 * full terms, accept and decline. The choice is carried out by HotspotEulaActions on the screen
 * the dialog is shown over.
 */
public class GlobalTCTwoStepsDialog extends HotspotAlertDialog {

	private static final String TAG = "GlobalTCTwoStepsDialog";

	@Override
	public void display(final Activity activity) {
		// Resources are looked up by name through the application context, while the builder and
		// the inflater use the activity itself, since a dialog needs an activity's window.
		Context ctx = activity.getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(ResourceHelper.getId(ctx, "easywifi"));
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout root's own layout parameters are not applied; the builder
		// places the view through setView.
		View v = li.inflate(ResourceHelper.getId(ctx, "tc_dialog"), null);
		TextView tvSsid = (TextView) v.findViewById(ResourceHelper.getId(ctx, "tc_ssid_msg"));
		tvSsid.setText(ResourceHelper.getString(ctx, "global_tc_notify_text"));

		TextView tvAccept = (TextView) v.findViewById(ResourceHelper.getId(ctx, "tc_accept_msg"));
		// The layout's accept message is hidden, so the dialog shows only the notice and the
		// read-terms link above its buttons.
		tvAccept.setVisibility(View.GONE);

		TextView tvReadTerms = (TextView) v.findViewById(ResourceHelper.getId(ctx, "tc_read_terms_msg"));
		tvReadTerms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClassName(activity.getPackageName(), ResourceHelper.getString(activity, "eula_accept_terms_activity"));
				activity.startActivity(i);
			}
		});

		// The dialog's own screen answers for it, so the choice works whether or not a terms
		// screen was opened (and stopped) in between.
		final HotspotEulaResponses responses = new HotspotEulaResponses() {
			public void closeAllDialogs() {
				dismissAlert();
			}

			public void finishActivity() {
				activity.finish();
			}
		};

		builder.setTitle(ResourceHelper.getString(ctx, "global_tc_app_name"));
		builder.setView(v);
		// A cancel, such as the back key, closes the dialog without running either action.
		builder.setCancelable(true);
		builder.setPositiveButton(ResourceHelper.getString(ctx, "accept"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Hotspot.hotspotLog(TAG, "Global TC accept");
				HotspotEulaActions actions = HotspotEulaActions.getInstance();
				// The activity and responses are handed over by doStart before the choice is
				// applied, and doStop ends the sequence, the same on both buttons.
				actions.doStart(activity, responses);
				actions.doAcceptTerms();
				actions.doStop();
			}
		});
		builder.setNegativeButton(ResourceHelper.getString(ctx, "decline"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Hotspot.hotspotLog(TAG, "Global TC decline");
				HotspotEulaActions actions = HotspotEulaActions.getInstance();
				actions.doStart(activity, responses);
				actions.doDeclineTerms();
				actions.doStop();
			}
		});
		// The built dialog is kept in the inherited mAlert before it is shown.
		this.mAlert = builder.create();
		this.mAlert.show();
	}
}
