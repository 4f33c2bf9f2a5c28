package com.pelvevan.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Pool;
import com.pelvevan.gungame.BodyData;

public final class Bullet extends Sprite implements Pool.Poolable {
	public boolean active = false;
	public BodyData data = new BodyData((byte) 2);
	public Vector2 origin;
	public Body body;
	public int kind; // WeaponType of the gun that fired it

	// How many points we subtract from the hit car's health
	public int damage;

	/**
	 * Subtracting PI/2 makes angle 0 point along negative Y, so angle 0 gives (0, -1). The result
	 * is written into outDirection, normalized and returned.
	 */
	public static Vector2 directionFromAngle(Vector2 outDirection, float angle) {
		outDirection.set(MathUtils.cos(angle-MathUtils.HALF_PI), MathUtils.sin(angle-MathUtils.HALF_PI));
		return outDirection.nor();
	}

	@Override
	public final void reset() {
		active = false;
		data.collided = false;
	}
}
