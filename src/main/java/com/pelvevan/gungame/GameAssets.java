/*
 * Holds shared textures, sprites, an atlas, a pixmap, a car stats map and gun model paths in one
 * lazily created instance. Only the path strings are set here; every other field starts null and
 * nothing in this class loads it.
 */
package com.pelvevan.gungame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashMap;

public final class GameAssets {
	public static GameAssets	instance;

	public Texture 			backgroundTexture;
	public Texture			overlayTexture;
	public TextureAtlas		atlas;
	public Pixmap			pixmap;

	public Sprite			bubbleSprite;
	public Sprite 			missileSprite;

	public Sprite			explosionSprite;
	public Sprite			bulletSprite;

	public Sprite			shotBulletSprite;
	public Sprite			nitroSprite;

	/**
	 * String-to-string map that stays null until some code assigns it.
	 */
	public HashMap<String, String> carStats;

	public final String machineGunModelPath = "data/g3db/guns/machine-gunGame.g3db";
	public final String rocketGunModelPath = "data/g3db/guns/rocket-gunGame.g3db";
	public final String shotGunModelPath = "data/g3db/guns/shot-gunGame.g3db";

	/**
	 * Matches the suffix of the three model paths above.
	 */
	public final String	fileExtension = ".g3db";

	public AssetManager assetManager;

	public GameAssets () {;}

	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static GameAssets getInstance () {
		if (instance == null) {
			instance = new GameAssets ();
		}
		return instance;
	}
}
