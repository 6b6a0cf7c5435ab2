/*
 * Declares one callback that tells an implementer to update for a given item number.
 */
package com.ixvirio.offloader;

public interface Modelable {

	public void update(int itemNumber);
}
