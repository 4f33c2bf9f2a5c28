package com.pelvevan.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.vehicle.Car;

import java.util.List;

/**
 * Drives itself toward the pickup spawn points in order and fires at the player when it is close
 * and straight ahead.
 */
public final class AiCar extends Car {
	// Whether to hold fire: true - hold, false - shoot when the player is in front
	public boolean holdFire = true;

	// Details for waypoint
	int targetWaypoint = 0;
	Vector2 waypointPos = new Vector2(-20, 0);
	int[] waypoint = new int[0];
	float waypointDist = 0;
	double targetAngle = 0;
	double waypointAngle = 0;

	// Counter to apply probability of hitting the target (reset to 10 once it runs out)
	private int fireCounter = 10;
	private List<int[]> waypoints;

	public AiCar(World world, Vector2 startPos, float angle,
					float maxSpeed, float maxSteerDegrees, float topSpeed, List<int[]> spawnPoints, List<int[]>
									trackPoints,
					byte index, int weaponType, int carHealth) {

		super(world, startPos, angle, maxSpeed, maxSteerDegrees, topSpeed, trackPoints, index, weaponType);
		// Steering follows the spawn points, while trackPoints go to Car.
		waypoints = spawnPoints;
		health = carHealth;
	}

	// Calculate direction to the next waypoint.
	// Set car steering according to it.
	@Override
	final public void update(float dt) {
		if(!raceOver && health > 0) {
			driveMode = 1;
			waypoint = waypoints.get(targetWaypoint);
			// Get car position.
			Vector2 carPos = body.getPosition();
			// Waypoint world coordinates
			waypointPos.set(waypoint[0],waypoint[1]);
			// Vector from car to waypoint, relative to car rotation.
			Vector2 relWayPoint = body.getLocalPoint(waypointPos);
			// Distance from car to waypoint.
			waypointDist = carPos.dst(waypointPos);
			// Angle from DOWN to the waypoint, in degrees.
			waypointAngle = Math.abs(DOWN.angle(relWayPoint));

			// Waypoint change
			if (waypointDist < 10 || (relWayPoint.y > 0 && waypointDist < 25)) {
				// Wraps to 1, not 0, so waypoint 0 is only the first target. A point with positive
				// local y and within 25 units also counts as reached.
				targetWaypoint = targetWaypoint<waypoints.size()-1 ? targetWaypoint+1 : 1; // wrap around to waypoint 1
				waypoint = waypoints.get(targetWaypoint);
			}

			// waypointAngle is absolute, so the side comes from relWayPoint.x: 2 for positive x, 1
			// for negative. The same pair PlayerCar uses.
			if (waypointAngle > 10) // Steer when off by more than 10 degrees
				steerDirection = relWayPoint.x > 0 ? 2 : 1;
			else
				steerDirection = 0;

			// The step scales with dt and steerAngle is clamped to ±maxSteerAngle. At dt 0.016 the step
			// is 0.08·maxSteerAngle, so full lock takes about 12.5 frames. A turn the other way first
			// drops any opposite lock to zero.
			float steerStep = maxSteerAngle * dt * 5;

			if (steerDirection == 2) {
				// Steer right.
				steerAngle = Math.min(steerStep + Math.max(steerAngle, 0), maxSteerAngle);
			} else if (steerDirection == 1) {
				// Steer left.
				steerAngle = Math.max(Math.min(steerAngle, 0) - steerStep, -maxSteerAngle);
			} else {
				// Steer to center (forward direction)
				steerAngle = 0;
			}
		} else {
			// Finished or destroyed: coast with no steering change.
			driveMode = 0;
			steerDirection = 0;
		}
		// Decide to shot or not
		if(fireCounter<=0){
			// 80% chance to keep holding fire, 20% chance to allow one shot.
			holdFire = Math.random() > 0.2;
			fireCounter = 10;
		} else {
			// fireCounter is an int, so the compound subtraction narrows 9.95 to 9. Each update
			// takes off 1, and a new roll comes every 11th update.
			fireCounter-= 0.05;
		}
		super.update(dt);

		// Shoot at the player when in front
		if (health > 10 && !holdFire) {
			boolean angleRange = false;
			Car player = GameWorld.getInstance().player;
			if (player!=this && player.health>0) {
				Vector2 playerPos = player.body.getPosition();
				float playerDist = body.getPosition().dst(playerPos);
				// The angle is signed degrees relative to DOWN, so the check below is a ±15 degree
				// cone within 20 units.
				float playerAngle = DOWN.angle(body.getLocalPoint(playerPos));
				if (playerDist<20 && playerAngle<15 && playerAngle>-15) {
					angleRange = true;
				}
			}
			if (angleRange && !raceOver) {
				// Fire logic
				GameWorld.getInstance().fireWeapon(carData.team);
				// After one shot, firing waits for the next roll.
				holdFire = true; // There is a delay for shooting (at least it won't be immediate)
			}
		}
	}
}
