package com.ixvirio.meter.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.Constants;
import com.ixvirio.meter.controller.DBLogger;
import com.ixvirio.meter.controller.NetworkUtil;
import com.ixvirio.meter.controller.Period;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.models.DataFormatter;
import com.ixvirio.meter.controller.models.DataUsageCalculator;
import com.ixvirio.meter.controller.models.TrafficStatsCollector;
import com.ixvirio.meter.controller.services.DataboosterService;
import com.ixvirio.meter.ui.activities.SetDataPlanActivity;
import com.ixvirio.meter.ui.adapters.AppsTrafficStatsSimpleAdapter;
import com.ixvirio.meter.ui.views.PieChart;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Displays mobile data traffic statistics page, as well as controls for data plan setting.
 * 
 */
public class DataUsageDetailsFragment extends Fragment {

    /** Logger. */
    private static final DBLogger L = DBLogger.getLogger(DataUsageDetailsFragment.class.getSimpleName());

    /** Root layout of this fragment. */
    private RelativeLayout rl = null;

    private View bytesStart;

    private TextView todayIndicator;

    private View todayMarker;

    private TextView startDate;

    private TextView endDate;

    private TextView dataPlanBytes;

    /** View indicating that data plan exceeded (for example color of text). */
    private View overridedLayout;

    private LinearLayout progressLayout;

    private View bottomLayout;

    private ProgressBar progress;

    /** Holds selected period. */
    private Period selectedPeriod;

    /** View for setting data plan. */
    private View setDataPlanButton;

    /** Size of the apps name/icons cache. */
    private static final int CACHE_SIZE = 4096 * 1024;

    /** Flag indicating the parent Activity is finishing. */
    private boolean isFinished;

    /** Preference key telling whether the details screen is in foreground. */
    private static final String IS_DETAILS_ACTIVITY_IN_FOREGROUND = "isDetailsActivityInForeground";

    /** Preference key for storing last selected period. */
    private static final String PREF_LAST_SELECTED_PERIOD = "lastSelectedPeriod";

    /** Id of the select period dialog. */
    protected static final int DIALOG_SELECT_PERIOD = 101;

    /** Id of the share dialog. */
    private static final int DIALOG_SHARE = 201;

    /** Id of the sub menu. */
    protected static final int SUB_MENU_ID = 63;

    /** Cache for apps name/icons. */
    private final LruCache<Integer, AppsTrafficStatsSimpleAdapter.AppNameIcon> appCache = new LruCache<Integer, AppsTrafficStatsSimpleAdapter.AppNameIcon>(CACHE_SIZE);

