/*
 * Checks the on-screen driving controls that a race puts on its stage, their layout for each size
 * and side setting, and how touches set the player's drive mode and steering. controls() collects
 * the stage's non-text buttons in stage order. The expected layouts fit a button size of the 720
 * screen height divided by 6, 5 or 4 for Small, Medium and Big, with a 15-pixel margin at the
 * screen edges and between buttons; the touchpad is a third of the height.
 */
package com.pelvevan.blastracing;

import static com.pelvevan.Harness.DELTA;
import static com.pelvevan.Harness.tap;
import static com.pelvevan.Harness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelvevan.Harness;
import com.pelvevan.entity.PlayerCar;
import com.pelvevan.vehicle.Car;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TouchControlsTest {
	BlastRacingGame game;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
	}

	/** The race's on-screen control buttons in the order they were made: gas, brake, left, right, fire. */
	static List<Button> controls() {
		List<Button> buttons = new ArrayList<Button>();
		for (Actor actor : ((Stage) Harness.inputProcessor).getActors()) {
			// Text buttons are left out, so only the icon controls are collected.
			if (actor instanceof Button && !(actor instanceof TextButton)) buttons.add((Button) actor);
		}
		return buttons;
	}

	static void assertBounds(Actor actor, float x, float y, float size) {
		assertEquals(x, actor.getX(), 0.01f);
		assertEquals(y, actor.getY(), 0.01f);
		assertEquals(size, actor.getWidth(), 0.01f);
		assertEquals(size, actor.getHeight(), 0.01f);
	}

	@Test
	public void buttonsDriveWhileHeldAndFireOnce() throws Exception {
		GameWorld world = Harness.race(game);
		Car player = world.player;
		List<Button> buttons = controls();
		assertEquals(5, buttons.size());
		// Right side, Small: 720 / 6 = 120.
		assertBounds(buttons.get(0), 15, 150, 120);
		// Gas sits one button and margin above brake: 15 + 120 + 15 = 150; the right-hand buttons
		// end 15 from the edge, at x 1280 - 15 - 120 = 1145, and left steering is one further step
		// in at 1145 - 135 = 1010.
		assertBounds(buttons.get(1), 15, 15, 120);
		assertBounds(buttons.get(2), 1010, 15, 120);
		assertBounds(buttons.get(3), 1145, 15, 120);
		assertBounds(buttons.get(4), 1145, 150, 120);

		// Holding gas sets drive mode 1 and brake sets 2; releasing either sets it back to 0.
		int[] modes = {1, 2};
		for (int i = 0; i < 2; i++) {
			touch(buttons.get(i), 0, 0, true);
			assertEquals(modes[i], player.driveMode);
			touch(buttons.get(i), 0, 0, false);
			assertEquals(0, player.driveMode);
		}
		// Left sets steer direction 2 with the positive maximum angle, right sets 1 with the
		// negative one; releasing resets both to 0.
		int[] sides = {2, 1};
		float[] angles = {TouchControls.maxSteerAngle, -TouchControls.maxSteerAngle};
		for (int i = 0; i < 2; i++) {
			touch(buttons.get(2 + i), 0, 0, true);
			assertEquals(sides[i], player.steerDirection);
			assertEquals(angles[i], player.steerAngle, 0);
			touch(buttons.get(2 + i), 0, 0, false);
			assertEquals(0, player.steerDirection);
			assertEquals(0, player.steerAngle, 0);
		}

		// One tap fires one bullet, taking ammo from 50 to 49.
		tap(buttons.get(4));
		assertEquals(1, world.bullets.size);
		assertEquals(49, player.ammo);
	}

	@Test
	public void mediumButtonsOnTheLeftMirrorTheRightSide() throws Exception {
		Harness.prefs("settings", "controlSide", "left", "controlsSize", "Medium");
		Harness.race(game);
		List<Button> buttons = controls();
		// Medium: 720 / 5 = 144; steering bottom-left, gas over brake bottom-right, fire above steering.
		assertBounds(buttons.get(0), 1121, 174, 144);
		assertBounds(buttons.get(1), 1121, 15, 144);
		assertBounds(buttons.get(2), 15, 15, 144);
		assertBounds(buttons.get(3), 174, 15, 144);
		assertBounds(buttons.get(4), 15, 174, 144);
	}

	@Test
	public void touchpadOnTheLeftSteersTowardTheKnob() throws Exception {
		Harness.prefs("settings", "controlType", "TOUCHPAD", "controlSide", "left", "controlsSize", "Big", "opacity", 0.5f);
		GameWorld world = Harness.race(game);
		TouchControls controls = ((PlayerCar) world.player).controls;
		Button fire = controls().get(0);
		// Big: 720 / 4 = 180; the pad is a third of the height on the left, fire opposite it.
		assertBounds(controls.touchpad, 15, 15, 240);
		assertBounds(fire, 1085, 15, 180);
		// The opacity setting becomes the alpha of both the pad and the fire button.
		assertEquals(0.5f, controls.touchpad.getColor().a, 0.001f);
		assertEquals(0.5f, fire.getColor().a, 0.001f);

		// The car starts heading east (+x); a knob pushed north turns it left.
		Car player = world.player;
		touch(controls.touchpad, 0, 100, true);
		player.update(DELTA);
		assertEquals(1, player.driveMode);
		assertEquals(2, player.steerDirection);
		assertTrue(player.steerAngle > 0);
		touch(controls.touchpad, 0, 100, false);
		// A knob pushed along the heading only drives, with no steering.
		touch(controls.touchpad, 100, 0, true);
		player.update(DELTA);
		assertEquals(1, player.driveMode);
		assertEquals(0, player.steerDirection);
		touch(controls.touchpad, 100, 0, false);
		// After release and an update, the drive mode returns to 0.
		player.update(DELTA);
		assertEquals(0, player.driveMode);
	}
}
