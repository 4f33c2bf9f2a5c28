/*
 * Places AI opponents at chosen spots on a running desert1 race and calls update once per spot to
 * read their steering, waypoint and firing choices. The waypoints are indexed into
 * world.spawnPoints, and positions are set relative to them. The firing test puts the player at
 * fixed points around an AI car and checks when a bullet appears and when holdFire is set.
 */
package com.pelvevan.entity;

import static com.pelvevan.Harness.DELTA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevan.Harness;
import com.pelvevan.blastracing.GameWorld;

import org.junit.Before;
import org.junit.Test;

public class AiCarTest {
	GameWorld world;

	@Before
	public void setUp() throws Exception {
		world = Harness.race(Harness.start());
	}

	@Test
	public void steersTowardItsWaypointAndMovesOnWhenClose() {
		AiCar ai = (AiCar) world.cars.get(1);
		int[] w = world.spawnPoints.get(5);
		ai.targetWaypoint = 5;
		// At angle 0 the car heads toward -y and its local axes are the world's.
		ai.body.setTransform(w[0] - 15, w[1] + 15, 0);
		// With the waypoint ahead and on the car's +x side, it steers direction 2 at a positive
		// angle; the mirrored spot gives direction 1 at a negative angle.
		ai.update(DELTA);
		assertEquals(2, ai.steerDirection);
		assertTrue(ai.steerAngle > 0);
		ai.body.setTransform(w[0] + 15, w[1] + 15, 0);
		ai.update(DELTA);
		assertEquals(1, ai.steerDirection);
		assertTrue(ai.steerAngle < 0);
		// Dead ahead at 20 units there is no steering and the target is kept.
		ai.body.setTransform(w[0], w[1] + 20, 0);
		ai.update(DELTA);
		assertEquals(0, ai.steerDirection);
		assertEquals(0, ai.steerAngle, 0);
		assertEquals(5, ai.targetWaypoint);

		ai.body.setTransform(w[0], w[1] + 5, 0);
		// At 5 units the waypoint counts as reached and the target moves to the next one.
		ai.update(DELTA);
		assertEquals(6, ai.targetWaypoint);
		// A waypoint behind the car within 25 units counts as passed.
		int[] passed = world.spawnPoints.get(6);
		ai.body.setTransform(passed[0], passed[1] - 20, 0);
		ai.update(DELTA);
		assertEquals(7, ai.targetWaypoint);
		int last = world.spawnPoints.size() - 1;
		int[] end = world.spawnPoints.get(last);
		ai.targetWaypoint = last;
		ai.body.setTransform(end[0], end[1] + 5, 0);
		// Reaching the last waypoint wraps the target to 1, not 0.
		ai.update(DELTA);
		assertEquals(1, ai.targetWaypoint);
	}

	@Test
	public void firesOnlyAtAPlayerAheadAndInRange() {
		AiCar ai = (AiCar) world.cars.get(2);
		ai.body.setTransform(0, 40, 0);
		// With the car at (0, 40) facing -y: (0, 50) is behind it, (0, 15) is 25 ahead and out of
		// range, and (10, 32) lies off to its side.
		float[][] misses = {{0, 50}, {0, 15}, {10, 32}};
		for (float[] spot : misses) {
			world.player.body.setTransform(spot[0], spot[1], 0);
			// holdFire is cleared before each try, so a miss must leave it false.
			ai.holdFire = false;
			ai.update(DELTA);
			assertEquals(0, world.bullets.size);
			assertFalse(ai.holdFire);
		}
		world.player.body.setTransform(0, 30, 0);
		// At 10 health or less it holds its fire.
		ai.health = 10;
		ai.update(DELTA);
		assertEquals(0, world.bullets.size);
		ai.health = 11;
		ai.update(DELTA);
		assertEquals(1, world.bullets.size);
		// The bullet carries team 2, and firing sets holdFire.
		assertEquals(2, world.bullets.first().data.team);
		assertTrue(ai.holdFire);
	}
}
