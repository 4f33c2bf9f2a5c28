/*
 * These tests drive the menu from game.create through the splash, home, settings, garage, level
 * select and results panels. They also check that values the menu writes to preferences are the
 * ones a race started from it uses. openMenu must run first, because go, back and icon all read
 * the menu field it sets. go taps a named actor or a button and returns whatever currentPanel is
 * once the panels have finished sliding. The last value appended to Harness.banner is checked
 * after the splash and after exit.
 */
package com.pelvevan.garage;

import static com.pelvevan.Harness.all;
import static com.pelvevan.Harness.banner;
import static com.pelvevan.Harness.find;
import static com.pelvevan.Harness.frames;
import static com.pelvevan.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelvevan.Harness;
import com.pelvevan.blastracing.BlastRacingGame;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.blastracing.RaceState;
import com.pelvevan.blastracing.TouchControls;
import com.pelvevan.entity.PlayerCar;

import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

import java.util.ArrayList;
import java.util.List;

public class MenuJobsTest {
	BlastRacingGame game;
	MenuScreen menu;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
	}

	/** Opens the menu on its home panel, past the splash. */
	void openMenu() {
		game.create();
		// 200 frames is past the splash fade, which the splash test sees still running at 150
		// frames and finished by 190, so the cast to MenuScreen holds.
		frames(game, 200);
		menu = (MenuScreen) game.getScreen();
	}

	/** Taps the actor and lets the panels swap and slide. */
	MenuPanel go(Object target) {
		// A String is searched for only inside the current panel, not the whole stage. Any other
		// target is cast to Button.
		tap(target instanceof String ? find(menu.currentPanel, (String) target) : (Button) target);
		frames(game, 160);
		return menu.currentPanel;
	}

	void back() {
		// BACK goes straight into the stage's key handling, the same route a hardware back key
		// takes.
		menu.stage.keyDown(Keys.BACK);
		frames(game, 160);
	}

	Button icon(Group root, String name) {
		return Harness.icon(root, menu.skin, name);
	}

	void raceUntilRacing() throws InterruptedException {
		assertEquals(RaceState.RACING, Harness.untilRacing(game).state);
	}

	@Test
	public void splashFadesIntoHomeAndShowsBanner() {
		game.create();
		SplashScreen splash = (SplashScreen) game.getScreen();
		// The spy replaces the splash's own stage before the first frame, so every call the splash
		// makes to it is recorded.
		Stage stage = splash.stage = spy(splash.stage);
		frames(game, 150);
		// At 150 frames the fade has not finished; 40 more frames bring up the menu on its home
		// panel.
		assertTrue(game.getScreen() instanceof SplashScreen);
		frames(game, 40);
		assertTrue(((MenuScreen) game.getScreen()).currentPanel instanceof HomePanel);
		// The fade's last step frees the splash stage, which is not drawn after that.
		InOrder order = inOrder(stage);
		order.verify(stage).dispose();
		order.verify(stage, never()).draw();
		assertEquals(true, banner.get(banner.size() - 1));
	}

	@Test
	public void homeOpensEachPanelAndSecondBackAsksToExit() {
		openMenu();
		assertTrue(go("Play") instanceof LevelSelectScreen);
		back();
		assertTrue(go(icon(menu.currentPanel, "garage")) instanceof GarageScreen);
		back();
		assertTrue(go("Settings") instanceof SettingsScreen);
		back();
		assertTrue(menu.currentPanel instanceof HomePanel);

		// On home, the first ESCAPE opens no dialog and only the second one asks to exit. "  yes",
		// with its two leading spaces, must match the dialog button text exactly.
		menu.stage.keyDown(Keys.ESCAPE);
		assertTrue(all(menu.stage.getRoot(), Dialog.class).isEmpty());
		menu.stage.keyDown(Keys.ESCAPE);
		frames(game, 30);
		tap(find(all(menu.stage.getRoot(), Dialog.class).get(0), "  yes"));
		assertEquals(false, banner.get(banner.size() - 1));
	}

	@Test
	public void settingsAreSavedAndTheRaceBuildsItsControlsFromThem() throws Exception {
		openMenu();
		SettingsScreen settings = (SettingsScreen) go("Settings");
		// Each tap changes one setting. The values saved afterwards are read back below once the
		// menu is left.
		tap(find(settings, "OSCRBUTTONS"));
		tap(all(settings, CheckBox.class).get(0));
		tap(find(settings, "Small"));
		List<Slider> sliders = all(settings, Slider.class);
		sliders.get(0).setValue(0.5f);
		Music music = mock(Music.class);
		menu.soundManager.music = music;
		// A music slider value of 3 reaches setVolume as 0.3. A value of 0 stops the music
		// instead.
		sliders.get(1).setValue(3);
		verify(music).setVolume(0.3f);
		sliders.get(1).setValue(0);
		verify(music).stop();
		sliders.get(2).setValue(0);
		settings.languageButton.toggle();
		assertTrue(go("Menu") instanceof HomePanel);

		Preferences prefs = Gdx.app.getPreferences("settings");
		assertEquals("KEYBOARD", prefs.getString("controlType"));
		assertEquals("left", prefs.getString("controlSide"));
		assertEquals("Medium", prefs.getString("controlsSize"));
		assertEquals(0.5f, prefs.getFloat("opacity"), 0.001f);
		assertEquals("Deutsch", prefs.getString("language"));
		// A default of -1 makes a missing key fail the check instead of reading as 0.
		assertEquals(0, prefs.getInteger("volumeM", -1));
		assertEquals(0, prefs.getInteger("volumeSfx", -1));

		// The level is started straight from the menu, so the race has to build its controls,
		// buttons and sound state from the settings saved above.
		menu.startLevel("data/level/desert1.json", "data/g3db/levels/desert1.g3db", 400, "data/level/desert1r.json");
		raceUntilRacing();
		GameWorld world = GameWorld.getInstance();
		assertEquals(TouchControls.ControlType.KEYBOARD, ((PlayerCar) world.player).controls.controlType);
		// Every button on the race's input stage must be a TextButton.
		for (Button button : all(((Stage) Harness.inputProcessor).getRoot(), Button.class)) {
			assertTrue(button instanceof TextButton);
		}
		assertTrue(world.sounds.muted);
	}

	@Test
	public void garageBuysACarUpgradesAPartAndRefusesWithoutMoney() {
		// Money starts at 5000. Buying the second car takes it to 3000 (a cost of 2000), and one
		// engine upgrade from 0 to 1 takes it to 2950 (a cost of 50). The third car is then
		// refused, so "locked3" is never written.
		Harness.prefs("results", "money", 5000);
		openMenu();
		GarageScreen garage = (GarageScreen) go("Garage");
		Preferences prefs = Gdx.app.getPreferences("garage");
		Preferences results = Gdx.app.getPreferences("results");

		tap(icon(garage, "next"));
		frames(game, 2);
		tap(find(menu.stage.getRoot(), " Buy"));
		frames(game, 30);
		tap(find(all(menu.stage.getRoot(), Dialog.class).get(0), "  yes"));
		// A bought car is marked "unlocked" under its slot key and becomes the current car at
		// once.
		assertEquals("unlocked", prefs.getString("locked2"));
		assertEquals("data/cars/beetle-Garage", prefs.getString("current"));
		assertEquals(3000, results.getInteger("money"));

		frames(game, 30);
		tap(garage.findActor("Engine"));
		frames(game, 2);
		tap(find(menu.stage.getRoot(), " Upgrade"));
		assertEquals("[1,0,0,0,0,0]", prefs.getString("data/cars/beetle-Garage"));
		assertEquals(2950, results.getInteger("money"));

		frames(game, 30);
		tap(icon(garage, "next"));
		frames(game, 2);
		tap(find(menu.stage.getRoot(), " Buy"));
		frames(game, 30);
		assertNotNull(find(menu.stage.getRoot(), "Get more money"));
		assertFalse(prefs.contains("locked3"));
		assertEquals(2950, results.getInteger("money"));

		tap(find(all(menu.stage.getRoot(), Dialog.class).get(0), "  OK"));
		frames(game, 30);
		// The first back only hides the info panel and keeps the garage open. The second back
		// returns to home.
		back();
		assertFalse(garage.infoPanel.isVisible());
		assertTrue(menu.currentPanel == garage);
		back();
		assertTrue(menu.currentPanel instanceof HomePanel);
	}

	@Test
	public void levelSelectOpensUnlockedLevelsAndStartsTheRace() throws Exception {
		// Unlocking desert2 before the menu opens lets the level list read it. The texture count
		// is taken after the menu is up and before level select loads anything.
		Harness.prefs("results", "data/level/desert2.json", "unlocked");
		openMenu();
		int textures = Texture.getNumManagedTextures();
		LevelSelectScreen levels = (LevelSelectScreen) go("Play");
		List<TextButton> titles = new ArrayList<TextButton>();
		for (TextButton button : all(levels, TextButton.class)) {
			if (button.getText().toString().startsWith("Desert")) titles.add(button);
		}
		// The titles are in stage order. desert1r is labelled "Desert I", the same as desert1.
		TextButton desert1 = titles.get(0), desert1r = titles.get(1), desert2 = titles.get(2);
		assertEquals("Desert I", desert1r.getText().toString());
		assertEquals("Desert II", desert2.getText().toString());

		tap(desert1r);
		// The locked reverse track gets no Start race button and has an Image in its row. The
		// unlocked desert2 gets the button and no Image.
		assertNull(find(levels, "Start race"));
		assertFalse(all(desert1r.getParent(), Image.class).isEmpty());
		tap(desert2);
		assertNotNull(find(levels, "Start race"));
		assertTrue(all(desert2.getParent(), Image.class).isEmpty());

		tap(desert1);
		tap(find(levels, "Start race"));
		frames(game, 130);
		raceUntilRacing();
		// A first track point with y = -40 marks desert1 as loaded. The results test sees -45 for
		// desert2.
		assertEquals(-40, GameWorld.getInstance().trackPoints.get(0)[1]);
		// Forcing raceOver and running 320 frames lets the race end and save the level and its
		// follow-up under "level" and "next".
		GameWorld.getInstance().player.raceOver = true;
		frames(game, 320);
		assertEquals("data/level/desert1.json", Gdx.app.getPreferences("results").getString("level"));
		assertEquals("data/level/desert1r.json", Gdx.app.getPreferences("results").getString("next"));
		// The menu and the race left behind release every texture they loaded.
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void resultsShowWhatWasSavedAndRepeatStartsTheLevel() throws Exception {
		// Harness.prefs takes key and value pairs. None of the seeded values is 170, so the "170$"
		// label must be worked out by the panel from them.
		Harness.prefs("results", "pos", 2, "damage", 30, "reward", 200, "orReward", 400, "money", 1170,
				"level", "data/level/desert2.json", "file3d", "data/g3db/levels/desert2.g3db", "next", "data/level/desert2r.json");
		// With true as the second argument, the menu shows the saved results, as the asserted
		// labels show.
		menu = new MenuScreen(game, true);
		game.setScreen(menu);
		frames(game, 2);
		List<String> texts = new ArrayList<String>();
		for (Label label : all(menu.stage.getRoot(), Label.class)) texts.add(label.getText().toString());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("2", "30$", "200$", "170$", "1170$")));

		// Repeat starts the level saved under "level" and "file3d", which is desert2, as the -45
		// track point confirms.
		tap(find(menu.currentPanel, "Repeat"));
		raceUntilRacing();
		assertEquals(-45, GameWorld.getInstance().trackPoints.get(0)[1]);
	}
}
