package com.pelvevan.blastracing;

import com.badlogic.gdx.Game;
import com.pelvevan.garage.SplashScreen;

/** Game main class.
 * 
 * Sets the first screen.
*/
public final class BlastRacingGame extends Game {

	/** Listener notified when the banner visibility changes. */
	public com.pelvevan.gungame.OnToggleListener platform;
	
	/**
	 * The listener is stored as given; setBannerVisible needs it non-null.
	 */
	public BlastRacingGame(com.pelvevan.gungame.OnToggleListener listener) {
		platform = listener;
	}
	
	/** Toggle the visibility of the banner.
	 * @param visible Defines if the banner has to be visible.
	*/
	public final void setBannerVisible(boolean visible) {
		platform.onToggle(visible);
	}
	
	@Override
	public final void create() {
		// With the flag set, the splash screen is bypassed and the game opens on the menu.
		if(com.pelvevan.gungame.FeatureFlags.skipSplash)
			this.setScreen(new com.pelvevan.garage.MenuScreen(this));
		else
			this.setScreen(new SplashScreen(this));
	}
}
