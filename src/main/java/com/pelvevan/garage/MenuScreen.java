/*
 * Runs the menu as a libGDX screen. show builds the skin styles, stage, audio and asset manager,
 * then adds the home or results panel. transitionTo starts a timed swap: once the old panel's
 * duration has run out, render removes that panel and slides the queued one down into place. While
 * show3d is on and no swap is running, render finishes queued model loads into playerModels and
 * gunModels, turns the car, sets the gun on it and eases the camera toward cameraTo. Panels read
 * the shared skin, stage, sizes and model fields directly through their owner, and dispose frees
 * everything and nulls assets, which stops drawing.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.pelvevan.blastracing.BaseScreen;
import com.pelvevan.blastracing.BlastRacingGame;
import com.pelvevan.blastracing.RaceScreen;
import com.pelvevan.vehicle.MenuAudio;

import java.util.Map;

/**
 * Shows one MenuPanel at a time on a scene2d stage. While show3d is set, it also draws a spinning
 * car model with its gun behind the panel.
 */
public final class MenuScreen extends BaseScreen {
	/**
	 * Static, so it outlives each screen; dispose takes this screen's stage back out of it.
	 */
	public static InputMultiplexer inputMultiplexer = new InputMultiplexer();
	/**
	 * aspectRatio also sets every panel's slide-out duration in seconds, since MenuPanel copies
	 * it.
	 */
	public float width, height, aspectRatio = 1.333F;
	/**
	 * Seconds left before the queued panel replaces the current one. Any value at or below zero
	 * means no swap is pending, and the 3D scene is drawn only then.
	 */
	private float transitionTimer = -420.0F;
	private final Color blackColor = new Color(Color.BLACK);

	public Stage stage;
	public TextureAtlas atlas;
	public Skin skin;
	BitmapFont font;
	MenuAudio soundManager;

	public AssetManager assets;
	public Environment environment;
	public PerspectiveCamera camera;
	public ModelBatch modelBatch;
	protected float carAngle;
	public boolean show3d, animate = true;
	/**
	 * Each array holds at most one instance, since it is cleared before a loaded model is added,
	 * and render reads index 0.
	 */
	public Array<ModelInstance> playerModels = new Array<ModelInstance>(), gunModels = new Array<ModelInstance>();
	public final Color clearColor = new Color(0f, 0f, 0f, 1);
	/**
	 * Shared by reference with the car instance, so rewriting this matrix each frame turns the
	 * car.
	 */
	protected final Matrix4 carTransform = new Matrix4();
	/**
	 * Fraction used to ease cameraFrom toward cameraTo; setGunCamera and setDefaultCamera reset it
	 * to 0.
	 */
	private float cameraProgress = 0.0f;
	public String carId, mainModelPath;
	String gunModelPath;
	boolean loadingGun = false;
	Vector3 cameraTo = new Vector3(4, 4, 0);
	Vector3 cameraFrom = new Vector3(4, 4, 0);
	BoundingBox carBounds = new BoundingBox();
	/**
	 * Once set, render keeps polling assets until all queued loads finish, then builds the
	 * instance from mainModelPath and clears this flag.
	 */
	public boolean loadingPlayer = false;

	private Preferences settings;

	MenuPanel currentPanel;
	private MenuPanel nextPanel;
	private Pixmap redPixmap;
	private Texture redTexture;
	private Pixmap whitePixmap;
	private Texture whiteTexture;
	private Sprite backgroundSprite;
	private Texture backgroundTexture;
	private SpriteBatch batch;
	BlastRacingGame game;
	boolean showResults=false;
	final String modelExtension = ".g3db";

	public MenuScreen(BlastRacingGame game) {
		super(game);
		this.game = game;
	}

	public MenuScreen(BlastRacingGame game, boolean showResults) {
		super(game);
		this.game = game;
		this.showResults=showResults;
	}
	
	private MenuPanel createHomePanel() {
		return new HomePanel(this);
	}