    /** Service receiver for processing traffic stats changed intents. */
    private BroadcastReceiver statsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // This receiver is registered in onResume and unregistered in onPause, so it only
            // fires while the fragment is resumed.
            handleStatsChange();
        }
    };

    /** The last network for which app stats were shown. */
    private TrafficStatsCollector.NetworkType selectedNetworkType;

    /** The fragment for Wi-Fi app's stats. */
    private ListFragment wifiListFragment;

    /** The fragment for Mobile app's stats. */
    private ListFragment mobileListFragment;

    /**
     * Stands for optionsMenu reference.
     */
    protected Menu optionsMenu;

    /**
     * Stands for periods submenu reference.
     */
    protected MenuItem periodMenu;

    /** Reference to the enclosing FragmentActivity. */
    protected FragmentActivity fa;

    /** Flag indicating if select period dialog is in foreground. */
    private boolean mDialogInForeground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rl = (RelativeLayout) inflater.inflate(R.layout.data_usage_combo, container, false);
        // Every findViewById in this class goes through rl, so view work needs onCreateView to
        // have run first.
        return rl;
    }

    /**
     * Continues initialization once the enclosing Activity is created.
     */
    protected void onCreateContinued() {
        // The initial apps tab follows current connectivity: Wi-Fi if connected, otherwise mobile.
        selectedNetworkType = NetworkUtil.isWifiConnected(fa) ? TrafficStatsCollector.NetworkType.WIFI
                : TrafficStatsCollector.NetworkType.MOBILE;

        // create fragments programmatically. They will be shown later, in selectFragment()
        this.getChildFragmentManager();
        // Both list fragments are created once and reused; showFragmentWithAnimation swaps them
        // into the holder.
        if (wifiListFragment == null) {
            wifiListFragment = new ApplicationsStatsListFragment();
        }
        if (mobileListFragment == null) {
            mobileListFragment = new ApplicationsStatsListFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fa is cached here; every method using fa relies on onActivityCreated having run.
        fa = getActivity();
        onCreateContinued();
        initDataPlanProgressArea();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so selectedPeriod is set before reinitViewComponents reads
        // it.
        initHeaderViews();
        // The stored value is an index into Period.values(). Reordering Period changes what a
        // stored value means, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        changeSelectedPeriod(Period.values()[getLastSelectedPeriod()]);
    }

    /**
     * Init views.
     */
    private void initHeaderViews() {
        TextView appsStatsMobileHeader = (TextView) rl.findViewById(R.id.data_usage_apps_stats_header_mobile);
        // The tag tells the shared click listener which tab was pressed.
        appsStatsMobileHeader.setTag(TrafficStatsCollector.NetworkType.MOBILE);
        TextView appsStatsWifiHeader = (TextView) rl.findViewById(R.id.data_usage_apps_stats_header_wifi);
        appsStatsWifiHeader.setTag(TrafficStatsCollector.NetworkType.WIFI);
        View.OnClickListener appsStatsTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than MOBILE selects Wi-Fi.
                selectedNetworkType = v.getTag() == TrafficStatsCollector.NetworkType.MOBILE ? TrafficStatsCollector.NetworkType.MOBILE
                        : TrafficStatsCollector.NetworkType.WIFI;
                initAppsStatsListFragments();
                selectFragment();
            }
        };
        appsStatsMobileHeader.setOnClickListener(appsStatsTabClickListener);
        appsStatsWifiHeader.setOnClickListener(appsStatsTabClickListener);
    }

    /**
     * Running IntentService for foreground stats collecting.
     */
    private void startDataboosterServiceForegroundCollect() {
        Intent serviceIntent = new Intent(fa, DataboosterService.class);
        // RESUME is paired with the PAUSE action sent from onPause.
        serviceIntent.setAction(DataboosterService.ACTION_APPLICATION_RESUME);
        fa.startService(serviceIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This must stay paired with the unregisterReceiver in onPause; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        fa.registerReceiver(statsChangedReceiver, new IntentFilter(Constants.ACTION_STATS_CHANGED));
        startDataboosterServiceForegroundCollect();
        // handleStatsChange reads this flag back through the same resolver and key; onPause sets
        // it false.
        PreferencesResolver.putBoolean(fa.getContentResolver(), IS_DETAILS_ACTIVITY_IN_FOREGROUND, true);
        // The data plan's recalculation comes first, so the period totals read later are not
        // overwritten.
        reinitDataPlanView();
        reinitViewComponents();
        fa.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        // showFragmentWithAnimation commits transactions only while isFinished is false.
        isFinished = false;
    }

    /**
     * Ordinal id of the current {@link #selectedPeriod}.
     * 
     * @return the id
     */
    int selectedPeriodOrdinal() {
        // selectedPeriod is first set in onStart; a period dialog re-created before that reads the
        // stored period that onStart will apply.
        return selectedPeriod != null ? selectedPeriod.ordinal() : getLastSelectedPeriod();
    }

    /**
     * Set true if dialog in foreground.
     * 
     * @param inForeground
     */
    public void setDialogInForeground(boolean inForeground) {
        // While this is true, handleStatsChange skips background recalculation.
        mDialogInForeground = inForeground;
    }

    /**
     * Displays dialog for selecting statistics period.
     */
    protected void showChoosePeriodDialog() {
        // Instantiate a new DialogFragment and show it
        FragmentManager fm = this.getChildFragmentManager();
        // The dialog keeps this fragment so its click can persist the period and rebuild the
        // views.
        ChoosePeriodDialog choosePeriodDialog = new ChoosePeriodDialog(this);
        // The flag is set before showing, so a broadcast arriving meanwhile does not refresh the
        // screen. The dialog's onDetach clears it.
        setDialogInForeground(true);
        choosePeriodDialog.show(fm, "choose_period_dialog");
    }

    /**
     * Retrieves last chosen period.
     * 
     * @return
     */
    protected int getLastSelectedPeriod() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fa.getApplicationContext());
        // When nothing is stored yet, the period defaults to ALL.
        return prefs.getInt(PREF_LAST_SELECTED_PERIOD, Period.ALL.ordinal());
    }

    /**
     * Persists selected period (for user's convenience).
     * 
     * @param item
     */
    protected void changeSelectedPeriod(Period item) {
        selectedPeriod = item;
        // periodMenu is null until the options menu exists; the period is still stored below.
        if (periodMenu != null) {
            // DAY, WEEK and MONTH have their own icons; any other period gets the generic calendar
            // icon.
            if (selectedPeriod == Period.DAY) {
                periodMenu.setIcon(R.drawable.ic_calendar_1);
            } else if (selectedPeriod == Period.WEEK) {
                periodMenu.setIcon(R.drawable.ic_calendar_7);
            } else if (selectedPeriod == Period.MONTH) {
                periodMenu.setIcon(R.drawable.ic_calendar_30);
            } else {
                periodMenu.setIcon(R.drawable.ic_calendar);
            }
        }
        // commit() writes synchronously; getLastSelectedPeriod reads the ordinal back on the next
        // onStart.
        PreferenceManager.getDefaultSharedPreferences(fa.getApplicationContext()).edit()
                .putInt(PREF_LAST_SELECTED_PERIOD, selectedPeriod.ordinal()).commit();
    }

    /**
     * Recalculates statistics.
     */
    void reinitViewComponents() {
        // The order matters: recalculate fills the calculator's totals, which the pie chart and
        // app lists then read.
        recalculate();
        initPieChartView();
        initAppsStatsListFragments();
    }

    /**
     * Recalculates traffic stats using {@link DataUsageCalculator}.
     */
    private void recalculate() {
        // The selected period's day count is the window for the totals.
        int lastDays = selectedPeriod.daysCount();
        DataUsageCalculator calc = DataUsageCalculator.getInstance();
        calc.recalculate(fa.getContentResolver(), DataUsageCalculator.CalculationPlan.TOTALS_AND_BOTH_INTERFACES, lastDays);
    }

    /**
     * Updates pie chart according to current {@link #selectedPeriod}.
     */
    private void initPieChartView() {
        PieChart pieChart = (PieChart) rl.findViewById(R.id.data_usage_chart);
        TextView pieChartValueMobile = (TextView) rl.findViewById(R.id.data_usage_chart_value_mobile);
        TextView pieChartPercentageMobile = (TextView) rl.findViewById(R.id.data_usage_chart_percantage_mobile);
        TextView pieChartValueWifi = (TextView) rl.findViewById(R.id.data_usage_chart_value_wifi);
        TextView pieChartPercentageWifi = (TextView) rl.findViewById(R.id.data_usage_chart_percantage_wifi);

        DataUsageCalculator calc = DataUsageCalculator.getInstance();

        // A total of zero or less gets explicit zeros, which also avoids dividing by zero below.
        if (calc.getTotalMobileBytesClear() + calc.getTotalWifiBytes() <= 0) {
            pieChart.setMobileRelativeValue(0);
            pieChartValueMobile.setText("0 B");
            pieChartPercentageMobile.setText("0%");
            pieChartValueWifi.setText("0 B");
            pieChartPercentageWifi.setText("0%");
        } else {
            // Mobile value is used as the basis for drawing
            int relativeTo100MobileValue = (int) (calc.getTotalMobileBytesClear() * 100L / (calc.getTotalMobileBytesClear() + calc
                    .getTotalWifiBytes()));
            // The 100L keeps the product in long, and division truncates. For example, 1 MB mobile
            // and 2 MB Wi-Fi give 33, and Wi-Fi shows 100 - 33 = 67, so the two always sum to 100.
            pieChart.setMobileRelativeValue(relativeTo100MobileValue);
            pieChartValueMobile.setText(DataFormatter.getHumanReadableTrafficUsage(calc.getTotalMobileBytesClear()));
            pieChartPercentageMobile.setText(relativeTo100MobileValue + "%");
            pieChartValueWifi.setText(DataFormatter.getHumanReadableTrafficUsage(calc.getTotalWifiBytes()));
            pieChartPercentageWifi.setText((100 - relativeTo100MobileValue) + "%");
        }
    }

    /**
     * Gets the list of traffic per applications for the selected network. {@link #selectedPeriod} is also used.
     */
    private void initAppsStatsListFragments() {
        DataUsageCalculator calc = DataUsageCalculator.getInstance();
        Cursor cursor;
        // The cursor covers only the selected network, over the same day window as the totals.
        if (selectedNetworkType == TrafficStatsCollector.NetworkType.MOBILE) {
            cursor = calc.getAppsMobileStatsCursor(fa.getContentResolver(), selectedPeriod.daysCount());
        } else {
            cursor = calc.getAppsWifiStatsCursor(fa.getContentResolver(), selectedPeriod.daysCount());
        }

        LinearLayout appsStatsHeaderLayout = (LinearLayout) rl.findViewById(R.id.data_usage_apps_stats_header);
        TextView appsStatsMobileHeader = (TextView) rl.findViewById(R.id.data_usage_apps_stats_header_mobile);
        TextView appsStatsWifiHeader = (TextView) rl.findViewById(R.id.data_usage_apps_stats_header_wifi);

        // A new adapter is built on every call. The shared appCache keeps app names and icons
        // across rebuilds.
        AppsTrafficStatsSimpleAdapter appsTrafficStatsAdapter = new AppsTrafficStatsSimpleAdapter(fa, appCache);

        if (selectedNetworkType == TrafficStatsCollector.NetworkType.MOBILE) {
            appsTrafficStatsAdapter.setShownProgressResId(R.id.app_stats_progress_mobile);
            appsStatsHeaderLayout.setBackgroundResource(R.drawable.tab_left_selected);
            // The mobile total uses the same figure as the pie chart, so per-app proportions match
            // it.
            appsTrafficStatsAdapter.setTotalBytes(calc.getTotalMobileBytesClear());
            appsStatsMobileHeader.setTextColor(getResources().getColor(R.color.MobileLabelGradientEnd));
            appsStatsWifiHeader.setTextColor(getResources().getColor(R.color.UsageLabelGray));
            // Only the selected network's fragment gets the new adapter; the other keeps its
            // previous one.
            mobileListFragment.setListAdapter(appsTrafficStatsAdapter);
        } else {
            appsTrafficStatsAdapter.setShownProgressResId(R.id.app_stats_progress_wifi);
            appsStatsHeaderLayout.setBackgroundResource(R.drawable.tab_right_selected);
            appsTrafficStatsAdapter.setTotalBytes(calc.getTotalWifiBytes());
            appsStatsWifiHeader.setTextColor(getResources().getColor(R.color.WifiLabelGradientEnd));
            appsStatsMobileHeader.setTextColor(getResources().getColor(R.color.UsageLabelGray));
            wifiListFragment.setListAdapter(appsTrafficStatsAdapter);
        }

        // Items are loaded after the total bytes are set.
        appsTrafficStatsAdapter.updateItems(cursor);
        selectFragment();
    }

    /**
     * Replaces the content of the stats holder with the given fragment, unless the parent Activity is finishing.
     */
    private void showFragmentWithAnimation(Fragment f, int enter, int exit) {
        if (!isFinished) {
            try {
                FragmentManager fragMgr = this.getChildFragmentManager();
                FragmentTransaction transaction = fragMgr.beginTransaction();
                transaction.setCustomAnimations(enter, exit);
                // Each call pushes a back stack entry.
                transaction.replace(R.id.stats_fragment_holder, f);
                transaction.addToBackStack(null);
                transaction.commit();

            } catch (IllegalStateException e) {
                // commit() throws IllegalStateException once state is saved; the swap is then
                // logged and dropped.
                L.e(e);
            }
        }
    }

    /**
     * The body is empty, so calls have no effect; the replace in showFragmentWithAnimation alone
     * swaps the holder's content.
     */
    private void hideFragmentWithAnimation(Fragment f, int enter, int exit) {
    }
    
    /**
     * Shows {@link #wifiListFragment} or {@link #mobileListFragment} depending on the currently selected network.
     */
    private void selectFragment() {
        if (selectedNetworkType == TrafficStatsCollector.NetworkType.MOBILE) {
            // Mobile enters from the left and Wi-Fi from the right, matching the tab positions.
            hideFragmentWithAnimation(wifiListFragment, R.anim.slide_in_right, android.R.anim.slide_out_right);
            showFragmentWithAnimation(mobileListFragment, android.R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            hideFragmentWithAnimation(mobileListFragment, android.R.anim.slide_in_left, R.anim.slide_out_left);
            showFragmentWithAnimation(wifiListFragment, R.anim.slide_in_right, android.R.anim.slide_out_right);
        }
    }

    /**
     * Finds the data plan progress area views and registers their listeners.
     */
    private void initDataPlanProgressArea() {
        // These lookups need rl, so this must run after onCreateView.
        progressLayout = (LinearLayout) rl.findViewById(R.id.qualityscale_progress_layout);
        progress = (ProgressBar) rl.findViewById(R.id.qualityscale_progress);
        todayIndicator = (TextView) rl.findViewById(R.id.qualityscale_today);
        todayIndicator.setIncludeFontPadding(false);
        todayMarker = rl.findViewById(R.id.qualityscale_today_marker);
        startDate = (TextView) rl.findViewById(R.id.qualityscale_start_date);
        endDate = (TextView) rl.findViewById(R.id.qualityscale_end_date);
        dataPlanBytes = (TextView) rl.findViewById(R.id.qualityscale_data_plan_bytes);
        overridedLayout = rl.findViewById(R.id.qualityscale_data_plan_overrided_layout);
        bytesStart = rl.findViewById(R.id.qualityscale_data_plan_0);

        initButtons();

        bottomLayout = rl.findViewById(R.id.qualityscale_data_plan_layout);
        // Tapping the whole bottom area also opens the data plan screen.
        bottomLayout.setOnClickListener(setDataPlanClickListener);
    }

    /**
     * Reinitializes views' appearance.
     */
    private void reinitDataPlanView() {
        DataUsageCalculator calc = DataUsageCalculator.getInstance();
        calc.recalculate(fa.getContentResolver(), DataUsageCalculator.CalculationPlan.TOTALS_AND_DATA, -1);
        // Without a plan, only the set-plan button shows.
        if (calc.isDataPlanSet()) {
            initDataPlanViews(calc);
        } else {
            setDataPlanButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
        }
    }

    /**
     * Sets states for all views depending on current data plan usage.
     * 
     * @param calc
     */
    private void initDataPlanViews(DataUsageCalculator calc) {
        setDataPlanButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        startDate.setVisibility(View.VISIBLE);
        endDate.setVisibility(View.VISIBLE);
        // "MMM d" uses the default locale and is upper-cased, giving an abbreviated month and the
        // day of month.
        startDate.setText(new SimpleDateFormat("MMM d").format(new Date(calc.getDataPlanStartDateTimestamp())).toUpperCase());
        endDate.setText(new SimpleDateFormat("MMM d").format(new Date(calc.getDataPlanEndDateTimestamp())).toUpperCase());
        // The end date's text and colour are reset here because showTodayIndicator may have
        // replaced them with the white today label.
        endDate.setTextColor(0xffcccccc);
        // This runs after the end date is set so it can overwrite it.
        showTodayIndicator(calc);
        // The comparison is strict, so usage equal to the plan counts as exceeded. It also
        // guarantees that getDataPlanBytes() is positive in showDataPlanNormal's division, as long
        // as usage is not negative.
        if (calc.getDataPlanBytes() > calc.getTotalMobileBytes()) {
            showDataPlanNormal(calc);
        } else {
            showDataPlanExceeded(calc);
        }
    }

    /**
     * If data plan is not exceeded yet, properly setups progress & text view.
     * 
     * @param calc
     */
    private void showDataPlanNormal(DataUsageCalculator calc) {
        overridedLayout.setVisibility(View.GONE);
        bytesStart.setVisibility(View.VISIBLE);
        // For example, 250 MB used of a 1000 MB plan gives 25. The 100L keeps the product in long.
        int progressValue = (int) (calc.getTotalMobileBytes() * 100L / calc.getDataPlanBytes());
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(progressValue);
        dataPlanBytes.setText(DataFormatter.getHumanReadableTrafficUsage(calc.getDataPlanBytes()));
        dataPlanBytes.setTextColor(0xffcccccc);
    }

    /**
     * Otherwise, properly setups progress & text view.
     * 
     * @param calc
     */
    private void showDataPlanExceeded(DataUsageCalculator calc) {
        progress.setVisibility(View.GONE);
        bytesStart.setVisibility(View.GONE);
        overridedLayout.setVisibility(View.VISIBLE);
        // This shows the overage, e.g. 1200 MB used of 1000 MB shows 200 MB plus the over-usage
        // label.
        dataPlanBytes.setText(DataFormatter.getHumanReadableTrafficUsage(calc.getTotalMobileBytes() - calc.getDataPlanBytes())
                + " " + getResources().getString(R.string.QualityBoostOverUsage));
        dataPlanBytes.setTextColor(getResources().getColor(R.color.QualityScaleOverUsageWarning));
    }

    /**
     * Properly shows view which indicates today date at statistics period indicator.
     * 
     * @param calc
     *            {@link DataUsageCalculator}
     */
    private void showTodayIndicator(DataUsageCalculator calc) {
        int totalDataPlanDays = (int) Math.ceil((calc.getDataPlanEndDateTimestamp() - calc.getDataPlanStartDateTimestamp()) * 1.0
                / DataUsageCalculator.MILLIST_IN_DAY) + 1;
        // For example, a span of exactly 30 days gives 30 + 1 = 31 days, and 10 passed days give
        // 1000 / 31 = 32.
        int shift = calc.getDataPlanPassedDays() * 100 / totalDataPlanDays;

        // The minimum of 1 keeps the layout weight non-zero on the first day.
        if (shift < 1) {
            shift = 1;
        }

        // At 100 or more the plan period has run out, so the end date shows the today label
        // instead.
        if (shift >= 100) {
            todayIndicator.setVisibility(View.GONE);
            todayMarker.setVisibility(View.GONE);
            endDate.setText(getResources().getString(R.string.PerformanceDataBoostTodayLabel));
            endDate.setTextColor(0xffffffff);
        } else {
            todayIndicator.setVisibility(View.VISIBLE);
            todayMarker.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams todayParams = (LinearLayout.LayoutParams) todayIndicator.getLayoutParams();
            todayParams.weight = shift;
            todayIndicator.setLayoutParams(todayParams);
            todayIndicator.setText(getResources().getString(R.string.PerformanceDataBoostTodayLabel));

            LinearLayout.LayoutParams markerParams = (LinearLayout.LayoutParams) todayMarker.getLayoutParams();
            // The marker gets the same weight as the label so the two line up.
            markerParams.weight = shift;
            todayMarker.setLayoutParams(markerParams);
        }
    }

    /**
     * Finds the set data plan button and sets up its listener.
     */
    private void initButtons() {
        setDataPlanButton = rl.findViewById(R.id.qualityscale_set_data_plan);
        initButtonsClickers();

    }

    /** Set up clickers on buttons. */
    public void initButtonsClickers() {
        // This is null if initButtons has not run or the view is absent from the layout.
        if (setDataPlanButton != null) {
            setDataPlanButton.setOnClickListener(setDataPlanClickListener);
        }
    }

    /**
     * Opens the data plan settings screen.
     */
    public View.OnClickListener setDataPlanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(fa, SetDataPlanActivity.class);
            fa.startActivity(intent);
        }
    };

    /**
     * Running IntentService for stats background collecting
     */
    private void startDataboosterServiceBackgroundCollect() {
        Intent serviceIntent = new Intent(fa, DataboosterService.class);
        serviceIntent.setAction(DataboosterService.ACTION_APPLICATION_PAUSE);
        fa.startService(serviceIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume.
        fa.unregisterReceiver(statsChangedReceiver);
        startDataboosterServiceBackgroundCollect();
        // With the flag false, handleStatsChange ignores broadcasts.
        PreferencesResolver.putBoolean(fa.getContentResolver(), IS_DETAILS_ACTIVITY_IN_FOREGROUND, false);
    }

    /**
     * Is being called on traffic stats change.
     */
    protected void handleStatsChange() {
        // The flag is read from the shared store written in onResume and onPause.
        boolean detailsInForeground = PreferencesResolver.getBoolean(fa.getContentResolver(),
                IS_DETAILS_ACTIVITY_IN_FOREGROUND);
        // While the period dialog is open, refreshes are skipped; a selection in the dialog
        // rebuilds the views itself.
        if (detailsInForeground && !mDialogInForeground) {
            // The recalculation runs off the main thread, and the views are updated in
            // onPostExecute on the main thread.
            new RecalculateTask().execute();
        }
    }

    /**
     * Recalculation task.
     */
    private class RecalculateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // recalculate touches only the calculator and content resolver, not views, which lets
            // it run here.
            recalculate();
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // In order to avoid crash update it only if the fragment is still added
            if (isAdded()) {
                // Both read the totals just computed in doInBackground.
                initPieChartView();
                initAppsStatsListFragments();
            }
        }
    }

    /**
     * Adds menu items specified by titleRes and idRes.
     * 
     * @param menu
     *            menu to apply changes
     * @param idRes
     *            resources ID as MenuItem ID
     * @param titleRes
     *            resources ID as MenuItem title
     */
    protected void addItems(Menu menu, int[] idRes, int[] titleRes) {
        // titleRes is indexed in step with idRes, so it must be at least as long.
        for (int n = 0; n < idRes.length; ++n) {
            menu.add(0, idRes[n], 0, titleRes[n]);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        periodMenu = menu.add(0, SUB_MENU_ID, 0, R.string.StatsPeriodSelectorTitle);
        periodMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Gives the item the icon of the period chosen in onStart.
        changeSelectedPeriod(selectedPeriod);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SUB_MENU_ID) {
            showChoosePeriodDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {

            // Clearing the support Fragment's private child manager after detach makes a later
            // attach build a new one instead of reusing the old one. The field name ties this to
            // the support library's internals, and any failure is ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (Exception e) {
            // Fail silently!
        }

    }
}
