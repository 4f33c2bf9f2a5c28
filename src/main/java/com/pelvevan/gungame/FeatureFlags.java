/*
 * Groups global on/off switches as static final boxed Booleans, all set to false.
 */
package com.pelvevan.gungame;

public final class FeatureFlags {
	/**
	 * Being Boolean objects rather than primitives, these are not compile-time constants.
	 */
	public static final Boolean	flagOne = false;
	public static final Boolean flagTwo = false;
	public static final Boolean flagThree = false;
	public static final Boolean skipSplash = false;
	public static final Boolean showProfiler = false;
	public static final Boolean debugPhysics = false;
	public static final Boolean debugKeys = false;
	public static final Boolean debugMode = false;
	public static final Boolean debug = false;
}
