/*
 * Named reporting spans mapped to day counts; ALL uses -1 meaning unbounded.
 */
package com.ixvirio.meter.controller;

public enum Period {
	DAY(1),
	WEEK(7),
	MONTH(30),
	ALL(-1);
	
	final private int daysCount;
	
	Period(int daysCount) {
		this.daysCount = daysCount;
	}
	
	public int daysCount() {
		return daysCount;
	}
}
