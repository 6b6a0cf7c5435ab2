/*
 * Once the host activity exists, the list view's overscroll header and footer drawables are set to
 * null through setters looked up by reflection, so the class still loads on releases that lack
 * them. A failed lookup or call is only logged, and the list keeps its default overscroll look.
 */
package com.ixvirio.meter.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.ixvirio.meter.controller.DBLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Is used in {@link DataUsageDetailsFragment} for displaying traffic statistics per applications. Makes the list's overscroll
 * transparent.
 * 
 */
public class ApplicationsStatsListFragment extends ListFragment {

    /** Logger. */
    private static final DBLogger L = DBLogger.getLogger(ApplicationsStatsListFragment.class.getSimpleName());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the superclass call, so the list view already exists when it is fetched.
        makeTransparent(getListView());
    }

    /**
     * Ensures list's overscroll transparency on Android version > 8.
     */
    private void makeTransparent(ListView listView) {
        // The overscroll setters first appear in API level 9, so earlier releases skip the lookup
        // entirely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                Method OverscrollFooter = ListView.class.getMethod("setOverscrollFooter", new Class[] { Drawable.class });
                Method OverscrollHeader = ListView.class.getMethod("setOverscrollHeader", new Class[] { Drawable.class });
                try {
                    // Wrapping null in a one-element array makes invoke pass one null argument; a
                    // bare null would mean no arguments and fail the argument count check.
                    Object[] nd = { null };
                    OverscrollFooter.invoke(listView, nd);
                    OverscrollHeader.invoke(listView, nd);
                } catch (IllegalArgumentException e) {
                    L.e(e);
                } catch (IllegalAccessException e) {
                    L.e(e);
                } catch (InvocationTargetException e) {
                    L.e(e);
                }
            } catch (SecurityException e) {
                L.e(e);
            } catch (NoSuchMethodException e) {
                L.e(e);
            }
        }
    }
}
