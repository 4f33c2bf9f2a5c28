/*
 * Builds the race-selection panel: a horizontally scrolling strip with one button per track, an
 * info box with a Start button, a track picture, and pulsing Menu and Garage buttons. Each track
 * is a string array in levels, and whether it is locked comes from the results preferences.
 * Choosing a row calls showLevelInfo, which fills the info box. It also copies that row's paths
 * and reward into the fields that Start later passes to screen.startLevel. The atlas holding the
 * track pictures is disposed when the panel loses its parent.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

/**
 * @name LevelSelectScreen 
 * Implements Level Select Screen where player can select
 * the level to race.
 */

public final class LevelSelectScreen extends MenuPanel {
	private Image trackImage;

	/**
	 * These fields hold the current choice: showLevelInfo overwrites them and Start passes them to
	 * startLevel. modelPath starts without the .g3db suffix that showLevelInfo adds.
	 */
	private String levelPath = "data/level/desert1.json";
	private String modelPath = "data/g3db/levels/desert1";
	private int baseReward = 400;
	private int selectedIndex = 0;

	private Table levelTable = new Table();
	private TextureAtlas trackAtlas;
	private Skin skin;
	private ScrollPane levelScroll;
	private Table infoTable;
	private TextButton startButton;
	private ButtonGroup<Button> levelButtons;
	private Array<String[]> levels;

