/*
 * Reads a JSON level file and fills the shared GameWorld singleton with what it describes. The
 * "aiwp", "checkpoints" and "startpoints" arrays become point lists. The optional "zid" array
 * becomes static box bodies. Entries of "enemies", grouped by the types listed in "dict", become
 * static chain loops. "opponents" fills the three opponent slots. The constructor only stores the
 * path and loadLevel does all the work, so GameWorld's physicsWorld must exist before loadLevel is
 * called.
 */
package com.pelvevan.blastracing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.pelvevan.gungame.BodyData;

import java.util.ArrayList;

final class LevelLoader {
	/** Path of the level file.*/
	private String path;
	
	LevelLoader(String path) {
		this.path = path;
	}
	
	/**
	 * Makes two passes over root: the first counts the entries whose "type" matches so the array
	 * can be sized, and the second fills it in document order. For types A, B, A, the "A" loop
	 * gets two vertices, from the first and third entries.
	 */
	private static void createChainLoop(JsonValue root, String type) {
		/* Count the vertices of this type. */
		int num = 0;
		for(JsonValue an_object : root.iterator()) {
			num = type.equals(an_object.getString("type")) ? num + 1 : num;
		}
		
		Vector2[] vertices = new Vector2[num];
		int idx = 0;
		for(JsonValue an_object : root.iterator()) {
			if(type.equals(an_object.getString("type")))
				vertices[idx++] = new Vector2(an_object.getInt("x"), an_object.getInt("y"));
		}
		
		BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		Body body = GameWorld.getInstance().physicsWorld.createBody(bodyDef);
		  
		/* Create the shape. */
		ChainShape chainShape = new ChainShape();
		  
		chainShape.createLoop(vertices);
		body.createFixture(chainShape, 1.0f);
		
		// The fixture keeps its own copy of the shape, so the shape can be disposed once the
		// fixture exists.
		chainShape.dispose();
	}
	
	final void loadLevel() {
		String json = com.badlogic.gdx.Gdx.files.internal(path).readString();
		JsonReader jsonReader = new JsonReader();
		JsonValue root = jsonReader.parse(json);
		
		// Every array except "zid" is read without a null check, so a level file missing any of
		// them fails here with a NullPointerException.
		for(JsonValue an_object : root.get("aiwp").iterator()) {
			int[] obj = new int[2];
			obj[0] = an_object.getInt("x");
			obj[1] = an_object.getInt("y");
			
			GameWorld.getInstance().spawnPoints.add(obj);
		}
		
		for(JsonValue an_object : root.get("checkpoints").iterator()) {
			int[] obj = new int[2];
			obj[0] = an_object.getInt("x");
			obj[1] = an_object.getInt("y");
			
			GameWorld.getInstance().trackPoints.add(obj);
		}
		
		// The values are read through getInt, so fractional values in the file are cut to whole
		// numbers before they are widened into the float triple x, y, a.
		for(JsonValue an_object : root.get("startpoints").iterator()) {
			float[] obj = new float[3];
			obj[0] = an_object.getInt("x");
			obj[1] = an_object.getInt("y");
			obj[2] = an_object.getInt("a");
			
			GameWorld.getInstance().startPositions.add(obj);
		}
		
		JsonValue zid = root.get("zid");
		
		if(zid != null) {
			for(JsonValue an_object : zid.iterator()) {
				BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
				float	x	=	an_object.getInt("x");
				float	y	=	an_object.getInt("y");
				float	w	=	an_object.getInt("x2");
				float	h	=	an_object.getInt("y2");
			  
				/* Create the body definition. */
				BodyDef bodyDef = new BodyDef();
				bodyDef.type	=	bodyType;
				  
				/* Create and store the body. */
				Body body	=	GameWorld.getInstance().physicsWorld.createBody(bodyDef);
				  
				BodyData data = new BodyData((byte) 4);
				body.setUserData(data);
				  
				PolygonShape shape = new	PolygonShape();
				  
				// setAsBox takes half-extents, so x2 and y2 are half the box size, centred on the
				// body origin that setTransform then moves to x, y. With x2=10 and y2=5, the box
				// is 20 by 10.
				shape.setAsBox(w,	h);
				body.createFixture(shape,	1.f);
				  
				body.setTransform(x, y, 0);
				  
				shape.dispose();
			}
		}
		
		JsonValue dict = root.get("dict");
		ArrayList<String> types = new ArrayList<String>();
		
		for(JsonValue an_object : dict.iterator()) {
			types.add(an_object.getString("type"));
		}
		
		JsonValue elements = root.get("enemies");		
		
		// A type listed twice in "dict" builds its chain loop twice.
		for(String type : types) {
			createChainLoop(elements, type);
		}
		
		// The leading character of "type" picks the slot, and split(":") stores every part:
		// "2:abc" gives secondOpponent ["2","abc"]. A later entry with the same digit overwrites
		// an earlier one, and any other leading character is ignored.
		for(JsonValue an_object : root.get("opponents").iterator()) {
			String id = an_object.getString("type");
			
			if(id.startsWith("1"))
				GameWorld.getInstance().firstOpponent = id.split(":");
			else if(id.startsWith("2"))
				GameWorld.getInstance().secondOpponent = id.split(":");
			if(id.startsWith("3"))
				GameWorld.getInstance().thirdOpponent = id.split(":");
		}
	}
}
