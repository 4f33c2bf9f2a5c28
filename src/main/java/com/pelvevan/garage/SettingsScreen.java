/*
 * Edits and stores the player's settings: control type, side, size and opacity, language, and
 * music and sound volume, all kept in the settings preferences. The widgets start from the stored
 * values, and the cycling buttons change only the string fields. saveSettings, reached from Menu
 * or back, writes every value and flushes before going home. Moving the music slider changes
 * playback at once. The same table switches between a settings view and a credits view, and each
 * is built by its own method after the table is cleared.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class SettingsScreen extends MenuPanel {
	private ScrollPane settingsScroll;

	private Table creditsTable;
	/**
	 * Field initializers run in textual order after the super call, so preferences must stay
	 * declared above the four string fields that read from it.
	 */
	private Preferences preferences = Gdx.app.getPreferences("settings");

	private String controlSide = preferences.getString("controlSide", "right");
	private String controlType = preferences.getString("controlType", "OSCRBUTTONS");
	private String controlsSize = preferences.getString("controlsSize", "Small");
	private String language = preferences.getString("language","English");

	/**
	 * The volume sliders run from 0 to 10 in steps of 1, and opacity from 0.1 to 1 in steps of
	 * 0.1.
	 */
	private final Slider musicSlider, sfxSlider, opacitySlider;
	private TextButton menuButton, closeButton;
	final TextButton controlTypeButton;
	final CheckBox controlSideBox;
	final TextButton controlSizeButton;
	final TextButton languageButton;
	private Table settingsTable;

	public SettingsScreen(final MenuScreen screen) {
		super(screen);
		int volumeM = preferences.getInteger("volumeM", 8);
		int volumeSfx = preferences.getInteger("volumeSfx", 10);
		float opacity = preferences.getFloat("opacity", 1f);

		musicSlider = new Slider(0f, 10f, 1f, false, screen.skin);
		sfxSlider = new Slider(0f, 10f, 1f, false, screen.skin);
		opacitySlider = new Slider(0.1f, 1f, 0.1f, false, screen.skin);
		musicSlider.setValue(volumeM);
		sfxSlider.setValue(volumeSfx);
		opacitySlider.setValue(opacity);

		menuButton = new TextButton("Menu", screen.skin, "yellow");
		menuButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				saveSettings();
			}
		});

		controlTypeButton = new TextButton(controlType, screen.skin);
		controlTypeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Each tap cycles TOUCHPAD, OSCRBUTTONS, KEYBOARD; any other stored value moves to
				// TOUCHPAD.
				if (controlType.equals("TOUCHPAD"))
					controlType = "OSCRBUTTONS";
				else if (controlType.equals("OSCRBUTTONS"))
					controlType = "KEYBOARD";
				else
					controlType = "TOUCHPAD";
				controlTypeButton.setText(controlType);
			}
		});

		controlSideBox = new CheckBox("", screen.skin, "default");
		// A checked box means the controls go on the left; any stored value other than left leaves
		// it unchecked.
		if (controlSide.equals("left"))
			controlSideBox.setChecked(true);
		else
			controlSideBox.setChecked(false);

		controlSizeButton = new TextButton(controlsSize, screen.skin);
		controlSizeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Each tap cycles Small, Medium, Big; an unknown value moves to Big.
				if (controlsSize.equals("Big"))
					controlsSize = "Small";
				else if (controlsSize.equals("Small"))
					controlsSize = "Medium";
				else
					controlsSize = "Big";
				controlSizeButton.setText(controlsSize);
			}
		});
		
		languageButton = new TextButton(language, screen.skin);
		languageButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Each tap steps through five language names in a fixed order; any name not
				// matched by the first four tests, including the last one, wraps to English.
				if (language.equals("English"))
					language = "Deutsch";
				else if (language.equals("Deutsch"))
					language = "Espa\ufffdol";
				else if (language.equals("Espa\ufffdol"))
					language = "Fran\ufffdais";
				else if (language.equals("Fran\ufffdais"))
					language = "Italiano";
				else
					language = "English";
				languageButton.setText(language);
			}
		});

		TextButton credits = new TextButton(" Credits ", screen.skin);
		
		// The table is built once and reused, and showSettings wraps it in a new scroll pane each
		// time, so widget values survive a visit to the credits view.
		settingsTable = new Table();
		settingsTable.setSkin(screen.skin);
		settingsTable.defaults().pad(10f);
		settingsTable.add(credits);
		settingsTable.row();
		settingsTable.add("Controls type");
		settingsTable.add(controlTypeButton);
		settingsTable.row();
		settingsTable.add("Controls Side");
		settingsTable.add(controlSideBox);
		settingsTable.row();
		settingsTable.add("Controls opacity");
		settingsTable.add(opacitySlider).width(screen.height / 3f);
		settingsTable.row();
		settingsTable.add("Controls size");
		settingsTable.add(controlSizeButton);
		settingsTable.row();
		settingsTable.add("Music volume");
		settingsTable.add(musicSlider).width(screen.height / 3f);
		settingsTable.row();
		settingsTable.add("Sounds volume");
		settingsTable.add(sfxSlider).width(screen.height / 3f);
		
		musicSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A value above 0 creates the music if none exists yet, restarts it looping if it
				// is not playing, and sets its volume to value/10, e.g. 7 gives 0.7. A value of 0
				// stops it. The float is cut to an int for the test and for playMusic.
				if ((int)musicSlider.getValue() > 0) {
					if (screen.soundManager.music == null) {
						screen.soundManager.playMusic((int)musicSlider.getValue());
					}
					if (!screen.soundManager.music.isPlaying())
						try {
							screen.soundManager.music.play(); //menu music
							screen.soundManager.music.setLooping(true);
						}catch(Exception ex) {}
					screen.soundManager.music.setVolume((musicSlider.getValue()/10f));
				} else {
					if (screen.soundManager.music != null) screen.soundManager.music.stop(); // turn off music if slider is 0
				}
			}
		});
		
		showSettings();
		
		menuButton.setTransform(true);
		menuButton.setOrigin(menuButton.getX()+menuButton.getWidth()/2f, 
				menuButton.getY()+menuButton.getHeight()/2f);
		menuButton.addAction(Actions.forever(
				Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1.6f, Interpolation.sine), 
				Actions.scaleTo(1f, 1f, 1.9f, Interpolation.sine), Actions.delay(0.1f))));
		
		// The close button is created after the first showSettings call but before any credits
		// tap, so it exists whenever showCredits adds it.
		closeButton = new TextButton("Close", screen.skin, "yellow");
		
		credits.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The table is cleared first so the two views don't stack in the same table.
				table.clear();
				showCredits();
			}
		});
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				table.clear();
				showSettings();
			}
		});

	}

	private void saveSettings() {
		// Side is stored as left or right from the checkbox, volumes as ints and opacity as a
		// float; flush writes them out before the panel leaves for home.
		if (controlSideBox.isChecked())
			preferences.putString("controlSide", "left");
		else
			preferences.putString("controlSide", "right");
		preferences.putInteger("volumeM", (int) musicSlider.getValue());
		preferences.putInteger("volumeSfx", (int) sfxSlider.getValue());
		preferences.putFloat("opacity", opacitySlider.getValue());
		preferences.putString("language", language);
		preferences.putString("controlsSize", controlsSize);
		preferences.putString("controlType", controlType);
		preferences.flush();
		owner.showHome();
	}

	@Override
	public void onBack() {
		saveSettings();
	}

	protected void showCredits() {		
		// A new credits table is made on each visit, with labels that wrap at three fifths of the
		// screen width and a close button a fifth of the screen height.
		creditsTable = new Table();
		creditsTable.setSkin(owner.skin);
		creditsTable.background(owner.skin.getDrawable("default-window"));
		Label wallpaperLabel = new Label("Menu Wallpaper by Alex Example",
				owner.skin);
		wallpaperLabel.setWrap(true);
		Label wallpaperLinkLabel = new Label("https://wallpaper-artist.example/",
				owner.skin);
		wallpaperLinkLabel.setWrap(true);
		Label musicLabel = new Label("Music by Sam Example",
				owner.skin);
		musicLabel.setWrap(true);
		Label musicLinkLabel = new Label("www.music-artist.example",
				owner.skin);
		musicLinkLabel.setWrap(true);
		creditsTable.add(wallpaperLabel).width(owner.width*3/5f).padTop(30);
		creditsTable.row();
		creditsTable.add(wallpaperLinkLabel).width(owner.width*3/5f).padBottom(30);
		creditsTable.row();
		creditsTable.add(musicLabel).width(owner.width*3/5f);
		creditsTable.row();
		creditsTable.add(musicLinkLabel).width(owner.width*3/5f).padBottom(30);
		creditsTable.row();
		creditsTable.add(closeButton).width(owner.height*1/5f).height(owner.height*1/5f).padBottom(30);
		
		table.add(creditsTable).space(10).colspan(5).expand().width(owner.width * 3.5f/ 5f).padTop(owner.height*1/5f);
	}
	
	final void showSettings() {
		table.row().padTop(owner.height * .5f / 5f);
		table.add(menuButton).width(owner.height * 1f / 5f)
		.height(owner.height * 1f / 5f).top();

		// A new pane is made on each call and scrolls only vertically, so the settings list
		// scrolls inside a box 3/5 of the screen wide and 3.8/5 high.
		settingsScroll = new ScrollPane(settingsTable, owner.skin, "settings");
		settingsScroll.setScrollingDisabled(true, false);

		table.add(settingsScroll).space(10).colspan(5).expand()
		.width(owner.width * 3 / 5f)
		.height(owner.height * 3.8f / 5f).padTop(owner.height*1/5f);
	}

}
