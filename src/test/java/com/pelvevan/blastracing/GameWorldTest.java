/*
 * Drives GameWorld directly on a desert1 race started by Harness, stepping update by hand with the
 * fixed frame time instead of rendering. The tests move bodies with setTransform to force bullet
 * hits, pickup contacts and waypoint positions, and swap the explosion emitter for a mock so
 * bursts can be counted. They cover bullet range and damage, the pickup cap and boost, what is
 * blocked outside RACING, how places are ranked, how wrecked and finished opponents are handled,
 * and how garage preferences shape the spawned cars.
 */
package com.pelvevan.blastracing;

import static com.pelvevan.Harness.DELTA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pelvevan.Harness;
import com.pelvevan.entity.Bullet;
import com.pelvevan.entity.Pickup;
import com.pelvevan.entity.PlayerCar;
import com.pelvevan.entity.WeaponType;
import com.pelvevan.particles.ExplosionEmitter;
import com.pelvevan.vehicle.Car;

import org.junit.Before;
import org.junit.Test;

public class GameWorldTest {
	BlastRacingGame game;

	@Before
	public void setUp() throws Exception {
		game = Harness.start();
	}

	@Test
	public void bulletsRetireOutOfRangeDamageTheCarTheyHitAndRocketsBurst() throws Exception {
		GameWorld world = Harness.race(game);
		// A mock emitter lets verify count emitBurst calls and their sizes.
		world.explosions = mock(ExplosionEmitter.class);

		world.fireWeapon(0);
		// Array.peek returns the last element, which is the bullet just fired.
		Bullet far = world.bullets.peek();
		// Placing the bullet 31 units from where it left puts it out of range.
		far.body.setTransform(far.origin.x + 31, far.origin.y, 0);
		world.update(DELTA);
		// The first update only clears the active flag; the bullet leaves the list on the next
		// update.
		assertFalse(far.active);
		world.update(DELTA);
		assertFalse(world.bullets.contains(far, true));

		Car target = world.cars.get(1);
		int health = target.health;
		world.fireWeapon(0);
		Bullet hit = world.bullets.peek();
		hit.body.setTransform(target.body.getPosition(), 0);
		world.update(DELTA);
		world.update(DELTA);
		assertFalse(hit.active);
		// A hit from the player's default gun takes 10 health from the car it touches.
		assertEquals(health - 10, target.health);

		int[] before = new int[4];
		for (int i = 0; i < 4; i++) before[i] = world.cars.get(i).health;
		world.fireWeapon(0);
		Bullet wall = world.bullets.peek();
		// At y -6 the bullet lies on a wall, whose body data has team -1; no car loses health from
		// that hit.
		wall.body.setTransform(world.player.body.getPosition().x, -6, 0);
		world.update(DELTA);
		world.update(DELTA);
		assertEquals(-1, wall.data.team);
		assertFalse(wall.active);
		for (int i = 0; i < 4; i++) assertEquals(before[i], world.cars.get(i).health);

		world.player.weaponType = WeaponType.ROCKET;
		world.fireWeapon(0);
		Bullet rocket = world.bullets.peek();
		assertEquals(WeaponType.ROCKET, rocket.kind);
		rocket.body.setTransform(world.cars.get(2).body.getPosition(), 0);
		world.update(DELTA);
		world.update(DELTA);
		// A rocket that hits a car makes a burst of size 0.01.
		verify(world.explosions).emitBurst(any(Vector2.class), eq(0.01f));

		// The range is counted from where the bullet left, not from where its car has gone.
		world.fireWeapon(0);
		Bullet near = world.bullets.peek();
		// The car moves 40 units away, yet its bullet stays active because the bullet has not
		// itself gone 31 units from its origin.
		world.player.body.setTransform(near.body.getPosition().x + 40, near.body.getPosition().y, 0);
		world.update(DELTA);
		assertTrue(near.active);
	}

	@Test
	public void atMostFourPickupsAndATakenOneBoostsItsCar() throws Exception {
		GameWorld world = Harness.race(game);
		for (int i = 0; i < 6; i++) {
			// Clearing lastSpawnTime before each step forces a spawn attempt on every update; six
			// attempts still leave only four pickups.
			world.lastSpawnTime = 0;
			world.update(DELTA);
		}
		assertEquals(4, world.pickups.size);

		Pickup pickup = world.pickups.first();
		pickup.body.setTransform(world.player.body.getPosition(), 0);
		// Steps at most three times until the contact is flagged; team 0 marks the player as the
		// one who took it.
		for (int i = 0; i < 3 && !pickup.data.collided; i++) world.update(DELTA);
		assertEquals(0, pickup.data.team);
		world.update(DELTA);
		assertFalse(pickup.alive);
		float boosted = world.player.currentMaxSpeed;
		world.update(DELTA);
		// The speed read right after the pickup is removed is 30 above the speed one update later.
		assertEquals(world.player.currentMaxSpeed + 30, boosted, 0.001f);
		assertEquals(3, world.pickups.size);
	}

