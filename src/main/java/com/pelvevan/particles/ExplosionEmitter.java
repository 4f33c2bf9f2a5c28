/*
 * Draws stationary explosion sprites that last half a second and grow as they fade. A drag of 1
 * leaves velocity unchanged.
 */
package com.pelvevan.particles;

import com.badlogic.gdx.math.Vector2;

public final class ExplosionEmitter extends ParticleEmitter {
	public ExplosionEmitter() {
		maxLife	= 0.5f;
		drag	= 1.0f;
		growth	= 1f;

		set(com.pelvevan.gungame.GameAssets.getInstance().explosionSprite);
	}
	public final void emitBurst(Vector2 position, float scale) {
		Vector2	velocity	=	new Vector2(0, 0);
		super.spawn(position, velocity, maxLife, scale, false);
	}
}
