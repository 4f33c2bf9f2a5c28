package com.pelvevan.gungame;

public final class FeatureFlags {
	/**
	 * Boxed constants, all false and never null, so unboxing them cannot throw.
	 */
	public static final Boolean	flagOne = false;
	public static final Boolean flagTwo = false;
	public static final Boolean flagThree = false;
}
