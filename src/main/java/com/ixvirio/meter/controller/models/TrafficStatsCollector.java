package com.ixvirio.meter.controller.models;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;

// SKELETON: compiles only; the owning helper replaces this body.
public class TrafficStatsCollector {
	public enum NetworkType {
		WIFI, MOBILE
	}

	public TrafficStatsCollector(Context context) {
	}

	public void enqueueStatsCollecting() {
	}

	public void enqueueStatsCollectingForNetworkType(NetworkType networkType) {
	}

	public static Collection<Integer> getInstalledUids(Context context) {
		return new HashSet<Integer>();
	}
}
