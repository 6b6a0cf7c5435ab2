/*
 * Checks SliderButton inside a real activity. Its listener appends "index fromUser" strings to
 * positions, so a click can be checked as a recorded string. select and unselect swap the button's
 * top compound drawable between the normal and selected images. A null title shows placeholder
 * text and leaves no top image after select.
 */
package com.ixvirio.offloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderButtonTest {
	private final Drawable image = new ColorDrawable(Color.RED);
	private final Drawable selectedImage = new ColorDrawable(Color.GREEN);
	/**
	 * Each listener call appends one entry, so the list also shows how many calls were made.
	 */
	private final List<String> positions = new ArrayList<>();

	private SliderButton button(String title) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first number, 2, is the index the button reports on click, as the first test
		// asserts.
		return new SliderButton(activity, (index, fromUser) -> positions.add(index + " " + fromUser),
				2, 7, 120, title, "short", "long", "mode", image, selectedImage, true);
	}

	@Test
	public void clickReportsPositionAndSelectSwapsTopImage() {
		SliderButton button = button("Balanced");
		// Compound drawables are ordered left, top, right, bottom, so index 1 is the top image.
		assertSame(image, button.getCompoundDrawables()[1]);

		button.performClick();
		// A click counts as coming from the user.
		assertEquals(List.of("2 true"), positions);

		button.select();
		assertSame(selectedImage, button.getCompoundDrawables()[1]);
		button.unselect();
		assertSame(image, button.getCompoundDrawables()[1]);
	}

	@Test
	public void buttonWithoutTitleShowsPlaceholderAndNoImage() {
		SliderButton button = button(null);
		assertEquals("Text was null", button.getText().toString());
		button.select();
		// With a null title, select leaves the top image empty instead of using selectedImage.
		assertNull(button.getCompoundDrawables()[1]);
	}
}
