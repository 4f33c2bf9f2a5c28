/*
 * Emits particles along a jittered direction: small white sparks, or larger dark smoke with a 0.3
 * s life. A drag of 0.1 slows them quickly.
 */
package com.pelvevan.particles;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class SparkEmitter extends ParticleEmitter {
	public SparkEmitter() {
		maxLife = 0.4f;
		drag	 = 0.1f;

		set(com.pelvevan.gungame.GameAssets.getInstance().bubbleSprite);
	}
	public final void emitSpark(Vector2 position, Vector2 direction) {
		// Changes the caller's direction in place. The x jitter is -5..5 and the y jitter 0..10,
		// and the result is normalized.
		direction.add(scratch.set(MathUtils.random(10) -5, MathUtils.random(10))).nor();
		spawn(position, direction, maxLife, 0.10f, false);
	}
	public final void emitSmoke(Vector2 position, Vector2 direction) {
		direction.add(scratch.set(MathUtils.random(10), MathUtils.random(10))).nor();
		spawn(position, direction, 0.30f, 0.17f, true);
	}
}
