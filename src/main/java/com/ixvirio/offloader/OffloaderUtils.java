/*
 * Stores an ordered list of page class names in the "hotspotservice" preferences as a size entry
 * plus one string per index, and reads it back. reloadPagesClassNames resolves each page keyword
 * to a class name through string resources and saves the list only when every keyword resolves.
 * savePagesArray clears the old entries first, so a shorter list leaves no stale indices. A static
 * flag signals callers that a reload was attempted, and two helpers read policy values with a
 * fallback default.
 */
package com.ixvirio.offloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.service.HotspotPolicy;
import com.ixvirio.hotspot.service.HotspotService;

public class OffloaderUtils {
	private static final String TAG = "OffloaderUtils";

	/**
	 * Key prefix: "pages-Preferences_size" holds the count, and "pages-Preferences_0",
	 * "pages-Preferences_1" and so on hold the names in order.
	 */
	private static final String pagesPreferences = "pages-Preferences";
	/**
	 * Added to the stored count in getPagesPrefSize; it starts at 0, and no method here changes
	 * it.
	 */
	private static int injectedCount = 0;

	/**
	 * Set by updateViewPagesPreferences whether or not the reload succeeded. Callers poll it with
	 * getPagesPrefsChanged and reset it with clearPagesPrefsChanged.
	 */
	private static boolean pagesPrefsChanged = false;

	public static boolean getPagesPrefsChanged() {
		return pagesPrefsChanged;
	}

	public static void clearPagesPrefsChanged() {
		pagesPrefsChanged = false;
	}

	public static void updateViewPagesPreferences(Context context, String[] page_wizard_names) {

		// On failure the saved list stays as it was, and only a log line marks the call.
		if (!reloadPagesClassNames(context, page_wizard_names))
		{
			Hotspot.hotspotLog(TAG, "updateViewPagesPreferences called");

		}

		// The flag is raised even when the reload failed and nothing was saved.
		pagesPrefsChanged = true;

	}

	/**
	 * Dashes become underscores to form a resource name, so "page-one" looks up the string
	 * "page_one". getIdentifier returns 0 when no resource matches. The search tries the app's own
	 * package first, then the package named by client_package, and returns null if neither has the
	 * string.
	 */
	public static String getClassNameStringFromResource(Context context, String keyword) {
		String thisName = null;

		String resourceKey = keyword.replace("-", "_");
		// first try to find the string resource in the regular package
		int resource = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
		if (resource == 0) {
			resource = context.getResources().getIdentifier(resourceKey, "string", context.getResources().getString(R.string.client_package));
		}
		if (resource != 0) {
			Hotspot.hotspotLog(TAG, "getClassNameStringFromResource() resourceKey = " + resourceKey + ", found in resources");
			thisName = context.getResources().getString(resource);
		} else {
			Hotspot.hotspotLog(TAG, "WARNING!!! getClassNameStringFromResource() resourceKey = " + resourceKey
					+ ", NOT found in resources");
		}

		return thisName;
	}

	/**
	 * Stops at the first keyword that does not resolve and returns false without saving, so the
	 * stored list is either fully replaced or left untouched. For example, {"a-b","c"} with no "c"
	 * resource fails at i = 1 and saves nothing. An empty input succeeds and saves a size of 0.
	 */
	public static boolean reloadPagesClassNames(Context context, String[] page_wizard_names) {
		String[] resPageWizardStrings = new String[page_wizard_names.length];
		boolean success = true;
		// Get the page_wizard_strings from res
		for (int i = 0; i < page_wizard_names.length; i++) {
			Hotspot.hotspotLog(TAG, "reloadPagesClassNames i = " + i + " page = " + page_wizard_names[i]);
			String thisName = getClassNameStringFromResource(context, page_wizard_names[i]);
			if (thisName == null) {
				success = false;
				break;
			}
			resPageWizardStrings[i] = thisName;
		}

		if (success) {
			savePagesArray(context, resPageWizardStrings);
		}
		return success;
	}

