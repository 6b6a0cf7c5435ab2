/*
 * On each broadcast, reads the device's cell list through the telephony service. When the network
 * is LTE and the first cell is an LTE cell, it logs that cell and passes it to the diagnostic
 * screen so the screen can refresh. A null list is only logged. Nothing else happens when no LTE
 * cell leads the list, the service is missing, or the platform is Jelly Bean or older.
 */
package com.ixvirio.offloader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.HotspotRadioControl;

import java.util.List;

public class LTEReceiver extends BroadcastReceiver {

    /**
     * The lint warning is suppressed because the API-level check below guards getAllCellInfo,
     * which needs a newer platform.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        Object telephonyManagerObject = context.getSystemService(Context.TELEPHONY_SERVICE);

        // Devices at or below Jelly Bean skip the whole body, as does a context that returns no
        // telephony service.
        if(telephonyManagerObject != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            
            TelephonyManager telephonyManager = (TelephonyManager)telephonyManagerObject;
            // Read once, so the checks below and the cast see the same list.
            List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();

            if( cellInfo == null )
            {
                Hotspot.hotspotLog("LTETest2","Cell Info is null!");
            }

            // On LTE the list can still be empty or start with another kind of cell.
            else if( HotspotRadioControl.isLTENetwork() && !cellInfo.isEmpty()
                    && cellInfo.get(0) instanceof CellInfoLte )
            {
                // The cast cannot fail here, because the condition above has already checked the
                // element's type.
                CellInfoLte cellinfolte = (CellInfoLte)cellInfo.get(0);
                Hotspot.hotspotLog("LTETest2",cellinfolte.toString());

                //Refresh the screen.
                DiagToolActivity.ExperienceViewActivity.refreshCellInfo(cellinfolte);
            }
        }
        
    }
}
