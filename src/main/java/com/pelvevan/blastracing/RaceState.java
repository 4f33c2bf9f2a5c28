package com.pelvevan.blastracing;

/**
 * Integer states of a race, held in GameWorld.state and compared with ==.
 */
public final class RaceState {
	public static final int LOADING = 0;
	public static final int COUNTDOWN = 1;
	public static final int RACING = 2;
	public static final int PAUSED = 3;
	public static final int FINISHING = 4;
	public static final int RESULTS = 5;
}
