/*
 * Tests that a SERVICE_STATE broadcast shows the current LTE cell in ExperienceViewActivity's
 * cell-info text, both on a screen already open and on one opened later. Each step sets the shadow
 * telephony manager's network type and cell list, broadcasts, and idles the main looper so the
 * receivers run. setUp calls HotspotResources.init before anything else runs.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixvirio.offloader.DiagToolActivity.ExperienceViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LTEReceiverTest {
	private Application app;
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		HotspotResources.init(app);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private CellInfoLte cell(int ci) {
		CellInfoLte cell = CellInfoLteBuilder.newBuilder().setCellIdentity(
				CellIdentityLteBuilder.newBuilder().setCi(ci).setPci(12).setTac(345).build()).build();
		// Makes this cell the only one the telephony manager reports.
		telephony.setAllCellInfo(Collections.<CellInfo>singletonList(cell));
		return cell;
	}

	private void serviceStateChanged() {
		app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown() {
		ExperienceViewActivity screen = Robolectric.buildActivity(ExperienceViewActivity.class).setup().get();
		return ((TextView) screen.findViewById(R.id.experience_cell_info)).getText().toString();
	}

	@Test
	public void lteBroadcastShowsCellInfoOnOpenExperienceScreen() {
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		CellInfoLte cell = cell(1001);
		ExperienceViewActivity screen = Robolectric.buildActivity(ExperienceViewActivity.class).setup().get();

		serviceStateChanged();

		// The screen opened before the broadcast is updated in place.
		assertEquals(cell.toString(), ((TextView) screen.findViewById(R.id.experience_cell_info)).getText().toString());
	}

	@Test
	public void nonLteIsIgnoredAndTheLastCellIsKeptForTheNextScreen() {
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		CellInfoLte last = cell(2001);
		serviceStateChanged();
		// A UMTS network with a new cell 2002: this broadcast must not replace 2001.
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		cell(2002);
		serviceStateChanged();
		// LTE, but no cell reported yet, or a GSM cell first
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		telephony.setAllCellInfo(Collections.<CellInfo>emptyList());
		serviceStateChanged();
		// A GSM cell built through its constructor by reflection, reported while the network type
		// is LTE.
		telephony.setAllCellInfo(Collections.<CellInfo>singletonList(ReflectionHelpers.callConstructor(CellInfoGsm.class)));
		serviceStateChanged();

		// A newly opened screen still shows cell 2001 after the UMTS, empty and GSM broadcasts.
		assertEquals(last.toString(), shown());
	}
}
