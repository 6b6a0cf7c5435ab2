package com.ixvirio.meter.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvirio.meter.R;

/**
 * Pie of the mobile share of traffic (mobile colour) against the rest (Wi-Fi colour).
 */
public class PieChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	/** Mobile share in percent, 0 to 100. */
	private int mobileRelativeValue;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMobileRelativeValue(int percent) {
		mobileRelativeValue = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		oval.set(0, 0, getWidth(), getHeight());
		// The mobile slice starts at twelve o'clock and runs clockwise; Wi-Fi fills the rest.
		float mobileSweep = mobileRelativeValue * 360f / 100;
		paint.setColor(getResources().getColor(R.color.WifiLabelGradientEnd));
		canvas.drawArc(oval, -90 + mobileSweep, 360 - mobileSweep, true, paint);
		paint.setColor(getResources().getColor(R.color.MobileLabelGradientEnd));
		canvas.drawArc(oval, -90, mobileSweep, true, paint);
	}
}
