/*
 * These tests check the garage panel as reached from the menu: how upgrades are priced and
 * refused, how the part strip is rebuilt on tab switches, and which car and gun are saved when the
 * player leaves. Each test starts the game with Harness.start and sets a fresh MenuScreen as the
 * screen. openGarage transitions to a new GarageScreen and reads it back from menu.currentPanel.
 * The assertions then look up labels under the stage root, or read the "garage" preferences the
 * panel writes.
 */
package com.pelvevan.garage;

import static com.pelvevan.Harness.find;
import static com.pelvevan.Harness.frames;
import static com.pelvevan.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.pelvevan.Harness;
import com.pelvevan.blastracing.BlastRacingGame;

import org.junit.Before;
import org.junit.Test;

public class GarageScreenTest {
	BlastRacingGame game;
	MenuScreen menu;
	Preferences prefs;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
		// This is the same "garage" store the panel writes to, so the assertions read exactly what
		// it saved.
		prefs = Gdx.app.getPreferences("garage");
		menu = new MenuScreen(game);
		game.setScreen(menu);
	}

	/**
	 * The cast only holds once the 160 frames have finished the transition; if currentPanel were
	 * still the previous panel, it would throw ClassCastException.
	 */
	GarageScreen openGarage() {
		menu.transitionTo(new GarageScreen(menu));
		frames(game, 160);
		return (GarageScreen) menu.currentPanel;
	}

	Button next(GarageScreen garage) {
		return Harness.icon(garage, menu.skin, "next");
	}

	@Test
	public void theTopUpgradeLevelHasNoCostAndAnUpgradeNeedsTheMoney() {
		// The jeep's six part levels are seeded before the garage opens. The engine entry is 7,
		// which the test name calls the top level, and the gearbox entry is 0, so it can still be
		// upgraded.
		Harness.prefs("garage", "data/cars/jeepek-Garage", "[7,0,0,0,0,0]");
		GarageScreen garage = openGarage();
		tap(garage.findActor("Engine"));
		frames(game, 2);
		// At the top level neither a Cost label nor an Upgrade button exists, so both lookups
		// return null.
		assertNull(find(menu.stage.getRoot(), "Cost"));
		assertNull(find(menu.stage.getRoot(), " Upgrade"));
		tap(garage.findActor("Gearbox"));
		frames(game, 2);
		assertNotNull(find(menu.stage.getRoot(), "Cost 50$"));
		// With no money the upgrade is refused and the level stays.
		tap(find(menu.stage.getRoot(), " Upgrade"));
		frames(game, 30);
		assertNotNull(find(menu.stage.getRoot(), "Get more money"));
		// The exact string is compared, so a refused upgrade must leave all six levels untouched.
		assertEquals("[7,0,0,0,0,0]", prefs.getString("data/cars/jeepek-Garage"));
	}

	@Test
	public void eachTabSwitchReplacesThePartStrip() {
		GarageScreen garage = openGarage();
		tap(find(garage, "Weapon"));
		tap(find(garage, "Vehicle"));
		tap(find(garage, "Weapon"));
		Actor strip = garage.findActor("Ammo").getParent().getParent();
		assertEquals(1, strip.getParent().getChildren().size);
	}

	@Test
	public void lockedItemsAreNotKeptByMenuOrPlay() {
		GarageScreen garage = openGarage();
		// In a freshly seeded store, the next car is one that has not been bought.
		tap(next(garage));
		tap(find(garage, "Menu"));
		frames(game, 160);
		// The locked car is not saved as the current one, and the unlocked gun is.
		assertEquals("", prefs.getString("current"));
		assertEquals("data/g3db/guns/machine-gunGarage", prefs.getString("currentGun"));

		garage = openGarage();
		tap(find(garage, "Weapon"));
		// This time the gun is moved to a locked one. Play keeps the saved machine gun, writes the
		// default jeep as current and opens level select.
		tap(next(garage));
		tap(find(garage, "Play"));
		frames(game, 160);
		assertEquals("data/g3db/guns/machine-gunGarage", prefs.getString("currentGun"));
		assertEquals("data/cars/jeepek-Garage", prefs.getString("current"));
		assertEquals(LevelSelectScreen.class, menu.currentPanel.getClass());
	}
}
