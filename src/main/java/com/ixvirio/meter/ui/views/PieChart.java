package com.ixvirio.meter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: compiles only; the owning helper replaces this body.
public class PieChart extends View {
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMobileRelativeValue(int percent) {
	}
}
