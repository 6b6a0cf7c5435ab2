package com.ixvirio.meter.ui.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A whole number typed into a field, kept within a range by validate().
 */
public class NumberPicker extends LinearLayout {

	private final EditText text;
	private int start;
	private int end;
	private int current;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new EditText(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public void setCurrent(int current) {
		this.current = current;
		text.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Takes the typed number, clamped into the range; text that is not a number keeps the last
	 * value.
	 */
	public void validate() {
		try {
			current = Integer.parseInt(text.getText().toString().trim());
		} catch (NumberFormatException e) {
			// keeps the last value
		}
		setCurrent(Math.max(start, Math.min(end, current)));
	}
}