	/**
	 * Sends the camera to a closer point near the gun. The move starts from wherever the camera is
	 * now, so retargeting partway through carries on from the current spot.
	 */
	public final void setGunCamera () {
		cameraTo = new Vector3(1.6f, 2.9f, 0);
		cameraFrom = camera.position.cpy();
		cameraProgress = 0.0f;
	}

	/**
	 * The old panel slides out over its own duration, and the new one waits off the stage, not
	 * touchable, until render makes the swap. toFront keeps the leaving panel drawn above the
	 * other actors.
	 */
	public final void transitionTo(MenuPanel panel) {
		playSound("menu_click");
		transitionTimer = currentPanel.duration;
		nextPanel = panel;
		nextPanel.setTouchable(Touchable.disabled);
		if (currentPanel != null) {
			currentPanel.slideOut();
			currentPanel.setTouchable(Touchable.disabled);
			currentPanel.toFront();
		}
	}

	/**
	 * The name must be a key in the audio manager's sound map, and the sound plays at the
	 * manager's current volume.
	 */
	protected final void playSound (String sound) {
		if (!soundManager.muted) {
			soundManager.sounds.get(sound).play(soundManager.volume);
		}
	}

	/**
	 * dispose runs first, so this screen's stage, audio and models are freed before the race
	 * screen takes over.
	 */
	public final void startLevel(String levelName, String modelPath, int reward,
			String nextLevel) {
		dispose();
		game.setScreen(new RaceScreen(game, levelName, modelPath, reward, nextLevel));
	}

	public final void setDefaultCamera () {
		cameraTo = new Vector3(4, 4, 0);
		cameraFrom = camera.position.cpy();
		cameraProgress = 0.0f;
	}

	public final void showHome() {
		transitionTo(createHomePanel());
	}

	@Override
	public final void render(float delta) {
		// dispose sets assets to null: after the exit answer or a race start nothing is drawn.
		if (assets == null) return;
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		batch.begin();
		backgroundSprite.draw(batch);
		batch.end();
		// Skipped during a panel swap, so models neither load nor draw while panels slide.
		if (show3d && transitionTimer <= 0) {
			// The && stops early, so assets.update runs only while a load is flagged; it returns
			// true once every queued asset has finished loading.
			if (loadingPlayer && assets.update()){
				loadingPlayer = false;
				if (mainModelPath != null && mainModelPath.length() != 0) {
					playerModels.clear();
					final ModelInstance i = new ModelInstance(assets.get(mainModelPath, Model.class));
					i.transform = carTransform;
					playerModels.add(i);					
					// Clearing the path keeps the same model from being added again on a later
					// finished update.
					mainModelPath = null;
				}
			}
			if (loadingGun && assets.update()) {
				loadingGun = false;
				if (gunModelPath != null && gunModelPath.length() != 0) {
					gunModels.clear();
					final ModelInstance i = new ModelInstance(assets.get(gunModelPath, Model.class));
					gunModels.add(i);
					gunModelPath = null;
				}
			}

			modelBatch.begin(camera);
			if (playerModels != null) modelBatch.render(playerModels, environment);
			if (gunModels.size > 0) {
				float offset = 0;
				// This one car id gets its gun lowered by 0.13 units.
				if (carId.equals("data/cars/sporty-Garage")) {
					offset = -0.13f;
				}
				
				// The gun's matrix is rebuilt each frame from identity. It is raised to the car
				// body's bounding-box centre minus one unit plus the offset, then turned by the
				// car's angle; a centre of 1.5 with no offset puts it at y = 0.5.
				playerModels.get(0).getNode("Car").calculateBoundingBox(carBounds);
				gunModels.get(0).transform.idt();
				gunModels.get(0).transform.trn(new Vector3(0, offset+(carBounds.getCenterY() - 1), 0));
				gunModels.get(0).transform.rotate(Vector3.Y, this.carAngle);
				modelBatch.render(gunModels, environment);
			}
			modelBatch.end();
			carTransform.idt();
			// Turns 43.2 degrees per second of raw frame time, so one full turn takes about 8.3 s;
			// the modulo keeps the angle below 360.
			carTransform.rotate(Vector3.Y, carAngle = (carAngle + (43.2f * Gdx.graphics.getRawDeltaTime())) % 360f);
			cameraProgress = (float) (cameraProgress + 0.01);
			// lerp changes cameraFrom in place, so each frame moves it a growing fraction of the
			// remaining distance. After about 100 frames progress reaches 1 and the camera sits on
			// the target.
			camera.position.set(cameraFrom.lerp(cameraTo, cameraProgress));
			camera.update();
		}

		final float deltaTime = Gdx.graphics.getDeltaTime();
		// The timer counts down with the smoothed frame delta, and the swap happens on the first
		// frame it reaches zero or below.
		if (transitionTimer > 0) {
			transitionTimer -= deltaTime;
			// Swap: the new panel starts at screen-top height, where slideOut parked the old one,
			// and slides to 0 over 1 s. Catching the back key turns back on, since slideOut turned
			// it off.
			if (transitionTimer <= 0) {
				MenuPanel.onHidden();
				currentPanel.remove();
				currentPanel = nextPanel;
				currentPanel.setTouchable(Touchable.enabled);
				currentPanel.setPosition(0, Gdx.graphics.getHeight());
				nextPanel = null;
				final MoveToAction slide = Actions.moveTo(0, 0, 1);
				slide.setInterpolation(Interpolation.exp10);
				currentPanel.addAction(slide);
				Gdx.input.setCatchBackKey(true);
				stage.addActor(currentPanel);
			}
		}
		stage.act(deltaTime);
		// act can run a listener that disposes this screen, so assets is checked again before the
		// stage is drawn.
		if (assets != null) stage.draw();
	}

