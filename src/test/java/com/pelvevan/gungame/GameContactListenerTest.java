/*
 * These tests put overlapping sensor boxes into a real Box2D world that uses GameContactListener,
 * step it once, and read the BodyData flags the listener set. The body helper attaches each
 * BodyData as user data. Each pair sits 20 units from the next, so only the intended pairs touch.
 * Each test makes the same kind of pair in both creation orders, so the listener is tested with
 * either body as the first fixture.
 */
package com.pelvevan.gungame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameContactListenerTest {
	private World world;

	@Before
	public void setUp() {
		// Box2D's native library has to be loaded before a World can be created.
		Box2D.init();
		world = new World(new Vector2(0, 0), true);
		world.setContactListener(new GameContactListener());
	}

	@After
	public void tearDown() {
		world.dispose();
	}

	private void body(BodyData data, float x) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x, 0);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(1, 1);
		// Two 2-unit boxes whose centres are 0.5 apart overlap. As sensors, they report contact
		// without pushing each other apart.
		body.createFixture(shape, 1).setSensor(true);
		shape.dispose();
		body.setUserData(data);
	}

	@Test
	public void carHitByBulletOfAnotherTeamTakesOverTheBullet() {
		BodyData car = new BodyData((byte) 2, (byte) 0);
		BodyData bullet = new BodyData((byte) 2);
		bullet.team = 0;
		body(bullet, 0);
		body(car, 0.5f);
		// The same pair made in the other order, so each fixture order meets the rule.
		BodyData car2 = new BodyData((byte) 1, (byte) 0);
		BodyData bullet2 = new BodyData((byte) 2);
		body(car2, 20);
		body(bullet2, 20.5f);
		world.step(1 / 60f, 8, 8);
		assertTrue(bullet.collided);
		// The bullet takes on 2, the first byte the car was built with. The car's own collided
		// flag stays false.
		assertEquals(2, bullet.team);
		assertFalse(car.collided);
		assertTrue(bullet2.collided);
		assertEquals(1, bullet2.team);
	}

	@Test
	public void wallResetsBulletTeamAndSameTeamIsIgnored() {
		// A BodyData built with 4 is used as a wall. Any bullet touching it is marked collided and
		// its team becomes -1, whichever body came first.
		BodyData wall = new BodyData((byte) 4);
		BodyData bullet = new BodyData((byte) 2);
		bullet.team = 1;
		BodyData ownCar = new BodyData((byte) 3, (byte) 0);
		BodyData ownBullet = new BodyData((byte) 2);
		ownBullet.team = 3;
		body(wall, 0);
		body(bullet, 0.5f);
		body(ownCar, 20);
		body(ownBullet, 20.5f);
		BodyData ownBullet2 = new BodyData((byte) 2);
		ownBullet2.team = 3;
		body(ownBullet2, 40);
		// The same ownCar data goes on a second body, so it meets a team-3 bullet in both orders.
		// In both cases the contact is ignored.
		body(ownCar, 40.5f);
		BodyData bullet2 = new BodyData((byte) 2);
		body(bullet2, 60);
		body(wall, 60.5f);
		world.step(1 / 60f, 8, 8);
		assertTrue(bullet.collided);
		assertEquals(-1, bullet.team);
		assertTrue(bullet2.collided);
		assertEquals(-1, bullet2.team);
		assertFalse(ownBullet.collided);
		assertEquals(3, ownBullet.team);
		assertFalse(ownBullet2.collided);
	}
}