	public LevelSelectScreen(final MenuScreen screen) {
		super(screen);
		levelTable.setSkin(screen.skin);
		levelTable.defaults().pad(5f);

		// Track pictures are looked up in this atlas through skin, by each row's region name such
		// as one or four.
		trackAtlas = new TextureAtlas("data/tracks.pack");
		skin = new Skin();
		skin.addRegions(trackAtlas);

		levelScroll = new ScrollPane(levelTable, screen.skin);
		// The strip scrolls only horizontally and is a fifth of the screen high; that height also
		// sizes the lock icons and row buttons below.
		levelScroll.setScrollingDisabled(false, true);
		levelScroll.setWidth(screen.width);
		levelScroll.setHeight(screen.height / 5f);

		infoTable = new Table();
		startButton = new TextButton("Start race", screen.skin);
		infoTable.setSkin(screen.skin);
		infoTable.defaults().pad(5f);

		// Each touch on the strip is stopped from bubbling to the actors that contain it, and
		// returning true keeps the touch with this listener.
		levelScroll.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				event.stop();
				return true;
			}
		});

		levelButtons = new ButtonGroup<Button>();
		Preferences results = Gdx.app.getPreferences("results"); //results info preferences
		
		// Each row is {title, level JSON path, model path without extension, reward as a decimal
		// string, atlas region of the track picture, reverse flag "true" or "false"}.
		// showLevelInfo parses the reward with Integer.parseInt, so it must stay numeric, and row
		// order sets both the strip order and the meaning of selectedIndex.
		levels = new Array<String[]>();
		levels.add(new String[] { "Desert I", levelPath, modelPath,
				"" + baseReward, "one", "false" });
		levels.add(new String[] { "Desert I", "data/level/desert1r.json", modelPath,
				"" + baseReward, "one", "true" });
		levels.add(new String[] { "Desert II", "data/level/desert2.json", "data/g3db/levels/desert2",
				"800", "two", "false" });
		levels.add(new String[] { "Desert II", "data/level/desert2r.json", "data/g3db/levels/desert2",
				"800", "two", "true" });
		levels.add(new String[] { "Desert III", "data/level/desert3.json", "data/g3db/levels/desert3",
				"1200", "three", "false" });
		levels.add(new String[] { "Desert III", "data/level/desert3r.json", "data/g3db/levels/desert3", 
				"1200", "three", "true" });
		levels.add(new String[] { "Desert IV", "data/level/desert4.json", "data/g3db/levels/desert4",
				"1400", "four", "false" });
		levels.add(new String[] { "Head 2 head", "data/level/desert5.json", "data/g3db/levels/desert4",
				"1600", "four", "false" });

		// Rows are numbered from 1, so index-2 below is the previous row's button in levelButtons.
		int index = 1;
		for (String[] level : levels) {
			final String  levelState;
			// A row whose path equals levelPath defaults to unlocked and every other row to
			// locked; a value stored under the level's path in the results preferences overrides
			// the default.
			if (level[1].equals(levelPath)) 
				levelState = results.getString(level[1], "unlocked");
			else levelState = results.getString(level[1], "locked");
			final boolean rev = level[5].equals("true");
			// These finals shadow the modelPath field and are captured by the row's listener, so
			// each button reports its own row.
			final String title = level[0], path = level[1], modelPath = level[2], reward = level[3], region = level[4];
			final int rowIndex = index;
			final Button levelBtn = (new Button(owner.skin
					.getDrawable("default-window"), owner.skin
					.getDrawable("default-window"), owner.skin
					.getDrawable("default-scroll")));
			TextButton levelLabel = new TextButton(title, owner.skin, "redBtn");
			Table tempTable = new Table();
			// The lock icon is half the strip height on each side (2.5/5), e.g. 72 px when the
			// strip is 144 px.
			if (levelState.equals("locked")) {
				tempTable.add(
						new Image(owner.skin.getDrawable("lock"))).width(
						levelScroll.getHeight() * 2.5f / 5f).height(
						levelScroll.getHeight() * 2.5f / 5f);
			} else {
				// For an unlocked row the previous row's button is unchecked and this one checked,
				// so the last unlocked row in build order ends up selected.
				if (levelButtons.getButtons().size>0)
				{
					Button oldChecked = levelButtons.getButtons().get(index-2);
					if (oldChecked!= null) 
						oldChecked.setChecked(false);
				}
				levelBtn.setChecked(true);
			}
			if (rev)
				tempTable.add(new Label("R", owner.skin, "title")).expandX();
			tempTable.row();
			tempTable.add(levelLabel).expandX();
			levelBtn.add(tempTable);

			levelTable.add(levelBtn)
					.width(owner.height / 3f)
					.height(levelScroll.getHeight() - 5f);

			levelBtn.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					showLevelInfo(title, path, modelPath, reward, region,
							levelState, rowIndex, rev);
				}
			});
			levelButtons.add(levelBtn);
			index++;
		}
		// With both counts at 1 the group behaves like radio buttons: at most one row is checked,
		// and the checked one can't be cleared by tapping it again.
		levelButtons.setMaxCheckCount(1);
		levelButtons.setMinCheckCount(1);
		final Button checked = levelButtons.getChecked();
		
		// Layout must run first so the checked button has its position; the strip is then scrolled
		// to bring it into view, so checked must not be null here.
		levelScroll.layout();
		levelScroll.scrollTo(checked.getX(), 0, checked.getWidth(), 0);

		startButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				screen.playSound("reving");
				// This runs after the press animation (0.1 s down to 90%, 0.1 s back, 1.8 s hold),
				// so the race starts about 2 s after the tap.
				RunnableAction action = new RunnableAction();
				action.setRunnable(new Runnable() {
					@Override
					public void run() {
						// selectedIndex is 1-based, so levels.get(selectedIndex) is the row after
						// the chosen one, passed as the fourth startLevel argument. For the last
						// of the eight rows it is 8, past the end, so it is stepped back to 7,
						// which is that row itself.
						if (selectedIndex >= levelButtons.getButtons().size)
							selectedIndex = selectedIndex - 1;
						screen.startLevel(levelPath, modelPath, baseReward,
								levels.get(selectedIndex)[1]);
					}
				});
				startButton.setTransform(true);
				startButton.addAction(Actions.sequence(Actions.scaleTo(0.9f,
						0.9f, .1f, Interpolation.sine), Actions.scaleTo(1f, 1f,
						.1f, Interpolation.sine), Actions.delay(1.8f), action));

			}
		});

		Button menuButton = new TextButton("Menu",
				screen.skin, "yellow");
		menuButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				screen.showHome();
			}
		});
		
		Button garage = new TextButton("Garage", screen.skin, "yellow");
		
		garage.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				screen.transitionTo(new GarageScreen(screen)); 
		}
			});
		
		Table footer = new Table();
		footer.add(infoTable).width(screen.height * 2f / 5f)
				.height(screen.height * 3f / 5f).pad(10);
		footer.add(trackImage).width(screen.height * 3f / 5f)
				.height(screen.height * 3f / 8.3f).pad(10);
		footer.background(screen.skin.getDrawable("default-window"));
		
		// The top row holds Menu, the footer and Garage; the next row holds the level strip
		// spanning all three columns.
		table.row().padTop(screen.height*0.5f/5f);
		table.add(menuButton).width(screen.height*1/5f).height(screen.height*1/5f).left().top();
		table.add(footer).expandX().bottom()
				.maxWidth(screen.width * 3.5f / 5f)
				.maxHeight(screen.width * 3f / 5f);
		table.add(garage).width(screen.height*1/5f).height(screen.height*1/5f).top().right();
		table.row().colspan(3);
		table.add(levelScroll).width(screen.width)
				.minHeight(screen.height * 1f / 5f).padTop(screen.height*0.5f/5f);
		
		garage.setTransform(true);
		garage.setOrigin(garage.getX()+garage.getWidth()/2f, 
				garage.getY()+garage.getHeight()/2f);
		// The pulse never ends: 1.8 s down to 90%, 1.7 s back and a 0.1 s pause make a 3.6 s
		// cycle. The Menu button below uses 1.6 s and 1.9 s for the same cycle length.
		garage.addAction(Actions.forever(
				Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1.8f, Interpolation.sine), 
				Actions.scaleTo(1f, 1f, 1.7f, Interpolation.sine), Actions.delay(0.1f))));
		
		menuButton.setTransform(true);
		menuButton.setOrigin(menuButton.getX()+menuButton.getWidth()/2f, 
				menuButton.getY()+menuButton.getHeight()/2f);
		menuButton.addAction(Actions.forever(
				Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1.6f, Interpolation.sine), 
				Actions.scaleTo(1f, 1f, 1.9f, Interpolation.sine), Actions.delay(0.1f))));

	}

	final void showLevelInfo(String title, final String levelPath,
			String modelPath, String reward, String region, String state,
			final int index, boolean reverse) {
		// The info box is rebuilt from scratch on each call, so rows from an earlier choice don't
		// pile up.
		infoTable.clear();
		infoTable.add(new Label(title, owner.skin, "title"));
		if (reverse) {
			infoTable.row();
			infoTable.add(new Label("Reverse", owner.skin, "title"));
		}
		infoTable.row();
		infoTable.add("Laps: 4");
		infoTable.row();
		infoTable.add("Rewards total:");
		infoTable.row();
		infoTable.add(reward + "$");
		this.levelPath = levelPath;
		// Row model paths carry no extension, so the .g3db suffix is added here.
		this.modelPath = modelPath + ".g3db";
		baseReward = Integer.parseInt(reward);
		infoTable.row();
		// The Start button is shown, and selectedIndex moved, only when the track is not locked.
		if (!state.equals("locked")) {
			infoTable.add(startButton).height(owner.height / 8f);
			selectedIndex = index;
		}
		// The picture is made on first use with region one and then switched to the row's region.
		if (trackImage == null)
			trackImage = new Image(skin.getDrawable("one"));
		if (region != null)
			trackImage.setDrawable(skin.getDrawable(region));
	}

	/** Once the panel has slid out, or its stage is cleared, the track pictures are released. */
	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		if (parent == null) trackAtlas.dispose();
	}

	@Override
	public void onBack() {
		owner.showHome();
		skin.dispose();
	}
}
