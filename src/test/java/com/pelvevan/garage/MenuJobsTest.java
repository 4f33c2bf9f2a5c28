package com.pelvevan.garage;

import static com.pelvevan.Harness.banner;
import static com.pelvevan.Harness.find;
import static com.pelvevan.Harness.frames;
import static com.pelvevan.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.pelvevan.Harness;
import com.pelvevan.blastracing.BlastRacingGame;

import org.junit.Before;
import org.junit.Test;

public class MenuJobsTest {
	BlastRacingGame game;

	@Before
	public void setUp() throws Exception {
		Harness.start();
		game = Harness.game();
	}

	/** Opens the menu on its home panel, past the splash. */
	MenuScreen menu() {
		game.create();
		frames(game, 200);
		return (MenuScreen) game.getScreen();
	}

	/** Taps a text button of the current panel and lets the panels swap and slide. */
	<T extends MenuPanel> T open(MenuScreen menu, String button) {
		tap(find(menu.currentPanel, button));
		frames(game, 160);
		@SuppressWarnings("unchecked")
		T panel = (T) menu.currentPanel;
		return panel;
	}

	@Test
	public void splashFadesIntoHomeAndShowsBanner() {
		game.create();
		assertTrue(game.getScreen() instanceof SplashScreen);
		frames(game, 150);
		assertTrue(game.getScreen() instanceof SplashScreen);
		frames(game, 40);
		assertTrue(((MenuScreen) game.getScreen()).currentPanel instanceof HomePanel);
		assertEquals(true, banner.get(banner.size() - 1));
	}
}