	/**
	 * Save the array to shared preferences
	 * 
	 * @param context
	 * @param saveArray
	 */
	public static void savePagesArray(Context context, String[] saveArray) {
		// get shared preferences
		SharedPreferences prefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
		// clear any existing preferences associated with the pages
		clearPagesArray(context);

		// clearPagesArray commits its own removals before this editor writes. If the old list had
		// 5 entries and the new one has 3, indices 3 and 4 are therefore gone.
		SharedPreferences.Editor spe = prefs.edit();
		// first entry indicates the number of text fields saved.
		spe.putInt(pagesPreferences + "_size", saveArray.length);
		// for each field
		for (int i = 0; i < saveArray.length; i++) {

			// add a preference "<key>_i" with the array entry as its value
			spe.putString(pagesPreferences + "_" + i, saveArray[i]);
			Hotspot.hotspotLog(TAG, "savePagesArray saving : " + saveArray[i]);
		}
		// save preferences
		spe.commit();
	}

	/**
	 * Returns 0 when no list has been saved or when reading the preferences throws.
	 */
	public static final int getNumPages(Context context) {
		int size = 0;
		try {
			SharedPreferences prefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);

			size = prefs.getInt(pagesPreferences + "_size", 0);
			Hotspot.hotspotLog(TAG, Log.INFO, "loadPagesArray size = " + size);

		} catch (Exception e) {
			Hotspot.hotspotLogStackTrace(TAG, e);
			size = 0;
		}
		return size;
	}

	public static String[] loadPagesArray(Context context) {
		String[] loadArray = null;

		int size = getNumPages(context);
		// A size of 0 gives an empty array, never null. An index with no stored entry leaves null
		// in its slot, and an exception mid-loop returns the slots filled so far.
		loadArray = new String[size];
		try {
			// get preferences
			SharedPreferences prefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);

			// for each entry in the array
			for (int i = 0; i < size; i++) {

				// load the preference
				String s = prefs.getString(pagesPreferences + "_" + i, null);
				loadArray[i] = s;
				Hotspot.hotspotLog(TAG, Log.INFO, "loadPagesArray found :" + s);

			}

		} catch (Exception e) {
			Hotspot.hotspotLogStackTrace(TAG, e);
		}

		return loadArray;

	}

	/**
	 * Clears preferences associated with a key value
	 * 
	 * @param context
	 */
	public static void clearPagesArray(Context context) {
		// get preferences
		SharedPreferences prefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
		// The old size is read first, so every indexed key can be removed before the size entry
		// itself is removed.
		int size = prefs.getInt(pagesPreferences + "_size", 0);
		Hotspot.hotspotLog(TAG, "clearPagesArray size = " + size);
		SharedPreferences.Editor spe = prefs.edit();

		for (int i = 0; i < size; i++) {

			// remove the preference
			spe.remove(pagesPreferences + "_" + i);
		}
		// remove the prefs size entry
		spe.remove(pagesPreferences + "_size").commit();
	}

	/**
	 * Unlike getNumPages, this adds injectedCount to the stored size and does not catch
	 * exceptions.
	 */
	public static int getPagesPrefSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("hotspotservice", Context.MODE_PRIVATE);
		int size = prefs.getInt(pagesPreferences + "_size", 0);

		Hotspot.hotspotLog(TAG, "loadPagesArray size = " + size);
		return size + injectedCount;
	}

	/**
	 * A missing service, a missing policy or any exception during the lookup all yield
	 * defaultValue.
	 */
	public static final boolean getBooleanFromPolicy(String key, boolean defaultValue) {
		try {
			HotspotService hS = HotspotService.getInstance();
			if (hS != null) {
				HotspotPolicy hP = hS.getHotspotPolicy();
				if (hP != null) {
					return hP.getValueBoolean(key, defaultValue);
				}
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Follows the same fallback rules as getBooleanFromPolicy, but reads a double.
	 */
	public static final double getDoubleFromPolicy(String key, double defaultValue) {
		try {
			HotspotService hS = HotspotService.getInstance();
			if (hS != null) {
				HotspotPolicy hP = hS.getHotspotPolicy();
				if (hP != null) {
					return hP.getValueDouble(key, defaultValue);
				}
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}
}
