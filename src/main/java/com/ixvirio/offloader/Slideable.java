/*
 * A callback that a SliderButton calls with its index when it is clicked.
 */
package com.ixvirio.offloader;

public interface Slideable {
	public void setSliderPosition(int index, boolean fromUser);
}
