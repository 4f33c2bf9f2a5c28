package com.pelvevan.blastracing;

import com.badlogic.gdx.Screen;

/**
 * Shared base of MenuScreen and RaceScreen: keeps the game that owns the screen.
 */
public abstract class BaseScreen implements Screen {
	protected BlastRacingGame game;

	public BaseScreen(BlastRacingGame game) {
		this.game = game;
	}

	@Override
	public void hide() {}
}
