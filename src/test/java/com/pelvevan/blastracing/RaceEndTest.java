/*
 * Ends a desert1 race with a chosen finishing place and checks what is written to the results
 * preferences, which start with 1000 money. finish sets opponents' laps so a given number trail
 * the player, flags the player's race as over and renders 320 frames until the menu shows. The
 * figures below fit money growing by the reward less the damage: second with 30 damage gives 1000
 * + 200 - 30 = 1170, and a win with no damage gives 1000 + 400 = 1400.
 */
package com.pelvevan.blastracing;

import static com.pelvevan.Harness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.pelvevan.Harness;
import com.pelvevan.garage.MenuScreen;

import org.junit.Before;
import org.junit.Test;

public class RaceEndTest {
	BlastRacingGame game;
	GameWorld world;
	Preferences results;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
		results = Harness.prefs("results", "money", 1000);
		world = Harness.race(game);
		// Opponents at 10 health or less hold their fire.
		for (int i = 1; i < 4; i++) world.cars.get(i).health = 5;
	}

	/** Beats the given number of opponents on laps, ends the player's race and waits for the results. */
	void finish(int beaten) {
		// Beaten cars get lap -1 and the others lap 3; for example, beaten 2 puts cars 1 and 2
		// behind and car 3 ahead, leaving the player second.
		for (int i = 1; i < 4; i++) world.cars.get(i).lapCount = i <= beaten ? -1 : 3;
		world.player.raceOver = true;
		frames(game, 320);
		assertTrue(game.getScreen() instanceof MenuScreen);
	}

	@Test
	public void secondPlaceHalvesTheRewardLessDamageAndUnlocksNothing() {
		// Health 70 out of a full 100 is saved as damage 30.
		world.player.health = 70;
		finish(2);
		assertEquals(2, results.getInteger("pos"));
		assertEquals(30, results.getInteger("damage"));
		assertEquals(200, results.getInteger("reward"));
		assertEquals(400, results.getInteger("orReward"));
		assertEquals(1170, results.getInteger("money"));
		assertEquals("", results.getString("data/level/desert1r.json"));
	}

	@Test
	public void aWinUnlocksTheNextLevel() {
		finish(3);
		assertEquals(1, results.getInteger("pos"));
		assertEquals(1400, results.getInteger("money"));
		assertEquals("unlocked", results.getString("data/level/desert1r.json"));
	}

	@Test
	public void aWreckSavesPlaceZeroAndKeepsTheMoney() {
		// At zero health the race ends without raceOver being set; place 0 and damage 100 are
		// saved and the money stays at 1000.
		world.player.health = 0;
		frames(game, 320);
		assertEquals(0, results.getInteger("pos", -1));
		assertEquals(100, results.getInteger("damage"));
		assertEquals(1000, results.getInteger("money"));
		assertEquals("", results.getString("data/level/desert1r.json"));
	}
}
