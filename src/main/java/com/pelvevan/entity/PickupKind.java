/*
 * Integer codes for pickup kinds; TYPE_BOX is the only one.
 */
package com.pelvevan.entity;

public final class PickupKind {
	// Floating cube
	public static final int TYPE_BOX = 1;
	
	private static final int[] values = { TYPE_BOX };
}
