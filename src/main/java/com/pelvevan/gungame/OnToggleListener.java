/*
 * Callback contract taking a single flag for an on or off state.
 */
package com.pelvevan.gungame;

public interface OnToggleListener {
	public void onToggle(boolean enabled);
}
