/*
 * Builds the rows of a per-app traffic list from a cursor of uid and byte totals. updateItems
 * folds the cursor into one total per key, merging media and own-app traffic, system uids and uids
 * with no installed app into shared entries. It then turns each entry into an item with a label,
 * icon and share of totalBytes, sorts the items by bytes with the largest first, and notifies the
 * list. Labels and icons come from an LruCache passed in by the caller, which is filled on misses
 * from string resources or the PackageManager. setTotalBytes has to be called before updateItems,
 * because each percentage is fixed when the item is built, and getView draws each row with the
 * progress bar chosen by setShownProgressResId.
 */
package com.ixvirio.meter.ui.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirio.meter.R;
import com.ixvirio.meter.controller.DBLogger;
import com.ixvirio.meter.controller.db.PreferencesResolver;
import com.ixvirio.meter.controller.db.TrafficTable;
import com.ixvirio.meter.controller.models.DataFormatter;
import com.ixvirio.meter.controller.models.TrafficStatsCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsTrafficStatsSimpleAdapter extends BaseAdapter {

    private static final DBLogger L = DBLogger.getLogger(AppsTrafficStatsSimpleAdapter.class.getSimpleName());

    /**
     * One list row; percentage is the share of totalBytes at the time updateItems built it and is
     * not recomputed if totalBytes changes later.
     */
    private static class ApplicationItem {

        private CharSequence name;
        private Drawable icon;
        private long bytes;
        private int percentage;

        ApplicationItem(CharSequence name, Drawable icon, long bytes, int percentage) {
            this.name = name;
            this.icon = icon;
            this.bytes = bytes;
            this.percentage = percentage;
        }

    }

    /**
     * Cached label and icon for one uid; the icon is null for the grouped keys, and their rows
     * then fall back to the platform's default app icon.
     */
    public static class AppNameIcon {

        private final String name;
        private final Drawable icon;

        public AppNameIcon(String name, Drawable icon) {
            this.name = name;
            this.icon = icon;
        }

        public String name() {
            return name;
        }

        public Drawable icon() {
            return icon;
        }

    }

    private final Context context;

    private List<ApplicationItem> items;
    /**
     * Uids of installed apps, read once on the first non-empty cursor and reused by every later
     * update; null until then.
     */
    private Collection<Integer> appsUIDS;
    /**
     * Denominator for percentages; setTotalBytes keeps it at 1 or more.
     */
    private long totalBytes;
    /**
     * View id of the bar to show: the mobile bar id selects the mobile bar, and any other value
     * selects the wifi bar.
     */
    private int shownProgressResId;

    /**
     * Keyed by uid, including the grouping keys 1013, 1000 and 2 as well as uids 1 and 3.
     */
    private final LruCache<Integer, AppNameIcon> appCache;

    public AppsTrafficStatsSimpleAdapter(Context context, LruCache<Integer, AppNameIcon> appCache){
        this.context = context;
        this.appCache = appCache;
        // The mobile bar is shown until setShownProgressResId picks another.
        setShownProgressResId(R.id.app_stats_progress_mobile);
        items = new ArrayList<ApplicationItem>();
    }

    /**
     * Rebuilds the whole list. The cursor is closed inside createAppStatsArray, so callers must
     * not use it afterwards, and a null cursor gives an empty list.
     */
    public void updateItems(Cursor appsTraffic) {
        items.clear();
        SparseArray<Long> appStats = createAppStatsArray(appsTraffic);

        for (int i=0; i<appStats.size(); i++) {
            ApplicationItem item = createAppItem(appStats.keyAt(i), appStats.valueAt(i));
            // Uids with no package or no ApplicationInfo come back null and get no row; their
            // bytes leave the list, but totalBytes is left unchanged.
            if (item != null) {
                items.add(item);
            }
        }

        Collections.sort(items, new Comparator<ApplicationItem>() {
            @Override
            public int compare(ApplicationItem lhs, ApplicationItem rhs) {
                // Sorts by bytes descending, so 500 comes before 120; equal totals keep the
                // SparseArray's ascending-uid order because Collections.sort is stable.
                return lhs.bytes > rhs.bytes ? -1 : (lhs.bytes < rhs.bytes ) ? 1 : 0;
            }
        });

        notifyDataSetChanged();
    }

    private SparseArray<Long> createAppStatsArray(Cursor appsTraffic) {
        SparseArray<Long> appStats = new SparseArray<Long>();
        if (appsTraffic == null) {
            return appStats;
        }

        // getColumnIndex returns -1 for an absent column, so the cursor must carry both columns.
        int uidIdx = appsTraffic.getColumnIndex(TrafficTable.COLUMN_UID);
        int statIdx = appsTraffic.getColumnIndex(TrafficTable.APPLICATION_TOTAL);

        try {
            if (appsTraffic.moveToFirst()) {
                // Loaded only after the cursor proves to have rows, so an empty cursor never
                // triggers the installed-uid query.
                if (appsUIDS == null) {
                    appsUIDS = TrafficStatsCollector.getInstalledUids(context);
                }

                // Each row adds to or sets one key: keys 1013, 1000 and 2 gather groups of uids,
                // while every other uid keeps its own key.
                while (!appsTraffic.isAfterLast()) {
                    int uid = appsTraffic.getInt(uidIdx);
                    long bytes = appsTraffic.getLong(statIdx);

                    // media uid and this app's own traffic are summed into one entry
                    if (uid == 1013
                            || uid == context.getApplicationInfo().uid) {
                        appStats.put(1013
                                , appStats.get(1013, 0L) + bytes);
                    } else if (uid >= 1000
                            && uid < 2000) {
                        // system uids are summed into one entry
                        appStats.put(1000,
                                appStats.get(1000, 0L) + bytes);
                    } else {
                        // uids of apps no longer installed are summed into one entry
                        if (!appsUIDS.contains(uid) && uid != 1
                                && uid != 3) {
                            // Uids 1 and 3 are kept as their own keys even without an installed
                            // package, so createAppItem labels them from resources.
                            appStats.put(2,
                                    appStats.get(2, 0L) + bytes);
                        } else {
                            // Plain uids overwrite rather than add, so the cursor is expected to
                            // hold one row per such uid.
                            appStats.put(uid, bytes);
                        }
                    }
                    appsTraffic.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even if reading throws.
            PreferencesResolver.closeCursorSafely(appsTraffic);
        }
        return appStats;
    }

    /**
     * Looks in the cache first. On a miss, the grouped keys and uids 1 and 3 get resource labels
     * and no icon, and any other uid uses the first package the PackageManager lists for it.
     * Returns null when that lookup fails; such misses are not cached and are retried on every
     * update.
     */
    private ApplicationItem createAppItem(int uid, long bytes) {
        PackageManager pm = context.getPackageManager();

        AppNameIcon nameAndIcon = appCache.get(uid);
        CharSequence name;
        Drawable icon;
        if (nameAndIcon != null) {
            name = nameAndIcon.name();
            icon = nameAndIcon.icon();
        } else {
            switch (uid) {
                case 1013:
                    name = context.getResources().getString(R.string.android_media);
                    icon = null;
                    break;
                case 1000:
                    name = context.getResources().getString(R.string.android_system);
                    icon = null;
                    break;
                case 1:
                    name = context.getResources().getString(R.string.android_os);
                    icon = null;
                    break;
                case 3:
                    name = context.getResources().getString(R.string.android_tethered);
                    icon = null;
                    break;
                case 2:
                    name = context.getResources().getString(R.string.uninstalled);
                    icon = null;
                    break;
                default:
                    String[] packages = pm.getPackagesForUid(uid);
                    if (packages == null || packages.length < 1) {
                        return null;
                    }

                    ApplicationInfo info = null;

                    try {
                        info = pm.getApplicationInfo(packages[0], 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        L.w("Name not found for uid : " + uid + " with bytes = " + bytes);
                    }

                    if (info == null) {
                        return null;
                    }

                    name = pm.getApplicationLabel(info);
                    icon = pm.getApplicationIcon(info);
            }

            // The label is stored as a String, so any text styling carried by the CharSequence
            // label is lost on later cache hits.
            appCache.put(uid, new AppNameIcon(name.toString(), icon));
        }

        // Integer division truncates: 250 of 1000 bytes gives 25, and 9 of 1000 gives 0.
        return new ApplicationItem(name, icon, bytes, (int) (bytes * 100 / totalBytes));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0; // we don't use this
    }

    /**
     * Inflates a new row on each call and fills it from the item at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.app_traffic_stats, null);

        initViewComponents(position, view);

        return view;
    }

    private void initViewComponents (int index, View view) {
        ApplicationItem item = items.get(index);

        TextView tv;
        ImageView iv;

        // init name
        tv = (TextView)view.findViewById(R.id.app_stats_name);
        tv.setText(item.name);

        // init icon
        iv = (ImageView)view.findViewById(R.id.app_stats_icon);
        if (item.icon != null) {
            iv.setImageDrawable(item.icon);
        } else {
            iv.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // init progress bars
        ProgressBar pbYellow;
        ProgressBar pbBlack;

        // Exactly one of the two bars is shown; the other is set to GONE so it takes no space.
        if (shownProgressResId == R.id.app_stats_progress_mobile) {
            pbYellow = (ProgressBar) view.findViewById(R.id.app_stats_progress_mobile);
            pbBlack = (ProgressBar) view.findViewById(R.id.app_stats_progress_wifi);
        } else {
            pbYellow = (ProgressBar) view.findViewById(R.id.app_stats_progress_wifi);
            pbBlack = (ProgressBar) view.findViewById(R.id.app_stats_progress_mobile);
        }

        // hide the other progress bar
        pbBlack.setVisibility(View.GONE);
        // show the selected progress bar
        pbYellow.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizing from the shorter screen side keeps bar lengths the same in portrait and
        // landscape.
        int width = metrics.widthPixels < metrics.heightPixels
                ? metrics.widthPixels
                : metrics.heightPixels;
        // A full bar is 71% of that side: on a 720 px side it is 511 px, so a 25% item gets
        // 511*25/100 = 127 px.
        int progress100persentWidth = (int)(width * 0.71f);
        int progressWidth = progress100persentWidth * item.percentage / 100;
        // The 7 px minimum keeps the bar of a 0% item visible.
        if (progressWidth < 7) {
            progressWidth = 7;
        }

        // get layout params
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pbYellow.getLayoutParams();
        // set right width
        params.width = progressWidth;
        // assign stored layout params
        pbYellow.setLayoutParams(params);

        // init the traffic percentage
        tv = (TextView)view.findViewById(R.id.app_stats_traffic_percentage);
        tv.setText("" + item.percentage + "%");

        // init the traffic value
        tv = (TextView)view.findViewById(R.id.app_stats_traffic_value);
        tv.setText(DataFormatter.getHumanReadableTrafficUsage(item.bytes));
    }

    public void setTotalBytes (long bytes) {
        totalBytes = bytes > 0 ? bytes : 1; // set to 1 to fix division by 0
    }

    /**
     * Read only by getView, so rows already on screen keep their bar until the list redraws them.
     */
    public void setShownProgressResId(int shownProgressResId) {
        this.shownProgressResId = shownProgressResId;
    }
}
