/*
 * These tests run Car.update on the player of a race built by Harness.race. Each one sets fields
 * directly and then advances a single DELTA step. The checks cover lap counting through
 * waypointIndex and trackPoints, boost timing through private fields read by reflection, keyboard
 * driving through the mocked Harness.input, and what happens at low and zero health.
 */
package com.pelvevan.vehicle;

import static com.pelvevan.Harness.DELTA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector2;
import com.pelvevan.Harness;
import com.pelvevan.blastracing.BlastRacingGame;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.blastracing.TouchControls;
import com.pelvevan.particles.SparkEmitter;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class CarTest {
	BlastRacingGame game;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
	}

	@Test
	public void aLapCountsAtCheckpointZeroAndTheFifthFinishes() throws Exception {
		GameWorld world = Harness.race(game);
		Car car = world.player;
		int[] cp0 = world.trackPoints.get(0);
		// The car is parked on checkpoint 0. Each update with waypointIndex reset to 0 moves it to
		// 1 and counts a lap. raceOver is still false before the fifth update and true after it.
		car.body.setTransform(cp0[0], cp0[1], car.body.getAngle());
		for (int lap = 1; lap <= 5; lap++) {
			assertFalse(car.raceOver);
			car.waypointIndex = 0;
			car.update(DELTA);
			assertEquals(1, car.waypointIndex);
		}
		assertTrue(car.raceOver);
		// At the point with index 15, the update wraps waypointIndex back to 0 instead of moving
		// to 16.
		int[] last = world.trackPoints.get(15);
		car.body.setTransform(last[0], last[1], car.body.getAngle());
		car.waypointIndex = 15;
		car.update(DELTA);
		assertEquals(0, car.waypointIndex);
	}

	@Test
	public void boostRaisesTheSpeedUntilItsTimeIsOver() throws Exception {
		Car car = Harness.race(game).player;
		// boostAmount and boostEndNanos are private, so reflection is needed to read the amount
		// and to force the end time.
		Field amount = Car.class.getDeclaredField("boostAmount");
		Field end = Car.class.getDeclaredField("boostEndNanos");
		amount.setAccessible(true);
		end.setAccessible(true);
		float speed = car.currentMaxSpeed;
		car.boost();
		// boost raises currentMaxSpeed by 30 straight away. After one update the amount is still
		// 30.
		assertEquals(speed + 30, car.currentMaxSpeed, 0);
		car.update(DELTA);
		assertEquals(30, amount.getFloat(car), 0);
		// An end time of 0 is already past, so the next update clears the amount to 0.
		end.setFloat(car, 0);
		car.update(DELTA);
		assertEquals(0, amount.getFloat(car), 0);
	}

	@Test
	public void keyboardSteersAndDrives() throws Exception {
		// The control type has to be saved before the race is built, because the player's controls
		// are set up from it.
		Harness.prefs("settings", "controlType", "KEYBOARD");
		Car car = Harness.race(game).player;
		when(Harness.input.isKeyPressed(Keys.DPAD_LEFT)).thenReturn(true);
		when(Harness.input.isKeyPressed(Keys.DPAD_UP)).thenReturn(true);
		car.update(DELTA);
		// Left gives steerDirection 2 and +maxSteerAngle, right gives 1 and -maxSteerAngle. Up
		// sets driveMode 1 and down sets 2.
		assertEquals(2, car.steerDirection);
		assertEquals(TouchControls.maxSteerAngle, car.steerAngle, 0);
		assertEquals(1, car.driveMode);
		when(Harness.input.isKeyPressed(Keys.DPAD_LEFT)).thenReturn(false);
		when(Harness.input.isKeyPressed(Keys.DPAD_UP)).thenReturn(false);
		when(Harness.input.isKeyPressed(Keys.DPAD_RIGHT)).thenReturn(true);
		when(Harness.input.isKeyPressed(Keys.DPAD_DOWN)).thenReturn(true);
		car.update(DELTA);
		assertEquals(1, car.steerDirection);
		assertEquals(-TouchControls.maxSteerAngle, car.steerAngle, 0);
		assertEquals(2, car.driveMode);
		when(Harness.input.isKeyPressed(Keys.DPAD_RIGHT)).thenReturn(false);
		when(Harness.input.isKeyPressed(Keys.DPAD_DOWN)).thenReturn(false);
		// Once no key is pressed, a single update puts all three values back to 0, with no gradual
		// easing.
		car.update(DELTA);
		assertEquals(0, car.steerDirection);
		assertEquals(0, car.steerAngle, 0);
		assertEquals(0, car.driveMode);
	}

	@Test
	public void smokeAtFortyHealthAndAWreckExplodesOnce() throws Exception {
		GameWorld world = Harness.race(game);
		Car car = world.player;
		world.smokeEffects = mock(SparkEmitter.class);
		// At 41 health no smoke is emitted and at 40 it is, so the smoke threshold includes 40.
		car.health = 41;
		car.update(DELTA);
		verify(world.smokeEffects, never()).emitSmoke(any(Vector2.class), any(Vector2.class));
		car.health = 40;
		car.update(DELTA);
		verify(world.smokeEffects).emitSmoke(any(Vector2.class), any(Vector2.class));
		Sound explosion = mock(Sound.class);
		// The explosion entry in the sound map is replaced with a mock so its play calls can be
		// counted.
		world.sounds.sounds.put("explosion", explosion);
		car.health = 0;
		// Two updates at 0 health must still play the explosion only once.
		car.update(DELTA);
		car.update(DELTA);
		assertTrue(car.exploded);
		assertTrue(car.raceOver);
		verify(explosion, times(1)).play(anyFloat());
		// A wrecked car gets a dark diffuse colour of 0.1, 0.1, 0 on its first renderer's
		// material.
		ColorAttribute paint = (ColorAttribute) world.renderers.get(0).instance.materials.get(0).get(ColorAttribute.Diffuse);
		assertEquals(new Color(0.1f, 0.1f, 0, 1), paint.color);
	}
}
