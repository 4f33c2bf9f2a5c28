/*
 * Holds per-particle state that ParticleEmitter pools, advances while drawing and recycles once
 * life runs out.
 */
package com.pelvevan.particles;

import com.badlogic.gdx.math.Vector2;

public final class Particle {
	Vector2 position	=	new Vector2();
	Vector2 velocity	=	new Vector2();
	float	life;
	boolean dark;
	float	scale;
}