	@Override
	public final void show() {
		// The size is read from the window at show time, and resize reads it again later.
		this.width = Gdx.graphics.getWidth();
		this.height = Gdx.graphics.getHeight();
		backgroundTexture = new Texture("data/background.png");
		backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		backgroundSprite = new Sprite(backgroundTexture);
		backgroundSprite.setPosition(0, 0);
		backgroundSprite.setSize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		batch = new SpriteBatch();
		// The viewport starts at the window size, so stage units match pixels at first.
		stage = new Stage(new ExtendViewport(width, height));
		atlas = new TextureAtlas("data/menu-icons.atlas");
		skin = new Skin();
		skin.addRegions(atlas);

		font = new BitmapFont(Gdx.app.getFiles().internal("dayDF.fnt"));
		// The font scales with screen height against an 800 px base, so a 1600 px tall screen
		// doubles it.
		font.getData().setScale(height / 800);

		skin.add("default", font);
		final Color white = new Color(1, 1, 1, 1);
		final Color greenish = new Color(0.1f, 0.9f, 0.2f, 1);
		final Color gray = new Color(0.4f, 0.4f, 0.4f, 1);
		
		// A single white pixel, stored as "white" so newDrawable can tint it into any flat colour,
		// as the dialog backdrop below does.
		whitePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888); // type of Pixmap holding the colour you want
		whitePixmap.setColor(Color.WHITE);
		whitePixmap.fill();
		whiteTexture = new Texture(whitePixmap);
		skin.add("white",whiteTexture);
		
		final Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		// Pressed content shifts right and down by the rounded screen density, for example 2 px at
		// density 2.
		buttonStyle.pressedOffsetX = Math.round(1 * Gdx.graphics.getDensity());
		buttonStyle.pressedOffsetY = -1f * buttonStyle.pressedOffsetX;
		buttonStyle.checked = skin.getDrawable("default-window");
		skin.add("default", buttonStyle);
		

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = skin.getDrawable("default-scroll");
		textButtonStyle.down = skin.getDrawable("default-scroll");
		textButtonStyle.checked = skin.getDrawable("default-scroll");
		textButtonStyle.font = skin.getFont("default");
		skin.add("default", textButtonStyle);
		
