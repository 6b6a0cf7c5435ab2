package com.ixvirio.offloader;

import android.app.Activity;
import android.telephony.CellInfoLte;

// SKELETON: compiles only; the owning helper replaces this body.
public class DiagToolActivity extends Activity {
	public static class ExperienceViewActivity extends Activity {
		public static void refreshCellInfo(CellInfoLte cellInfo) {
		}
	}
}
