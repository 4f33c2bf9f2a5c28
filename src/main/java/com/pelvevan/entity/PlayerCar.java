package com.pelvevan.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.blastracing.TouchControls;
import com.pelvevan.vehicle.Car;

import java.util.List;

/**
 * Reads keyboard or touchpad input each frame and writes the steering and drive fields that
 * Car.update consumes.
 */
public final class PlayerCar extends Car {
	public int maxHealth = 100;
	public TouchControls controls;

	public PlayerCar(World world, Vector2 startPos, float angle, float maxSpeed, float maxSteerDegrees, float topSpeed, List<int[]> trackPoints, int weaponType) {
		super(world, startPos, angle, maxSpeed, maxSteerDegrees, topSpeed, trackPoints, (byte)0, weaponType);
	}

	@Override
	public final void update(float dt) {
		GameWorld gameWorld;

			// explode runs only while raceOver is false, and the flag is then set, so it
			// happens once.
			if (health <= 0) {
				if(!raceOver)
				explode();
				raceOver = true;
			} else {
				gameWorld = GameWorld.getInstance();
				// controls must be set before the first update; spawnCar assigns them.
				if (controls.controlType == TouchControls.ControlType.KEYBOARD) {
					// The sign rule matches AiCar: steerDirection 2 goes with positive steerAngle, 1
					// with negative.
					if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) {
						// Steer right.
						gameWorld.player.steerDirection = 2;
						gameWorld.player.steerAngle = TouchControls.maxSteerAngle;

					} else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) {
						// Steer left.
						gameWorld.player.steerDirection = 1;
						gameWorld.player.steerAngle = -TouchControls.maxSteerAngle;

					} else {
						// Steer to center (forward direction)
						gameWorld.player.steerDirection = 0;
						gameWorld.player.steerAngle = 0;
					}
					if (Gdx.input.isKeyPressed(Input.Keys.DPAD_UP)) {
						gameWorld.player.driveMode = 1;
					} else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_DOWN)) {
						gameWorld.player.driveMode = 2;
					} else
						// Simulate slowdown for no input
						gameWorld.player.driveMode = 0;
					// Just-pressed fires once per press; holding space does not repeat.
					if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
						gameWorld.fireMainWeapon();
					}

				} else if (controls.controlType == TouchControls.ControlType.TOUCHPAD) {

					// A 0.3 dead zone on each axis. Inside it the car coasts with the wheel
					// centered.
					if (Math.abs(controls.touchpad.getKnobPercentY()) > 0.3f || Math.abs(controls.touchpad.getKnobPercentX()) > 0.3f) {
						float steerTo;

						gameWorld.player.driveMode = 1;

						Vector2 touchpadPos = gameWorld.player.body.getLocalCenter().add(-controls.touchpad.getKnobPercentX(), -controls.touchpad.getKnobPercentY());

						// Target heading minus the current angle, advanced by one 1/60 s of
						// angular velocity so steering leads the rotation.
						steerTo = MathUtils.atan2(-touchpadPos.x, touchpadPos.y) - (gameWorld.player.body.getAngle() + gameWorld.player.body.getAngularVelocity() / 60);
						// Bring the result angle to the range [-PI, +PI]
						while (steerTo < -MathUtils.PI) {
							steerTo += MathUtils.PI2;
						}
						while (steerTo > MathUtils.PI) {
							steerTo -= MathUtils.PI2;
						}
						// A ±0.2 rad dead band. Outside it steerAngle scales with the error, up to
						// π·maxSteerAngle, with no clamp here.
						if (steerTo > 0.2) {
							gameWorld.player.steerAngle = steerTo * TouchControls.maxSteerAngle;
							gameWorld.player.steerDirection = 2;

						} else if (steerTo < -0.2) {
							gameWorld.player.steerAngle = steerTo * TouchControls.maxSteerAngle;
							gameWorld.player.steerDirection = 1;

						} else {
							gameWorld.player.steerAngle = 0;
							gameWorld.player.steerDirection = 0;
						}
					} else {
						gameWorld.player.steerAngle = 0;
						gameWorld.player.driveMode = 0;
						gameWorld.player.steerDirection = 0;
					}
				}
			}
		// Runs even after destruction so the body keeps being simulated.
		super.update(dt);
	}
}