		Window.WindowStyle window = new Window.WindowStyle();
		window.titleFont = font;
		window.titleFontColor = Color.BLACK;
		window.background = skin.getDrawable("default-round-large");
		// An open dialog dims the rest of the stage with the white pixel tinted black at 80%
		// opacity.
		window.stageBackground = skin.newDrawable("white",0,0,0,0.8f);
		skin.add("dialog", window);

		Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
		sliderStyle.knob = skin.getDrawable("default-round-large");
		sliderStyle.background = skin.getDrawable("default-scroll");
		sliderStyle.disabledKnob = skin.getDrawable("white");
		sliderStyle.disabledKnobBefore = skin.getDrawable("default-scroll");
		sliderStyle.disabledBackground = skin.newDrawable("white",0,0,0,0f);
		// The slider knob is a square one twentieth of the screen height, 36 px at 720.
		sliderStyle.knob.setMinHeight(height / 20);
		sliderStyle.knob.setMinWidth(height / 20);
		sliderStyle.background.setMinHeight(height / 25);
		skin.add("default-horizontal", sliderStyle);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		skin.add("default", labelStyle);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		labelStyle.fontColor = gray;
		skin.add("gray", labelStyle);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		labelStyle.fontColor = greenish;
		skin.add("title", labelStyle);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		labelStyle.fontColor = white;
		skin.add("white", labelStyle);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		labelStyle.fontColor = new Color(0.149f, 0.58f, 0.718f, 1f);
		skin.add("blue", labelStyle);

		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
		scrollPaneStyle.vScroll = scrollPaneStyle.vScrollKnob;
		scrollPaneStyle.hScrollKnob = scrollPaneStyle.vScrollKnob;
		scrollPaneStyle.hScroll = scrollPaneStyle.vScrollKnob;
		scrollPaneStyle.background = skin.newDrawable("white", 0, 0, 0, 0.179f);
	
		skin.add("default", scrollPaneStyle);

		
		ScrollPane.ScrollPaneStyle scrollPaneSettings = new ScrollPane.ScrollPaneStyle();
		scrollPaneSettings.vScroll = scrollPaneSettings.vScrollKnob;
		scrollPaneSettings.hScrollKnob = scrollPaneSettings.vScrollKnob;
		scrollPaneSettings.hScroll = scrollPaneSettings.vScrollKnob;
		scrollPaneSettings.background = skin.newDrawable("default-window");
		skin.add("settings", scrollPaneSettings);

		final CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
		checkBoxStyle.font = font;
		checkBoxStyle.checkboxOff = skin.getDrawable("prev");
		checkBoxStyle.checkboxOn = skin.getDrawable("next");
		// Check box images are a tenth of the screen height tall and a twelfth of it wide.
		checkBoxStyle.checkboxOff.setMinHeight(height / 10);
		checkBoxStyle.checkboxOff.setMinWidth(height / 12);
		checkBoxStyle.checkboxOn.setMinHeight(height / 10);
		checkBoxStyle.checkboxOn.setMinWidth(height / 12);
		skin.add("default", checkBoxStyle);

		final CheckBox.CheckBoxStyle cbTypeCheckBoxStyle = new CheckBox.CheckBoxStyle();
		cbTypeCheckBoxStyle.font = font;
		cbTypeCheckBoxStyle.checkboxOff = skin.getDrawable("default-window");
		cbTypeCheckBoxStyle.checkboxOn = skin.getDrawable("stick-right");
		skin.add("cbType", cbTypeCheckBoxStyle);
		
		redPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888); // type of Pixmap holding the colour you want
		redPixmap.setColor(Color.RED);
		redPixmap.fill();
		redTexture = new Texture(redPixmap);
		skin.add("red",redTexture);
		
		TextButton.TextButtonStyle darkButtonStyle = new TextButton.TextButtonStyle();
		darkButtonStyle.up = skin.getDrawable("default-window");
		darkButtonStyle.down = skin.getDrawable("default-window");
		darkButtonStyle.checked = skin.getDrawable("default-scroll");
		darkButtonStyle.font = skin.getFont("default");
		skin.add("dark", darkButtonStyle);
		
		TextButton.TextButtonStyle closeButtonStyle = new TextButton.TextButtonStyle();
		closeButtonStyle.up = skin.getDrawable("close");
		closeButtonStyle.down = skin.getDrawable("close");
		closeButtonStyle.checked = skin.getDrawable("close");
		closeButtonStyle.font = skin.getFont("default");
		skin.add("redBtn", closeButtonStyle);
		
		TextButton.TextButtonStyle yellowButtonStyle = new TextButton.TextButtonStyle();
		yellowButtonStyle.up = skin.getDrawable("yellow");
		yellowButtonStyle.down = skin.getDrawable("yellow");
		yellowButtonStyle.checked = skin.getDrawable("yellow");
		yellowButtonStyle.font = skin.getFont("default");
		skin.add("yellow", yellowButtonStyle);
		
		TextButton.TextButtonStyle darkNegButtonStyle = new TextButton.TextButtonStyle();
		darkNegButtonStyle.up = skin.getDrawable("default-window");
		darkNegButtonStyle.down = skin.getDrawable("default-window");
		darkNegButtonStyle.checked = skin.getDrawable("default-window");
		darkNegButtonStyle.font = skin.getFont("default");
		skin.add("darkNegative", darkNegButtonStyle);

		// This is replaced a few lines below by the multiplexer, which gets the stage added to it.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back and Escape go to whichever panel is current. Returning false leaves the
				// event unhandled, so other listeners still see it.
				if (keycode==Keys.BACK || keycode ==Keys.ESCAPE){
					currentPanel.onBack();
				}
				return false;
			}
		});
		// showResults comes from the second constructor and decides which panel opens first.
		if (showResults) {
			currentPanel = new ResultsScreen(this);
					
		}else {
			currentPanel = createHomePanel();
		}
		stage.addActor(currentPanel);
		Gdx.input.setInputProcessor(inputMultiplexer);
		inputMultiplexer.addProcessor(stage);


		settings = Gdx.app.getPreferences("settings");
		soundManager = new MenuAudio();

		// The stored music volume is 8 when unset, and a value of 0 leaves the music off.
		int vol = settings.getInteger("volumeM", 8);
		if (vol > 0) {
			soundManager.playMusic(vol);
		}

        assets = new AssetManager();

        modelBatch = new ModelBatch();
        environment = new Environment();
		game.setBannerVisible(true);
	}

	@Override
	public final void resize(int width, int height) {
		// Reads the window size instead of the arguments, and the viewport update recentres the
		// stage camera on it.
		this.width = Gdx.graphics.getWidth();
		this.height = Gdx.graphics.getHeight();
		stage.getViewport().update((int)this.width, (int)this.height, true);
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}

	@Override
	public final void dispose() {
		game.setBannerVisible(false);
		// The stage is taken out of the static multiplexer before it is freed, so later input does
		// not reach a disposed stage.
		inputMultiplexer.removeProcessor(stage);
		stage.dispose();
		skin.dispose();
		atlas.dispose();
		font.dispose();

		if (soundManager.music != null) {
			soundManager.music.stop();
			soundManager.music.dispose();
		}

		// Sound effects are freed one by one and the map is emptied.
		for (Map.Entry<String, Sound> sound : soundManager.sounds.entrySet()) {
			sound.getValue().dispose();
		}
		soundManager.sounds.clear();


        // This is the only place assets is set to null, and that null is what both checks in
        // render test for.
        if (modelBatch != null) {
            modelBatch.dispose();
            assets.dispose();
            assets = null;
        }
        redPixmap.dispose();
        redTexture.dispose();
        whitePixmap.dispose();
        whiteTexture.dispose();
        backgroundTexture.dispose();
        batch.dispose();

}



}
