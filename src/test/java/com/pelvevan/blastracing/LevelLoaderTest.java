/*
 * Loads desert1.json into a GameWorld that has no race screen, with only the physics world, the
 * three point lists and two sprites set up by hand first. Checks the counts and first entries of
 * the spawn points, track points and start positions, the single body whose data has type 4, the
 * two chain walls with 33 vertices each, and entries of the three opponent descriptor arrays.
 */
package com.pelvevan.blastracing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.pelvevan.Harness;
import com.pelvevan.gungame.BodyData;
import com.pelvevan.gungame.GameAssets;

import org.junit.Test;

import java.util.ArrayList;

public class LevelLoaderTest {
	@Test
	public void loadsPointsStartsWallsAndOpponents() throws Exception {
		Harness.start();
		// Box2D's native code must be loaded before a World can be made.
		Box2D.init();
		GameAssets.getInstance().bubbleSprite = new Sprite();
		GameAssets.getInstance().explosionSprite = new Sprite();
		GameWorld world = GameWorld.getInstance();
		// Zero gravity, since the track is seen from above; the second argument lets resting
		// bodies sleep.
		world.physicsWorld = new World(new Vector2(0, 0), true);
		world.spawnPoints = new ArrayList<int[]>();
		world.trackPoints = new ArrayList<int[]>();
		world.startPositions = new ArrayList<float[]>();

		new LevelLoader("data/level/desert1.json").loadLevel();

		assertEquals(17, world.spawnPoints.size());
		assertArrayEquals(new int[] {22, -40}, world.spawnPoints.get(0));
		assertEquals(16, world.trackPoints.size());
		assertArrayEquals(new int[] {0, -40}, world.trackPoints.get(0));
		assertEquals(4, world.startPositions.size());
		// A start position holds three floats; the first is 6, -46, 22.
		assertArrayEquals(new float[] {6, -46, 22}, world.startPositions.get(0), 0);

		Array<Body> bodies = new Array<Body>();
		world.physicsWorld.getBodies(bodies);
		int boxes = 0, chains = 0;
		for (Body body : bodies) {
			// Bodies without user data are skipped for the type check but still counted if their
			// first fixture is a chain.
			if (body.getUserData() != null && ((BodyData) body.getUserData()).type == 4) boxes++;
			if (body.getFixtureList().first().getShape() instanceof ChainShape) {
				chains++;
				assertEquals(33, ((ChainShape) body.getFixtureList().first().getShape()).getVertexCount());
			}
		}
		assertEquals(1, boxes);
		assertEquals(2, chains);

		// The opponent descriptors are string arrays read by index.
		assertEquals("data/cars/beetle-Game.g3db", world.firstOpponent[1]);
		assertEquals("2", world.secondOpponent[0]);
		assertEquals("camero-skin.png", world.secondOpponent[2]);
		assertEquals("data/g3db/guns/shot-gunGame", world.thirdOpponent[7]);
		// The physics world holds native memory, so it is disposed at the end.
		world.physicsWorld.dispose();
	}
}
