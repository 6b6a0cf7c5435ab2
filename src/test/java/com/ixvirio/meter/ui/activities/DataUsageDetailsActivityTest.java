/*
 * Robolectric tests for DataUsageDetailsActivity. Each test inserts traffic rows through the
 * mobile and Wi-Fi traffic tables' content URIs, installs fake packages in the shadow package
 * manager, builds the activity, and reads back the pie labels, per-app rows, data-plan progress
 * views or period dialog. DataUsageCalculator is one shared instance, so the @Before step releases
 * its cursors before every test. MB and insert are static so SetDataPlanActivityTest can reuse
 * them.
 */
package com.ixvirio.meter.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.Period;
import com.ixvirio.meter.controller.db.MobileTrafficTable;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.db.TrafficTable;
import com.ixvirio.meter.controller.db.WifiTrafficTable;
import com.ixvirio.meter.controller.models.DataUsageCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataUsageDetailsActivityTest {
	/**
	 * One MB here is 2^20 bytes, so the sizes the screen shows, such as "6 MB", are whole
	 * multiples of it.
	 */
	static final long MB = 1048576L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	/**
	 * A single timestamp per test, so every row dated "now" falls in the same period.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void closeCalculatorCursors() {
		// The calculator is a singleton and reuses app cursors still open from an earlier test.
		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		// Both the mobile and the Wi-Fi cursor are fetched and closed, since each tab reads its
		// own.
		calc.getAppsMobileStatsCursor(cr, -1).close();
		calc.getAppsWifiStatsCursor(cr, -1).close();
	}

	/**
	 * Writes one traffic row. The sim and statsUnionQuery columns are given empty strings, and the
	 * resolver is fetched statically so the other test class can call this too.
	 */
	static void insert(TrafficTable table, int uid, long bytes, long date) {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("bytes", bytes);
		cv.put("date", date);
		cv.put("sim", "");
		cv.put("statsUnionQuery", "");
		RuntimeEnvironment.getApplication().getContentResolver().insert(table.getContentUri(), cv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Installs a package whose label is the last segment of its name, so "com.example.browser"
	 * shows as "browser".
	 */
	private void installApp(String packageName, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Clicks the tab and returns the pie texts and the tab's rows. */
	private List<String> shown(Activity a, int tabId) {
		// The main looper is idled after the click so the tab's fragment and list are filled
		// before they are read.
		a.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		// The first four entries are always the mobile value and percent, then the Wi-Fi value and
		// percent.
		List<String> shown = new ArrayList<String>(Arrays.asList(text(root, R.id.data_usage_chart_value_mobile),
				text(root, R.id.data_usage_chart_percantage_mobile), text(root, R.id.data_usage_chart_value_wifi),
				text(root, R.id.data_usage_chart_percantage_wifi)));
		// Rows are rendered through the adapter's getView with no recycled view, so every row is
		// built even if the list isn't laid out.
		ListView list = (ListView) a.findViewById(R.id.stats_fragment_holder).findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(text(row, R.id.app_stats_name) + " " + text(row, R.id.app_stats_traffic_value));
		}
		return shown;
	}

	@Test
	public void pieAndAppRowsPerTabFollowThePeriodChosenInTheMenu() {
		// Worked totals for all time: mobile is 1 (own) + 1 (uid 1013) + 3 (browser) + 1 (ghost) =
		// 6 MB, and Wi-Fi is 6 + 12 = 18 MB. Of the 24 MB total that gives 25% and 75%. Own and
		// uid 1013 make the 2 MB Media row, and the ghost's 1 MB counts only in the pie.
		installApp("com.example.browser", 10077);
		installApp("com.example.ghost", 10078);
		// an installed uid for which no package can be found
		shadowOf(app.getPackageManager()).setPackagesForUid(10078);
		long tenDaysAgo = now - 10 * DataUsageCalculator.MILLIST_IN_DAY;
		insert(new MobileTrafficTable(), app.getApplicationInfo().uid, MB, now);
		insert(new MobileTrafficTable(), 1013, MB, now);
		insert(new MobileTrafficTable(), 10077, 3 * MB, tenDaysAgo);
		insert(new MobileTrafficTable(), 10078, MB, now);
		insert(new WifiTrafficTable(), 10077, 6 * MB, now);
		insert(new WifiTrafficTable(), 10077, 12 * MB, tenDaysAgo);

		Activity a = Robolectric.buildActivity(DataUsageDetailsActivity.class).setup().get();
		// all time at first; the app's own traffic joins the media row, the ghost uid has no row
		assertEquals(Arrays.asList("6 MB", "25%", "18 MB", "75%", "browser 3 MB", "Media 2 MB"),
				shown(a, R.id.data_usage_apps_stats_header_mobile));
		assertEquals(Arrays.asList("6 MB", "25%", "18 MB", "75%", "browser 18 MB"),
				shown(a, R.id.data_usage_apps_stats_header_wifi));

		Menu menu = shadowOf(a).getOptionsMenu();
		assertEquals(app.getString(R.string.StatsPeriodSelectorTitle), menu.getItem(0).getTitle());
		// The first menu item opens the period selector dialog.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(periods).clickOnItem(1); // last 7 days
		shadowOf(Looper.getMainLooper()).idle();
		// For the last 7 days the ten-day-old rows drop out: mobile is 6 − 3 = 3 MB and Wi-Fi is
		// 18 − 12 = 6 MB. Of the 9 MB total that gives 33% and 67%.
		assertEquals(Arrays.asList("3 MB", "33%", "6 MB", "67%", "browser 6 MB"),
				shown(a, R.id.data_usage_apps_stats_header_wifi));

		// kept for the next start
		Activity b = Robolectric.buildActivity(DataUsageDetailsActivity.class).setup().get();
		// The new activity reads the stored period, so it shows the 7-day totals. In that period
		// browser's only mobile row is too old, which leaves just Media.
		assertEquals(Arrays.asList("3 MB", "33%", "6 MB", "67%", "Media 2 MB"),
				shown(b, R.id.data_usage_apps_stats_header_mobile));
	}

	@Test
	public void dataPlanAreaShowsTheSetButtonThenProgressThenOveruse() {
		ActivityController<DataUsageDetailsActivity> c = Robolectric.buildActivity(DataUsageDetailsActivity.class).setup();
		Activity a = c.get();
		DataUsageCalculator calc = DataUsageCalculator.getInstance();
		assertFalse(calc.isDataPlanOverridedByAnyInterface()); // no plan, nothing to exceed
		View button = a.findViewById(R.id.qualityscale_set_data_plan);
		assertEquals(View.VISIBLE, button.getVisibility());
		// With no plan set, the set button shows and the progress area is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.qualityscale_progress_layout).getVisibility());
		button.performClick();
		assertEquals(SetDataPlanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a 10 MB monthly plan billed from today (at most the 28th, which every month has)
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), 28));
		PreferencesResolver.putString(cr, Constants.PREF_DATA_PLAN_TYPE, Constants.DATA_PLAN_TYPE_MONTHLY);
		PreferencesResolver.putLong(cr, Constants.PREF_DATA_PLAN_DATA_AMOUNT_BYTES, 10 * MB);
		PreferencesResolver.putInt(cr, Constants.PREF_DATA_PLAN_RESET_DAY, start.get(Calendar.DAY_OF_MONTH));
		// The plan's first day is stored as the same day as its reset day.
		PreferencesResolver.putInt(cr, Constants.PREF_DATA_PLAN_FIRST_DAY, start.get(Calendar.DAY_OF_MONTH));
		insert(new MobileTrafficTable(), 10077, 4 * MB, now);
		// Pausing and resuming makes the screen reread the plan and the traffic.
		c.pause().resume();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qualityscale_progress_layout).getVisibility());
		// 4 MB used of a 10 MB plan is 40%.
		assertEquals(40, ((ProgressBar) a.findViewById(R.id.qualityscale_progress)).getProgress());
		View root = a.getWindow().getDecorView();
		assertEquals("10 MB", text(root, R.id.qualityscale_data_plan_bytes));
		SimpleDateFormat day = new SimpleDateFormat("MMM d");
		// Dates use "MMM d" in the default locale, upper-cased, for example "MAR 5".
		assertEquals(day.format(start.getTime()).toUpperCase(), text(root, R.id.qualityscale_start_date));
		start.add(Calendar.MONTH, 1);
		// The cycle ends the day before the same date next month, so a start of Mar 5 ends on Apr
		// 4.
		start.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(day.format(start.getTime()).toUpperCase(), text(root, R.id.qualityscale_end_date));
		assertEquals(View.VISIBLE, a.findViewById(R.id.qualityscale_today_marker).getVisibility());
		assertEquals("TODAY", text(root, R.id.qualityscale_today));

		// 4 + 8 = 12 MB used on a 10 MB plan, which is 2 MB over.
		insert(new MobileTrafficTable(), 10078, 8 * MB, now);
		c.pause().resume();
		// Once the plan is exceeded, the progress bar is hidden, the overuse layout is shown, and
		// the same bytes view reports the excess.
		assertEquals(View.GONE, a.findViewById(R.id.qualityscale_progress).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qualityscale_data_plan_overrided_layout).getVisibility());
		assertEquals("2 MB over your plan", text(root, R.id.qualityscale_data_plan_bytes));
		assertTrue(calc.isDataPlanOverridedByAnyInterface());
	}

	@Test
	public void recreatedScreenKeepsOneUsageFragmentAndItsOpenPeriodDialog() {
		ActivityController<DataUsageDetailsActivity> c = Robolectric.buildActivity(DataUsageDetailsActivity.class).setup();
		Menu menu = shadowOf(c.get()).getOptionsMenu();
		// Opens the period dialog so it is showing when the screen is recreated.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		shadowOf(Looper.getMainLooper()).idle();

		c.recreate(); // a rotation
		shadowOf(Looper.getMainLooper()).idle();
		// A single child means the recreated activity did not add a second usage fragment on top
		// of the restored one.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
		// The dialog left open before the rotation is still showing afterwards.
		AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(periods.isShowing());
		shadowOf(periods).clickOnItem(0); // today
		shadowOf(Looper.getMainLooper()).idle();
		// The choice is stored as the Period's ordinal under "lastSelectedPeriod" in the default
		// shared preferences. The -1 default marks a missing value.
		assertEquals(Period.DAY.ordinal(), PreferenceManager.getDefaultSharedPreferences(app).getInt("lastSelectedPeriod", -1));
	}
}
