/*
 * Shows the outcome of the last race as stored in the results preferences: position, damage,
 * reward, net earnings and total money. Any missing key falls back to the default given in its
 * getter. The Garage, Repeat Level and Levels buttons move on from here: Repeat restarts the
 * stored level with its stored model, original reward and next path. Back returns to level
 * selection.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * @name ResultsScreen
 * Implements Results Screen where player
 * can see race position and money earned
 * for the race.
 */

public final class ResultsScreen extends MenuPanel {
	public ResultsScreen(final MenuScreen screen) {
		super(screen);
		Preferences results = Gdx.app.getPreferences("results"); //results info preferences

		final int money = results.getInteger("money", 0);
		int position = results.getInteger("pos", 0);
		int damage = results.getInteger("damage", 0);
		// orReward is the amount passed back to startLevel on Repeat, while reward is what this
		// race paid.
		final int orReward = results.getInteger("orReward", 400);
		int reward = results.getInteger("reward", 0);
		
		final String level = results.getString("level", "data/level/puscava3.json");
		final String file3d = results.getString("file3d", "data/g3db/levels/level3-puscava2");
		final String next = results.getString("next", "data/level/puscava2.json");
		
		table.setSkin(screen.skin);
		
		Table resultsTable = new Table();
		resultsTable.setSkin(screen.skin);
		resultsTable.defaults().pad(10f);
		resultsTable.background(screen.skin.getDrawable("default-window"));
		resultsTable.add("Results");
		resultsTable.row();
		resultsTable.add("Position:");
		resultsTable.add(String.valueOf(position));
		resultsTable.row();
		resultsTable.add("Damage:");
		resultsTable.add(damage + "$");
		resultsTable.row();
		resultsTable.add("Reward for: " + position);
		resultsTable.add(reward + "$");
		resultsTable.row();
		resultsTable.add("Reward / Damage");
		// This shows net earnings: reward 800 and damage 150 show 650$, and the result can be
		// negative.
		resultsTable.add((reward - damage) + "$");
		resultsTable.row();
		resultsTable.add("Total money:");
		resultsTable.add(money + "$");
		resultsTable.row();

		Button levelSelect = new TextButton("Levels",
				screen.skin, "yellow");
		levelSelect.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				screen.transitionTo(new LevelSelectScreen(screen));
			}
		});
		
		Button garage = new TextButton("Garage",
				screen.skin, "yellow");
		garage.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				screen.transitionTo(new GarageScreen(screen));
			}
		});

		TextButton repeat = new TextButton("Repeat\n Level", screen.skin);
		repeat.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				screen.startLevel(level, file3d, orReward, next);
			}
		});
		
		table.add(resultsTable).pad(10).colspan(3);
		table.row();
		table.add(garage).width(screen.height*1/5f).height(screen.height*1/5f).top().right().pad(10);
		table.add(repeat).width(screen.height*1/5f)
		.height(screen.height*1/5f).top().center().pad(10);
		table.add(levelSelect).width(screen.height*1/5f).height(screen.height*1/5f).top().left().pad(10);
		
		// The table is scaled so its preferred height fills four fifths of the screen, about the
		// screen center. For example, a 720 px screen and a 640 px preferred height give 576/640 =
		// 0.9. Transform must be on for the scale to be drawn.
		table.setTransform(true);
		table.setScale((screen.height - screen.height*1/5f)/table.getPrefHeight());
		table.setOrigin(screen.width/2f, screen.height/2f);
		
	}
	
	@Override
	public void onBack() {
		// Each back press builds a new level-select panel, which reads the results preferences
		// again.
		owner.transitionTo(new LevelSelectScreen(owner));
	}
}
