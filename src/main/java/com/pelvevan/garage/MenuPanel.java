/*
 * Base for the menu panels: a group holding one table sized to the full screen and styled with the
 * owner's skin. slideOut moves the panel up to screen height over duration seconds and stops
 * catching the back key, and MenuScreen waits that same duration before it swaps in the next
 * panel.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class MenuPanel extends Group {
	protected final MenuScreen owner;
	protected final Table table = new Table();
	public float duration;
	public static float padding;


	public MenuPanel(MenuScreen owner) {
		super();
		this.owner = owner;
		// Slide-out time in seconds, which is 1.333 unless the owner changes aspectRatio.
		duration =  owner.aspectRatio;
		// Rounded 2% of the larger side, for example 1920 gives 38; because the field is static,
		// the last panel built sets it for all panels.
		padding = Math.round(Math.max(owner.height, owner.width)*0.02f);
		table.setSkin(owner.skin);
		table.setSize(owner.width, owner.height);
		addActor(table);
	}

	public static void onHidden () {}
	
	public abstract void onBack();

	protected final void slideOut () {
		MoveToAction slide = Actions.moveTo(0, owner.height, duration);
		slide.setInterpolation(Interpolation.exp10);
		addAction(slide);
		Gdx.input.setCatchBackKey(false);
		
	}


}
