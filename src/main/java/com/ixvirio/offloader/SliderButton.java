/*
 * A button that stands for one slider position, showing its title beneath an image and switching
 * to a second image when selected. The constructor stores every field and then calls
 * createSliderButton, which styles the button and sets up a click that reports the button's index
 * to the Slideable. Sorting goes by index, hashing uses the index, and equality uses both index
 * and uid.
 */
package com.ixvirio.offloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SliderButton extends Button implements Comparable<SliderButton> {
	private static final String TAG = "SliderScreenFragment";
	private final Context _context;
	public final int width;
	private final Slideable slideable;
	public final int index;
	public final int uid;
	public final String title;
	public final String shortDescription;
	public final String longDescription;
	public final String operationalMode;
	public final Boolean offloadToWifiMode;
	private final Drawable selectedImage;
	public Drawable image;


	/**
	 * The order is descending by index. A button with index 2 compared with one of index 5 returns
	 * 3, so it sorts after it.
	 */
	@Override
	public int compareTo(SliderButton another) {
		return another.index - index;
	}

	@Override
	public int hashCode() {
		return index;
	}

	/**
	 * Equal buttons always share an index and so share a hashCode, which keeps hashing consistent
	 * with equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SliderButton) {
			return ((( SliderButton)obj).index == index) && (((SliderButton)obj).uid == uid);
		}
		return false;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }


	public SliderButton(Context context, Slideable slideable, 
			int index,
			int uid,
			int width,
			String title,
			String shortDescription,
			String longDescription,
			String operationalMode,
			Drawable image,
			Drawable selectedImage,
			boolean offloadToWifiMode) {
		// The fields must be assigned before createSliderButton runs, because it reads title,
		// width, image and slideable.
		super(context);
		_context = context;
		this.index = index;
		this.uid = uid;
		this.title = title;
		this.width= width;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.operationalMode = operationalMode;
		this.image = image;
		this.selectedImage = selectedImage;
		this.offloadToWifiMode = offloadToWifiMode;
		this.slideable = slideable;
		// The 10-pixel gap separates the image from the text. The padding set next is replaced
		// later by createSliderButton's 0, 5, 0, 5.
		this.setCompoundDrawablePadding(10);
		this.setPadding(1, 1, 1, 1);
		createSliderButton();
	}



	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		// ignored while the constructor of the superclass runs, before title is set
		if (title != null)
			super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}



	private void createSliderButton() {
		this.setWillNotCacheDrawing(false);
		this.setText(title == null ? "Text was null" : title);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(
		    params);
		int sliderBackgroundColour = _context.getResources().getColor(R.color.slider_background);
        this.setBackgroundColor(sliderBackgroundColour);
        // An alpha of 100 out of 255 makes the slider background colour partly transparent.
        this.getBackground().setAlpha(100);
		this.setTextSize(14);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        this.setTextIsSelectable(false);
		}
			this.setTextColor(Color.parseColor("#ffffff"));
		this.setContentDescription(title);
		
		this.setMinimumHeight(32);
		this.setMinimumWidth(32);
		this.setPadding(0, 5, 0, 5);
		this.setTypeface(Typeface.DEFAULT_BOLD);
		// Places the unselected image above the text; this only takes effect through the override
		// because title is already set.
		this.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this button's index with fromUser set to true, which marks the position
				// change as coming from a user click.
				slideable.setSliderPosition(getMyIndex(), true);
			}
		});
	}

	private int getMyIndex() {
		return index;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void select() {
		select(true);
	}
	
	public void unselect() {
		select(false);
	}

	public int getSelectedIntrinsicHeight() {
		return selectedImage.getIntrinsicHeight();
	}

	public int getUnselectedIntrinsicHeight() {
		return this.image.getIntrinsicHeight();
	}
	
	/**
	 * Swaps the top drawable between selectedImage and image; select() and unselect() are
	 * shorthands for the two cases.
	 */
	public void select(boolean select) {
		if (select)
			this.setCompoundDrawablesWithIntrinsicBounds(null, selectedImage, null, null);
		else
			this.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);			

	}
}
