package com.pelvevan.blastracing;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelvevan.gungame.OnToggleListener;

/**
 * Runs the game in a desktop window, standing in for the phone; the desktop has no banner.
 */
public final class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new BlastRacingGame(new OnToggleListener() {
			@Override
			public void onToggle(boolean enabled) {}
		}), config);
	}
}
