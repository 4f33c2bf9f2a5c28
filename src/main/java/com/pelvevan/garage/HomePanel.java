/*
 * Builds the home menu: a logo beside a column of three rows, each pairing a text button with an
 * icon button that open the same screen (level select, garage or settings) through
 * MenuScreen.transitionTo. The whole table is then scaled to fill the screen height. Back presses
 * are counted across calls, and every second one opens a yes/no dialog whose yes answer disposes
 * the owning MenuScreen and exits the app.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pelvevan.gungame.FeatureFlags;

public final class HomePanel extends MenuPanel {
	
	float aspect;
	/**
	 * Back presses since the last dialog was shown; it has to reach 2 before the dialog appears.
	 */
	private int backCount = 0;

	public HomePanel(final MenuScreen screen) {
		super(screen);
		backCount = 0;
		// Turns off the spinning car model while this panel is up, because MenuScreen.render draws
		// the 3D scene only while show3d is set.
		screen.show3d = false;
		// Both sizes are floats, so the ratio keeps its fraction, for example 1280 / 720 = 1.78.
		aspect = screen.width/screen.height;
		final Button settingsButton, playButton, garageButton;
		final Image logo;
		settingsButton = new Button(screen.skin.getDrawable("settings"));
		garageButton = new Button(screen.skin.getDrawable("garage"));
		playButton = new Button(screen.skin.getDrawable("play"));
		logo = new Image(screen.skin.getDrawable("logo"));
		
		garageButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new GarageScreen(screen));
			}
		});

		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new LevelSelectScreen(screen));
			}
		});
		
		settingsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new SettingsScreen(screen));
			}
		});

		final Table leftTable = new Table();
		TextButton play = new TextButton("Play", screen.skin);
		play.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new LevelSelectScreen(screen));
			}
		});
		leftTable.add(play).padBottom(10);
		// Icon buttons are square, a tenth of the screen height on each side, for example 72 by 72
		// px on a 720 px tall screen.
		leftTable.add(playButton).width(screen.height * 1 / 10).height(screen.height * 1 / 10).padBottom(15);
		leftTable.row();

		TextButton garage = new TextButton("Garage", screen.skin);
		garage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new GarageScreen(screen));
			}
		});
		leftTable.add(garage).padBottom(10);
		leftTable.add(garageButton).width(screen.height * 1 / 10).height(screen.height * 1 / 10).padBottom(15);
		leftTable.row();

		TextButton settings = new TextButton("Settings", screen.skin);
		settings.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen.transitionTo(new SettingsScreen(screen));
			}
		});
		leftTable.add(settings);
		leftTable.add(settingsButton).width(screen.height * 1 / 10).height(screen.height * 1 / 10).padBottom(15);
		leftTable.row();
		
		// Pushes the logo row down by a tenth of the screen height.
		table.row().padTop(screen.height/10);
		// The logo is a quarter of the screen height wide and 0.15 of it tall, so 180 by 108 px at
		// 720.
		float logoWidth = screen.height/3f * 0.75f;
		float logoHeight = screen.height/5f * 0.75f;
		table.add(logo).bottom().width(logoWidth).height(logoHeight).padRight(10).padBottom(15);
		table.add(leftTable).right();
		table.setTransform(true);
		// The scale makes the table's preferred height equal the screen height, for example 720 /
		// 480 gives 1.5. Scale only applies because transform is on, and the centred origin keeps
		// the grown table centred on the screen.
		table.setScale(screen.height / table.getPrefHeight());
		table.setOrigin(screen.width / 2, screen.height / 2);

		if (FeatureFlags.debug) {
			Label versionLabel = new Label("debug_v0.1", screen.skin);
	    	// The label goes on the stage itself rather than into this panel, so it stays put when
	    	// the panel slides away.
	    	screen.stage.addActor(versionLabel);
		}
	}

	@Override
	public void onBack () {
		// The first back press does nothing and the second opens the exit dialog, which restarts
		// the count; Back or Escape on the dialog answers no.
		backCount += 1;
		if (backCount > 1 ) {
			backCount = 0;
			Label lbl = new Label("  Do you want to exit?  ",owner.skin,"blue");
			Dialog dialog = new Dialog("   ", owner.skin, "dialog") {
	    	    @Override
	    	    protected void result (Object object) {
	    	    	// The object is the Boolean given to button or key below, and it is true only
	    	    	// for yes and Enter.
	    	    	if((Boolean)object){
		    	        owner.dispose();
		    	        Gdx.app.exit();
	    	    	}	
	    	    }
	    	};
	    	dialog.text(lbl);
	    	dialog.button("  yes  ", true); //sends "true" as the result
	    	dialog.button("  no  ", false);  //sends "false" as the result
	    	dialog.key(Keys.ENTER, true); //without this, hitting "enter" wouldn't be the same as if you had clicked on "yes"
	    	dialog.key(Keys.ESCAPE, false); //without this, hitting "esc" wouldn't be the same as if you had clicked on "no"
	    	dialog.key(Keys.BACK, false);
	    	dialog.show(owner.stage);
		}
	}
}