	@Test
	public void nothingSpawnsOrFiresOutsideRacingAndAmmoRunsOut() throws Exception {
		GameWorld world = Harness.race(game);
		// While PAUSED, neither the spawn timer nor fireWeapon adds anything.
		world.state = RaceState.PAUSED;
		world.lastSpawnTime = 0;
		world.update(DELTA);
		world.fireWeapon(0);
		assertEquals(0, world.pickups.size);
		assertEquals(0, world.bullets.size);

		world.state = RaceState.RACING;
		world.player.ammo = 1;
		// With one round left, only the first shot fires and ammo stops at 0.
		world.fireMainWeapon();
		world.fireMainWeapon();
		assertEquals(1, world.bullets.size);
		assertEquals(0, world.player.ammo);
	}

	@Test
	public void placeComesFromLapsThenWaypointsThenDistance() throws Exception {
		GameWorld world = Harness.race(game);
		Car p = world.player, a = world.cars.get(1), b = world.cars.get(2), c = world.cars.get(3);
		p.lapCount = 1;
		a.lapCount = 0;
		b.lapCount = 2;
		c.lapCount = 1;
		p.waypointIndex = 5;
		c.waypointIndex = 3;
		// b leads on laps; p and c share one lap, and p's waypoint 5 beats c's 3, so p is second.
		assertEquals(2, world.computePlace());
		c.waypointIndex = 0;
		// Waypoint 0 ranks ahead of any other index here: c at 0 passes p at 5, and below p at 0
		// passes c at 9.
		assertEquals(3, world.computePlace());
		p.waypointIndex = 0;
		c.waypointIndex = 9;
		assertEquals(2, world.computePlace());

		p.waypointIndex = c.waypointIndex = 4;
		int[] wp = world.trackPoints.get(4);
		p.body.setTransform(wp[0] + 1, wp[1], 0);
		c.body.setTransform(wp[0] + 5, wp[1], 0);
		// On the same waypoint, the car closer to that waypoint's point ranks ahead: p 1 unit off
		// beats c 5 units off, then c exactly on it beats p.
		assertEquals(2, world.computePlace());
		c.body.setTransform(wp[0], wp[1], 0);
		assertEquals(3, world.computePlace());
	}

	@Test
	public void wreckedAndFinishedOpponentsAreOutAndThePlayerEndsWhenAllAre() throws Exception {
		GameWorld world = Harness.race(game);
		Car a = world.cars.get(1), b = world.cars.get(2), c = world.cars.get(3);
		world.explosions = mock(ExplosionEmitter.class);
		a.health = 0;
		b.raceOver = true;
		c.lapCount = 1;
		assertEquals(3, world.computePlace());
		// Calling twice shows that the wreck's explosion happens on the first call only.
		assertEquals(3, world.computePlace());
		assertTrue(a.exploded);
		// The wreck explodes once: one burst per darkened material, on the first call only.
		verify(world.explosions, times(world.renderers.get(1).instance.materials.size - 1)).emitBurst(any(Vector2.class), eq(0.1f));
		assertFalse(world.player.raceOver);
		// The player's race is flagged over only once the last running opponent has finished.
		c.raceOver = true;
		world.computePlace();
		assertTrue(world.player.raceOver);
	}

	@Test
	public void spawnCarGivesGunsTheirDamageAndAmmoAndAppliesUpgrades() throws Exception {
		// Each garage key maps to a six-entry upgrade array; from these spawnCar yields the speed,
		// steering, health, damage and ammo values asserted below.
		Harness.prefs("garage", "current", "data/cars/jeepek-Garage", "currentGun", "data/g3db/guns/rocket-gunGarage",
				"data/cars/jeepek-Garage", "[2,1,3,4,0,0]", "data/g3db/guns/rocket-gunGarage", "[3,1,0,0,0,0]");
		GameWorld world = Harness.race(game);

		PlayerCar player = (PlayerCar) world.player;
		assertEquals(70, player.topSpeed, 0);
		assertEquals(65, player.currentMaxSpeed, 0);
		assertEquals(19 * MathUtils.degreesToRadians, player.maxSteerAngle, 0.0001f);
		assertEquals(115, player.maxHealth);
		assertEquals(115, player.health);
		assertEquals(WeaponType.ROCKET, player.weaponType);
		assertEquals(21, player.bulletDamage);
		assertEquals(16, player.ammo);

		// One row per opponent 1 to 3: weapon kind, bullet damage, starting health.
		int[][] ai = {{WeaponType.MACHINE_GUN, 10, 120}, {WeaponType.ROCKET, 20, 140}, {WeaponType.SHOTGUN, 15, 200}};
		for (int i = 1; i < 4; i++) {
			Car car = world.cars.get(i);
			assertEquals(ai[i - 1][0], car.weaponType);
			assertEquals(ai[i - 1][1], car.bulletDamage);
			assertEquals(ai[i - 1][2], car.health);
		}
	}
}
