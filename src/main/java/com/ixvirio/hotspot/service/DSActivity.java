/*
 * Checks thirteen permissions at runtime on API 23 and later. It asks the system for the ones that
 * are missing in a single request and reports the outcome to the subclass through two abstract
 * callbacks. ensurePermissions() builds the name list and a bitmask request code. The system then
 * answers through onRequestPermissionsResult(), which fires OnPermissionGranted() once per granted
 * entry or exits the process on the first denial. The assuring flag is the only shared state: it
 * is set when a batch starts and cleared when the answer arrives. Subclasses must call
 * ensurePermissions() themselves, because nothing in this class triggers it.
 */
package com.ixvirio.hotspot.service;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.BROADCAST_STICKY;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SYNC_SETTINGS;
import static android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_SYNC_SETTINGS;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ixvirio.hotspot.core.Hotspot;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Common base for our activities so that runtime permission handling has 1 point of modification.
 *
 * From Android 6.0 Marshmallow the Dangerous Permissions have to be requested at runtime.
 * ensurePermissions() requests whatever is still missing; subclasses are told the outcome
 * through OnPermissionGranted() or OnPermissionAvailableAlready().
 * A denied permission ends the process.
 */
public abstract class DSActivity extends Activity{

   /**
    * Set by compareAndSet when ensurePermissions() starts a batch and cleared in
    * onRequestPermissionsResult(). While it is true, a new ensurePermissions() call skips every
    * check and calls OnPermissionAvailableAlready() instead. AtomicBoolean makes the test and the
    * set a single step.
    */
   AtomicBoolean assuring = new AtomicBoolean(false) ;
   private static final String TAG ="DSActivity" ;
   /**
    * Each permission gets its own bit so the missing ones can be ORed into one request code. For
    * example, coarse and fine location both missing give 1|2 = 3. The bits go no higher than
    * 1<<13, so any combination stays positive and below 16384.
    */
   public static final int MY_ACCESS_COARSE_LOCATION = 1<<0;
   public static final int MY_ACCESS_FINE_LOCATION = 1<<1;
   public static final int MY_ACCESS_NETWORK_STATE = 1<<2;
   public static final int MY_BROADCAST_STICKY = 1<<3;
   public static final int MY_ACCESS_WIFI_STATE = 1<<4;
   public static final int MY_CHANGE_WIFI_STATE = 1<<5;
   public static final int MY_WRITE_SYNC_SETTINGS = 1<<6;
   public static final int MY_READ_SYNC_SETTINGS = 1<<7;
   public static final int MY_INTERNET = 1<<8;
   public static final int MY_RECEIVE_BOOT_COMPLETED = 1<<9;
   public static final int MY_READ_PHONE_STATE = 1<<10;
   public static final int MY_WRITE_EXTERNAL_STORAGE = 1<<11;
   public static final int MY_READ_EXTERNAL_STORAGE = 1<<12;
   public static final int MY_CHANGE_NETWORK_STATE = 1<<13;

   @Override
   public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
   {
      // Cleared before the results are read, so a later ensurePermissions() can start a new batch
      // whatever happens below.
      assuring.set(false);
      Hotspot.hotspotLog(TAG, Log.DEBUG, "requestCode=" +requestCode);
      // The two arrays are parallel and follow the order of the request, so grantResults[i]
      // answers permissions[i]. If the system passes empty arrays, the loop body never runs and
      // neither callback fires.
      for ( int i = 0 ; i < permissions.length ; i++) {
         if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            String permString = permissions[i];
            Hotspot.hotspotLog("Permissions", Log.DEBUG, "Permission Granted: " + permString);
            // Fires once per granted entry rather than once per batch, so three granted
            // permissions call it three times and the subclass must tolerate repeats.
            OnPermissionGranted();
         } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            Hotspot.hotspotLog("Permissions", Log.DEBUG, "Permission Denied: " + permissions[i]);
            Toast.makeText(this, "We can not proceed",Toast.LENGTH_LONG).show();
            // A single denial ends the process with status -1. Entries after it are never
            // examined, while OnPermissionGranted() may already have run for entries before it. A
            // result that is neither granted nor denied is skipped.
            System.exit(-1);
         }
      }
   }

   /*
    * Called when nothing had to be requested, or once for every permission the user granted.
    */
protected abstract void OnPermissionAvailableAlready();
/**
 * Receives one call per granted entry of a request result.
 */
