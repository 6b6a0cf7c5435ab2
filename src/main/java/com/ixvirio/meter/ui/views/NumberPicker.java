package com.ixvirio.meter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: compiles only; the owning helper replaces this body.
public class NumberPicker extends LinearLayout {
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRange(int start, int end) {
	}

	public void setCurrent(int current) {
	}

	public int getCurrent() {
		return 0;
	}

	public void validate() {
	}
}
