/*
 * Runs full desert1 races through the game's render loop with input mocked by Harness. The first
 * test holds the up key for 300 frames, then checks that the player and all three AI cars moved,
 * the engine pitch, a shot on space, a forced pickup spawn and the results saved before the menu
 * returns. The second drives the pause menu through the race's stage: escape pauses, buttons mute
 * sound and switch to keyboard, resuming saves that control type, and quitting with confirmation
 * returns to the menu.
 */
package com.pelvevan.blastracing;

import static com.pelvevan.Harness.find;
import static com.pelvevan.Harness.frames;
import static com.pelvevan.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.pelvevan.Harness;
import com.pelvevan.garage.MenuScreen;
import com.pelvevan.vehicle.Car;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class RaceJobTest {
	BlastRacingGame game;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
	}

	@Test
	public void raceLoadsCountsDownRacesAndEndsOnResults() throws Exception {
		// Keyboard control makes the mocked key queries below steer, drive and fire the player.
		Harness.prefs("settings", "controlType", "KEYBOARD");
		GameWorld world = Harness.race(game);
		assertEquals(RaceState.RACING, world.state);
		assertEquals(16, world.trackPoints.size());
		assertEquals(4, world.cars.size);

		Vector2 playerStart = world.player.body.getPosition().cpy();
		Vector2[] aiStart = new Vector2[4];
		for (int i = 1; i < 4; i++) aiStart[i] = world.cars.get(i).body.getPosition().cpy();
		Sound engine = mock(Sound.class);
		// Putting a mock under the engine's sound key lets the test capture the pitch values it
		// receives.
		world.sounds.sounds.put("engine2", engine);
		when(Harness.input.isKeyPressed(Keys.DPAD_UP)).thenReturn(true);
		frames(game, 300);
		assertTrue(world.player.body.getPosition().dst(playerStart) > 10);
		// The engine's pitch follows the player's speed.
		ArgumentCaptor<Float> pitch = ArgumentCaptor.forClass(Float.class);
		verify(engine, atLeastOnce()).setPitch(eq(world.sounds.loopId), pitch.capture());
		// The pitch is 1 + speed / topSpeed * 0.5; at half the top speed it is 1.25.
		assertEquals(1 + world.player.speedKmh() / world.player.topSpeed * 0.5f, pitch.getValue(), 0.0001f);
		assertTrue(pitch.getValue() > 1);
		for (int i = 1; i < 4; i++) {
			Car ai = world.cars.get(i);
			assertTrue(ai.body.getPosition().dst(aiStart[i]) > 20);
			assertTrue(ai.waypointIndex > 1);
		}

		int ammo = world.player.ammo;
		// Just-pressed is true for one render only, so exactly one round is used.
		when(Harness.input.isKeyJustPressed(Keys.SPACE)).thenReturn(true);
		game.render();
		when(Harness.input.isKeyJustPressed(Keys.SPACE)).thenReturn(false);
		assertEquals(ammo - 1, world.player.ammo);

		// A cleared spawn time makes the next frame spawn one pickup.
		world.lastSpawnTime = 0;
		game.render();
		assertEquals(1, world.pickups.size);

		world.player.raceOver = true;
		// 320 frames are rendered after the race ends, by which time the results are saved and the
		// menu is shown.
		frames(game, 320);
		Preferences results = Gdx.app.getPreferences("results");
		assertEquals("data/level/desert1.json", results.getString("level"));
		assertEquals("data/level/desert1r.json", results.getString("next"));
		assertTrue(results.getInteger("pos") > 0);
		MenuScreen menu = (MenuScreen) game.getScreen();
		// Two menu frames pass before the results text is looked up.
		frames(game, 2);
		assertNotNull(find(menu.stage.getRoot(), "Results"));
	}

	@Test
	public void pauseTogglesSoundsSwitchesControlsSavedOnResumeAndQuits() throws Exception {
		GameWorld world = Harness.race(game);
		// The stage that the race set as input processor receives the key and touch events.
		Stage stage = (Stage) Harness.inputProcessor;
		stage.keyDown(Keys.ESCAPE);
		assertEquals(RaceState.PAUSED, world.state);
		// One frame is rendered before tapping the pause menu's buttons.
		frames(game, 1);
		tap(find(stage.getRoot(), "Toogle Sounds"));
		assertTrue(world.sounds.muted);
		tap(find(stage.getRoot(), "OSCRBUTTONS"));
		assertEquals(TouchControls.ControlType.KEYBOARD, world.controls.controlType);
		// After switching to keyboard, none of the on-screen control buttons is visible.
		for (Button button : TouchControlsTest.controls()) assertFalse(button.isVisible());

		stage.keyDown(Keys.ESCAPE);
		assertEquals(RaceState.RACING, world.state);
		assertEquals("KEYBOARD", Gdx.app.getPreferences("settings").getString("controlType"));

		tap(find(stage.getRoot(), " ||"));
		assertEquals(RaceState.PAUSED, world.state);
		frames(game, 1);
		tap(find(stage.getRoot(), "Quit Race"));
		// Renders 30 frames before tapping the confirmation button.
		frames(game, 30);
		tap(find(stage.getRoot(), "  yes"));
		assertTrue(game.getScreen() instanceof MenuScreen);
	}
}
