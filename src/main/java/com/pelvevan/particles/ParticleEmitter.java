package com.pelvevan.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * One sprite is moved, scaled, tinted and redrawn once per live particle.
 */
public class ParticleEmitter	extends Sprite {
	float growth;
	float delta;
	public int	maxParticles	=	500;
	protected	Vector2 scratch	=	new Vector2();
	public float maxLife	=	1.0f;
	float drag		=	1.0f;

	/**
	 * Unordered array: removeIndex moves the last element into the gap, which is why draw walks
	 * backwards.
	 */
	Array<Particle>	particles	=	new	Array<Particle>(false, maxParticles);
	private com.badlogic.gdx.utils.Pool<Particle> particlePool =
	new Pool<Particle>(maxParticles, maxParticles) {
		@Override
		protected final Particle newObject() {
			return new Particle();
		}
	};
	
	
	/** Removes all particles from this emitter and empties the pool.*/
	public final void clear() {
		this.particles.clear();
		this.particlePool.clear();
	}
	
	/** Creates a new particle with the specified physical parameters and image.
	 * @param position	position of the particle.
	 * @param velocity	velocity of the particle, per-second.
	 * @param timeToLive	time until the particle fades, seconds.
	 * @param scale	scale of the particle sprite.
	 * @param isDark should the particle be drawn with a black tint.
	*/
	public final void spawn(Vector2 position, Vector2 velocity, float timeToLive, float scale, boolean isDark) {
		// Below 25 fps, only explosion particles are spawned.
		if (particles.size > maxParticles ||
		    (Gdx.graphics.getFramesPerSecond() < 25 && ! (this instanceof ExplosionEmitter))) {
			return;
		}
		Particle particle = particlePool.obtain();
		particle.position.set(position);
		particle.velocity.set(velocity);
		particle.life	=	timeToLive;
		particle.scale	=	scale;
		particle.dark	=	isDark;
		particles.add(particle);
	}
	
	@Override
	public void draw(Batch batch) {
		// Delta is capped at 60 ms so a frame hitch doesn't throw particles far.
		delta	=	Math.min(0.060f,	Gdx.graphics.getDeltaTime());

		setOrigin(0, 0);

		for	(int	i = particles.size - 1; 	i >= 0;	i--) {
			Particle particle	=	particles.get(i);
			if	(particle.life >	0) {
				delta	=	Math.min(0.060f,	Gdx.graphics.getDeltaTime());
				/* Update the particle.*/
				if	(particle.life > 0) {
					particle.life	-=	delta;
					// Velocity is scaled by 10. For example, velocity 1 over a 0.016 s frame moves
					// 0.16 units.
					particle.position.add(particle.velocity.x * delta * 10, particle.velocity.y * delta * 10);
					// drag^delta keeps decay independent of frame rate: drag 0.1 leaves 10% of the
					// speed after one second.
					particle.velocity.scl((float)Math.pow(drag, delta));
					// Growth 1 adds 0.2 scale per second.
					particle.scale	+=	growth	*	delta / 5;
				}
			/* Draw the particle as a rectangle.*/
				float	x	=	(this.getWidth() / 2) * particle.scale;
				float	y	=	(this.getHeight() / 2)	*	particle.scale;
				if	(particle.dark) {
					this.setColor(0, 0, 0,
					Math.max(particle.life / maxLife, 0));
				}
				else	{
					this.setColor(1, 1, 1,
					Math.max(particle.life / maxLife, 0));
				}
				this.setScale(particle.scale);
				this.setPosition(particle.position.x - x, particle.position.y - y);
				super.draw(batch);
			}
			else	{
				// Expired particles are removed and returned to the pool on the draw after their
				// life reaches zero.
				particles.removeIndex(i);
				particlePool.free(particle);
			}
		}
	}
}