protected abstract void OnPermissionGranted();


   /**
    * Marks the API 23 calls below for the build tools; the SDK_INT test inside keeps them from
    * running on older releases.
    */
   @TargetApi(Build.VERSION_CODES.M)
   protected void ensurePermissions(){
      // Only API 23 and above take this branch, since LOLLIPOP_MR1 is API 22. On earlier releases
      // permissions are granted at install time, so the subclass is told at once.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
         // Only the caller that flips the flag from false to true builds a request. The flag stays
         // true until the system reports back.
         if (assuring.compareAndSet(false,true)) {
            int finder = 0;
            ArrayList<String> targetPermissions = new ArrayList();

            // Each block below follows one pattern: if the permission is not yet granted, show a
            // rationale toast when the system suggests one, then append the name to the list and
            // OR its bit into finder. List order is request order, which decides which denial ends
            // the loop first.
            if (this.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

               // The system returns true here after an earlier refusal that the user did not make
               // final. The toast only informs, and the permission is requested either way.
               if (shouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION)) {
                  Toast.makeText(this, "We need location to determine wifi access point ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(ACCESS_COARSE_LOCATION);
               finder |= MY_ACCESS_COARSE_LOCATION;

            }
            if (this.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                  Toast.makeText(this, "We need location to determine wifi access point ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(ACCESS_FINE_LOCATION);
               finder |= MY_ACCESS_FINE_LOCATION;
            }

            if (this.checkSelfPermission(ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(ACCESS_NETWORK_STATE)) {
                  Toast.makeText(this, "We need access the state of the network to determine the best connection ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(ACCESS_NETWORK_STATE);
               finder |= MY_ACCESS_NETWORK_STATE;
            }

            if (this.checkSelfPermission(BROADCAST_STICKY) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(BROADCAST_STICKY)) {
                  Toast.makeText(this, "We need see if the network state changes ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(BROADCAST_STICKY);
               finder |= MY_BROADCAST_STICKY;
            }

            if (this.checkSelfPermission(ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(ACCESS_WIFI_STATE)) {
                  Toast.makeText(this, "We need access your wifi state to keep you best connected ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(ACCESS_WIFI_STATE);
               finder |= MY_ACCESS_WIFI_STATE;
            }


            if (this.checkSelfPermission(CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(CHANGE_WIFI_STATE)) {
                  Toast.makeText(this, "We need to see if your wifi state changes to keep you best connected ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(CHANGE_WIFI_STATE);
               finder |= MY_CHANGE_WIFI_STATE;
            }

            if (this.checkSelfPermission(WRITE_SYNC_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(WRITE_SYNC_SETTINGS)) {
                  Toast.makeText(this, "We need to write your sync settings ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(WRITE_SYNC_SETTINGS);
               finder |= MY_WRITE_SYNC_SETTINGS;
            }

            if (this.checkSelfPermission(READ_SYNC_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(READ_SYNC_SETTINGS)) {
                  Toast.makeText(this, "We need to read your sync settings ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(READ_SYNC_SETTINGS);
               finder |=  MY_READ_SYNC_SETTINGS;
            }

            if (this.checkSelfPermission(INTERNET) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(INTERNET)) {
                  Toast.makeText(this, "We need access the internet to keep you best connected", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(INTERNET);
               finder |=  MY_INTERNET;
            }

            if (this.checkSelfPermission(RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(RECEIVE_BOOT_COMPLETED)) {
                  Toast.makeText(this, "We need location to determine wifi access point ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(RECEIVE_BOOT_COMPLETED);
               finder |=  MY_RECEIVE_BOOT_COMPLETED;
            }

            if (this.checkSelfPermission(READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
                  Toast.makeText(this, "We need to read your phone state to ensure we maintain the best connection", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(READ_PHONE_STATE);
               finder |=  MY_READ_PHONE_STATE;
            }

            if (this.checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                  Toast.makeText(this, "We need storage access to record our connection history", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(WRITE_EXTERNAL_STORAGE);
               finder |=  MY_WRITE_EXTERNAL_STORAGE;
            }

            if (this.checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                  Toast.makeText(this, "We need to read external storage ", Toast.LENGTH_SHORT).show();
               }
               targetPermissions.add(READ_EXTERNAL_STORAGE);
               finder |=  MY_READ_EXTERNAL_STORAGE;
            }

            // When anything is missing, finder becomes the request code and comes back unchanged
            // in onRequestPermissionsResult. For example, only INTERNET missing gives 256.
            if (targetPermissions.size() > 0) {
               String[] theRest = targetPermissions.toArray(new String[targetPermissions.size()]);
               Log.d(TAG, theRest.toString());

               // finder is logged in decimal, so both location permissions missing log as 3.
               Hotspot.hotspotLog(TAG, Log.INFO, "requesting permissions " + finder);
               this.requestPermissions(theRest, finder);
            } else {
               // Every permission is already held, so no dialog is shown and the subclass goes
               // ahead directly.
               OnPermissionAvailableAlready();
            }
         } else
         {
            // A batch is already in progress, so no second request is issued.
            OnPermissionAvailableAlready();
         }
      } else {
         OnPermissionAvailableAlready();
      }

   }

}
