package com.pelvevan.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.gungame.BodyData;
import com.pelvevan.gungame.GameAssets;

/**
 * A sensor box that boosts the car that overlaps it, then is removed by GameWorld.update.
 */
public final class Pickup extends Sprite {
	public BodyData data;
	public boolean alive;
	public Body body;
	int kind;

	public Pickup(int kind, int[] spawnPos) {
		this.kind = kind;
		this.alive = true;
		// Only TYPE_BOX assigns a sprite; other kinds keep the default Sprite state.
		if (kind == PickupKind.TYPE_BOX) {
			set(GameAssets.getInstance().nitroSprite);
		}
		// Create a body in the world using our definition
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		body = GameWorld.getInstance().physicsWorld.createBody(bodyDef);
		PolygonShape shapeDef = new PolygonShape();
		shapeDef.setAsBox(2, 2);
		// Integer spawn coordinates, zero rotation.
		body.setTransform(spawnPos[0] ,spawnPos[1], 0);
		// Create a fixture from our polygon shape and add it to our body
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shapeDef;
		fixtureDef.density = 0;
		fixtureDef.restitution = 0;
		// Zero density and a sensor: overlaps are reported, but nothing is pushed.
		fixtureDef.isSensor = true; // Detect overlap only
		body.createFixture(fixtureDef);
		// Clean up after ourselves
		shapeDef.dispose();

		// User data for collision
		data = new BodyData((byte) 2);
		// Once collided is set, GameWorld.update boosts cars.get(data.team), so team must by then
		// hold the collecting car's index.
		data.team = 100;
		body.setUserData(data);

		this.setPosition(body.getPosition().x, body.getPosition().y);
	}
}
