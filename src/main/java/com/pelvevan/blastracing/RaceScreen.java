/*
 * Runs one race level as a libGDX screen. show() resets the shared GameWorld and GameAssets
 * singletons, queues the car, gun and track models on a new AssetManager, and builds the stage
 * with splash image, pause menu, HUD and optional profiler labels. render() is a state machine on
 * gameState.state: LOADING polls the asset manager and then spawns the level; COUNTDOWN zooms the
 * camera for countdownTime seconds; RACING steps the world until the player's raceOver flag is
 * set; FINISHING fades to black for 5 seconds; RESULTS writes the outcome to preferences and
 * returns to MenuScreen. dispose() releases sounds, physics, textures and batches and empties the
 * singletons' collections.
 */
package com.pelvevan.blastracing;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.pelvevan.entity.Bullet;
import com.pelvevan.entity.PlayerCar;
import com.pelvevan.entity.Pickup;
import com.pelvevan.garage.MenuScreen;
import com.pelvevan.gungame.FeatureFlags;
import com.pelvevan.gungame.GameAssets;
import com.pelvevan.gungame.GameContactListener;
import com.pelvevan.particles.ExplosionEmitter;
import com.pelvevan.particles.SparkEmitter;
import com.pelvevan.vehicle.Car;
import com.pelvevan.vehicle.SoundEffects;
import com.pelvevan.vehicle.VehicleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RaceScreen extends BaseScreen{
	
	private ModelBatch modelBatch;
	private Environment  environment;
	private PerspectiveCamera camera;
	
	/**
	 * Holds only the track instance added in loadLevel; cars are drawn through the VehicleView
	 * renderers instead.
	 */
	private Array<ModelInstance> modelInstances = new Array<ModelInstance>();
	private Box2DDebugRenderer debugRenderer;

	/**
	 * Passed to LevelLoader in show() and saved as "level" in the results preferences.
	 */
	private String levelName;
    /**
     * Base prize, divided by the finishing place when results are written.
     */
    private int reward;
	private String modelPath;
	/**
	 * Preference key that a first-place finish marks "unlocked".
	 */
	private String nextLevel;
	
	private Image splashImage;
	private Stage stage;
	private Skin skin;
	
	private Table menuTable;
	private TextButton controlTypeButton;
	 
	private Label loadingLabel;
	private Label hudLabel;
	private Label fpsLabel;
	private Label glCallsLabel;
	private Label drawCallsLabel;
	private Label shaderSwitchesLabel;
	private Label textureBindingsLabel;
	private Label vertexLabel;
	private TextButton statusButton;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Reused look-at point for the camera, set to the player's position each frame.
	 */
	private Vector3 target = new Vector3();

	/**
	 * False until loadLevel has run, so render draws no 3D content while renderers and
	 * modelInstances are still empty.
	 */
	private boolean modelsReady = false;
	
	
    //GameState fields 
	private final float countdownTime = 4f;
    /**
     * Seconds spent in COUNTDOWN, then in FINISHING; it is reset to 0 when racing starts, so
     * FINISHING also counts from zero.
     */
    private float stateTimer = 0;
    Vector3 cameraStart = new Vector3(), cameraEnd = new Vector3();
    /**
     * Interpolation factor for the intro zoom; it stays 0 until the first countdown frame and then
     * grows by delta/100 per frame.
     */
    float cameraProgress = 0;
	GameWorld gameState;
	GameAssets resources;
	SpriteBatch spriteBatch;
	GLProfiler profiler;
	/**
	 * Place captured once when the player's race ends, reused by the finish banner and the reward.
	 */
	int finishPosition;
    
    /**
     * Only stores the level parameters; all assets and game state are created in show().
     */
    public RaceScreen(BlastRacingGame game,String levelName,String modelPath, int reward, String nextLevel){
    	super(game);
    	this.levelName=levelName;
    	this.modelPath=modelPath;
    	this.reward=reward;
    	this.nextLevel=nextLevel;
    }
    
    /**
     * Must run only after the asset manager has finished, since AssetManager.get throws for models
     * not yet loaded. The player is spawned at index 0 with the skin and stage, and only the
     * player gets them; opponents fill slots 1 to 3 as far as the level defines them.
     */
    private void loadLevel(String modelPath){
    	
    	gameState.spawnCar(null,0, 0,skin,stage);
    	gameState.spawnCar(gameState.firstOpponent,1, 1,null,null);
    	
    	if(gameState.secondOpponent!=null){
    	  gameState.spawnCar(gameState.secondOpponent,2, 2,null,null);
    	}
    	if(gameState.thirdOpponent!=null){
    	  gameState.spawnCar(gameState.thirdOpponent,3, 3,null,null);
    	}
    	
    	ModelInstance levelInstance = new ModelInstance(resources.assetManager.get(modelPath,Model.class));
      	// trn sets the translation directly; the rotate at 151 multiplies on the right, so it
      	// turns the model about its own origin and leaves this small downward z offset in world
      	// space.
      	levelInstance.transform.idt();
    	levelInstance.transform.trn(0,0,-0.1f);
    	for (Node node : levelInstance.nodes) {
    		// These nodes get alpha blending plus an alpha test at 0.5, which discards fragments
    		// below half opacity. Nodes starting with "palme" use part 1 and the others part 0, so
    		// each matching node must have that many parts or get throws.
    		if(node.id.startsWith("ograja-alfa")||node.id.startsWith("palme")||node.id.startsWith("scafold")){
    			int i=0;
    			if(node.id.startsWith("palme")){
    				i=1;
    			}
       			
    	  		node.parts.get(i).material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
    		    node.parts.get(i).material.set(FloatAttribute.createAlphaTest(0.5f));
    		}
    	}
    	// A 90 degree turn about X maps the model's y axis onto world z, the axis the camera
    	// offsets along, while cars move in the Box2D x-y plane.
    	levelInstance.transform.rotate(Vector3.X, 90f);

    	modelInstances.add(levelInstance);
    }

    @Override
    public void show() {
    	
    	resources = GameAssets.getInstance();
    	// A new manager on every show; dispose() releases it, together with every model it loaded.
    	resources.assetManager=new AssetManager();
    	
    	resources.atlas = new TextureAtlas("data/spritepack/assets2d.atlas");
    	resources.bubbleSprite = new Sprite(resources.atlas.findRegion("bubble2"));
    	resources.explosionSprite = new Sprite(resources.atlas.findRegion("explosion"));
    	resources.bulletSprite = new Sprite(resources.atlas.findRegion("bullet2"));
    	// Sprites are later drawn with the 3D camera's projection, so these small scales shrink
    	// atlas pixels down to world units, scaling about the origin set just after.
    	resources.bulletSprite.setScale(0.05f);
    	resources.bulletSprite.setOrigin(0, 0);
    	resources.shotBulletSprite = new Sprite(resources.atlas.findRegion("shotbullet2"));
    	resources.shotBulletSprite.setScale(0.05f);
    	resources.shotBulletSprite.setOrigin(0, 0);
    	resources.missileSprite = new Sprite(resources.atlas.findRegion("missile"));
    	resources.missileSprite.setScale(0.05f);
    	resources.missileSprite.setOrigin(0, 0);
    	resources.nitroSprite = new Sprite(resources.atlas.findRegion("nitro"));
    	resources.nitroSprite.setScale(0.06f);
    	resources.nitroSprite.setOrigin(-1f, -4f);
    	
        resources.backgroundTexture = new Texture("splashScreen.jpg");
		// A 1x1 opaque black texture, stretched to full screen as the fade overlay when the race
		// ends.
		resources.pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		resources.pixmap.setColor(0, 0, 0, 1);
		resources.pixmap.fill();
		resources.overlayTexture = new Texture(resources.pixmap);
        
    	// Keys are game model paths in the same form playerCar is converted to below; each value
    	// is a display name followed by colon-separated numbers.
    	resources.carStats = new HashMap<String, String>();
		resources.carStats.put("data/cars/jeepek-Game.g3db", "Bangler :60:15:60:100");
		resources.carStats.put("data/cars/beetle-Game.g3db", "Beetle :40:15:70:120");
		resources.carStats.put("data/cars/camero-Game.g3db", "Camero :50:15:90:140");
		resources.carStats.put("data/cars/hummer-Game.g3db", "Hummer :50:15:110:200");
		resources.carStats.put("data/cars/sporty-Game.g3db", "Van :40:15:110:150");
        
        
        
    	gameState=GameWorld.getInstance();
    	gameState.assets=GameAssets.getInstance();
    	gameState.smokeEffects=new SparkEmitter();
    	gameState.explosions=new ExplosionEmitter();
    	// Initial capacity only; the libGDX Array grows if a level adds a fourth car.
    	gameState.cars=new Array<Car>(3);
    	// render() polls the asset manager only while the state is LOADING.
    	gameState.state=RaceState.LOADING;
        
    	gameState.sounds = new SoundEffects();
        Preferences prefs=Gdx.app.getPreferences("settings");
        gameState.savedControlType=prefs.getString("controlType", "OSCRBUTTONS");
        int sfxVolume = prefs.getInteger("volumeSfx",1);
        // Only a stored 0 mutes; any other value leaves the default from the new SoundEffects.
        if(sfxVolume==0){
        	gameState.sounds.muted=true;
        }
        
    	gameState.renderers =  new Array<VehicleView>(3);
    	// Zero gravity with sleeping allowed, since the cars move on the flat x-y plane.
    	gameState.physicsWorld=new World(new Vector2(0, 0), true);
    	gameState.physicsWorld.setContactListener(new GameContactListener());
    	gameState.spawnPoints = new ArrayList<int[]>();
    	gameState.trackPoints = new ArrayList<int[]>();
    	gameState.startPositions = new ArrayList<float[]>();
    	gameState.prefs = Gdx.app.getPreferences("garage");
        // The garage stores the chosen car as a path without an extension; jeepek is the default
        // when nothing is saved.
        gameState.playerCar = gameState.prefs.getString("current","data/cars/jeepek-Garage");
        gameState.playerCar.replace("-Garage", "-Game");
        // Drops the last 6 characters and appends "Game.g3db", e.g. "data/cars/jeepek-Garage"
        // becomes "data/cars/jeepek-Game.g3db", the same form as the carStats keys.
        gameState.playerCar = gameState.playerCar.substring(0,gameState.playerCar.length()-6);
        gameState.playerCar += "Game.g3db";
        gameState.playerGunId = gameState.prefs.getString("currentGun","data/g3db/guns/machine-gunGarage");
        gameState.playerGunId.replace("Garage", "Game");
    	// Baseline timestamp in nanoseconds for timed spawns, taken at race setup.
    	gameState.lastSpawnTime = TimeUtils.nanoTime();
    	
    	LevelLoader worldLoader = new LevelLoader(levelName);
    	// The level loader fills firstOpponent, secondOpponent and thirdOpponent, which are read just below.
    	// Only index 1 of each is queued.
    	worldLoader.loadLevel();
    	
		// firstOpponent has no null check, unlike the other two, so every level must define at
		// least one opponent. Index 1 of each opponent array is a model path.
		resources.assetManager.load(GameWorld.getInstance().firstOpponent[1], Model.class);
		if(GameWorld.getInstance().secondOpponent!=null){
		   resources.assetManager.load(GameWorld.getInstance().secondOpponent[1], Model.class);
		}
		if(GameWorld.getInstance().thirdOpponent!=null){
	  	   resources.assetManager.load(GameWorld.getInstance().thirdOpponent[1], Model.class);
	    }
		resources.assetManager.load(GameWorld.getInstance().playerCar, Model.class);
		// All three gun models are queued regardless of which gun the player has selected.
		resources.assetManager.load("data/g3db/guns/machine-gunGame.g3db",Model.class);
		resources.assetManager.load("data/g3db/guns/rocket-gunGame.g3db",Model.class);
		resources.assetManager.load("data/g3db/guns/shot-gunGame.g3db",Model.class);
		// These calls only queue; the loading itself happens step by step through
		// assetManager.update() in render.
		resources.assetManager.load(modelPath, Model.class);
		   
        
        
    	//Stage,input and skin
        screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
    	stage = new Stage(new ExtendViewport(screenWidth, screenHeight));
        // The stage receives all input, so the menu buttons and the Escape/Back listener below
        // work through it.
        Gdx.input.setInputProcessor(stage);
		skin = new Skin(Gdx.files.internal("controls.json"));
		splashImage = new Image(resources.backgroundTexture);
		// Scales the splash to the screen height while keeping its aspect, then centres it
		// horizontally; for example, a 1080-pixel-tall image on a 720-pixel screen gets scale
		// 0.667.
		float scale = Gdx.graphics.getHeight() / splashImage.getHeight();
		splashImage.setWidth(splashImage.getWidth() * scale);
		splashImage.setHeight(splashImage.getHeight() * scale);
		splashImage.setPosition((Gdx.graphics.getWidth()/2)-splashImage.getWidth()/2, 0);
		stage.addActor(splashImage);
		
	    //Fill stage with loading label
		loadingLabel = new Label(" Loading... ", skin,"loading");
	    loadingLabel.setPosition(screenWidth/2, loadingLabel.getHeight()*2);
		stage.addActor(loadingLabel);
		
		//Create menu table
	    menuTable = new Table();
	    TextButton toggleSound = new TextButton("Toogle Sounds", skin);
		TextButton quitButton = new TextButton("Quit Race", skin);
		// Flips muted, then either silences every sound or restarts the engine loop.
		toggleSound.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				gameState.sounds.muted=!gameState.sounds.muted;
				if(gameState.sounds.muted){
					gameState.sounds.stopAll();
				}else{
					gameState.sounds.loopEngine();
				}
			}
		});
		quitButton.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				 // result receives the Boolean given to each button: yes or Enter is true and
				 // leads back to the menu and disposes this screen; no or Escape only closes the
				 // dialog.
				 new Dialog("   ", skin, "default") {
			         protected void result (Object object) {
				         if(((Boolean)object).booleanValue()==true){
				        	 game.setScreen(new MenuScreen(game,false));
				        	 dispose();	
				         } 
			         }
			     }.text("  Do you want to quit race ?  ").button("  yes  ", true).button("  no  ", false).key(Keys.ENTER, true).key(Keys.ESCAPE, false).show(stage);
			}
		});
		// Left blank here; its text is set to the current control type whenever the menu opens.
		controlTypeButton = new TextButton("", skin);
		controlTypeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Cycle touchpad -> on-screen buttons -> keyboard -> touchpad
				TouchControls.ControlType current = gameState.controls.controlType;
				// The three layout calls show or hide the fire button, the on-screen buttons and
				// the touchpad; KEYBOARD hides all three. The choice is saved only when the race
				// resumes.
				if(current == TouchControls.ControlType.TOUCHPAD){
					gameState.controls.controlType = TouchControls.ControlType.OSCRBUTTONS;
					gameState.controls.layoutFireButton(true);
					gameState.controls.layoutButtons(true);
					gameState.controls.layoutTouchpad(false);
				}else if(current == TouchControls.ControlType.OSCRBUTTONS){
					gameState.controls.controlType = TouchControls.ControlType.KEYBOARD;
					gameState.controls.layoutFireButton(false);
					gameState.controls.layoutButtons(false);
					gameState.controls.layoutTouchpad(false);
				}else{
					gameState.controls.controlType = TouchControls.ControlType.TOUCHPAD;
					gameState.controls.layoutFireButton(true);
					gameState.controls.layoutButtons(false);
					gameState.controls.layoutTouchpad(true);
				}
				controlTypeButton.setText(gameState.controls.controlType.toString());
			}
		});
		TextButton resumeButton = new TextButton("Resume Race", skin);
		resumeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Same toggle as the Escape/Back listener and the pause button. From RACING it
				// opens the menu and stops the engine sound; from PAUSED it closes the menu, saves
				// the control type and restarts the engine. Other states ignore it.
				if(gameState.state == RaceState.RACING){
					controlTypeButton.setText("" + gameState.controls.controlType.toString());
					stage.addActor(menuTable);
					gameState.state = RaceState.PAUSED;
					Sound sound = gameState.sounds.sounds.get("engine2");
					if(sound!=null){
					  sound.stop();
					}
				  }else if(gameState.state == RaceState.PAUSED){
						menuTable.remove();
						Preferences settings = Gdx.app.getPreferences("settings");
						settings.putString("controlType", gameState.controls.controlType.toString());
						settings.flush();
						gameState.state = RaceState.RACING;
						gameState.sounds.loopEngine();
				   }
			}
		});
		menuTable.defaults().pad(10);
		menuTable.add(quitButton);
		menuTable.row();
		menuTable.add(toggleSound);
		menuTable.row();
		menuTable.add(controlTypeButton);
		menuTable.row();
		menuTable.add(resumeButton);
		menuTable.setSkin(skin);
		// Half the screen in size, offset by a quarter so it is centred; on a 1280x720 screen that
		// is 640x360 at (320, 180).
		menuTable.setSize(screenWidth/2, screenHeight/2);
		menuTable.setPosition(screenWidth/4, screenHeight/4);
		menuTable.background("tableBg");

		// Keeps the Android back key from closing the app, so it reaches the listener below as a
		// pause toggle.
		Gdx.input.setCatchBackKey(true);
		stage.addListener(new InputListener(){
			@Override
		    public boolean keyDown(InputEvent event, int keycode) {
			  if(keycode == Keys.ESCAPE || keycode == Keys.BACK){
				  if(gameState.state == RaceState.RACING){
					  controlTypeButton.setText("" + gameState.controls.controlType.toString());
					  stage.addActor(menuTable);
					  gameState.state = RaceState.PAUSED;
					  Sound sound = gameState.sounds.sounds.get("engine2");
					  if(sound!=null){
					    sound.stop();
					  }
				  }else if(gameState.state == RaceState.PAUSED){
						menuTable.remove();
						Preferences settings = Gdx.app.getPreferences("settings");
						settings.putString("controlType", gameState.controls.controlType.toString());
						settings.flush();
						gameState.state = RaceState.RACING;
						gameState.sounds.loopEngine();
				   }
			  }
			  // Returns false, so the key event is not marked handled.
			  return false;
		    }
		});
		
		//Pause button
		TextButton pauseButton = new TextButton(" || ", skin, "gamestate");
		// Top-left corner of the screen.
		pauseButton.setPosition(0, screenHeight - pauseButton.getHeight());
		stage.addActor(pauseButton);
		pauseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(gameState.state == RaceState.RACING){
					controlTypeButton.setText("" + gameState.controls.controlType.toString());
					stage.addActor(menuTable);
					gameState.state = RaceState.PAUSED;
					Sound sound = gameState.sounds.sounds.get("engine2");
					if(sound!=null){
					  sound.stop();
					}
				  }else if(gameState.state == RaceState.PAUSED){
						menuTable.remove();
						Preferences settings = Gdx.app.getPreferences("settings");
						settings.putString("controlType", gameState.controls.controlType.toString());
						settings.flush();
						gameState.state = RaceState.RACING;
						gameState.sounds.loopEngine();
				   }
			}
		});

		//Hud label
		hudLabel = new Label(" Laps: 1/4  Pos: N/A Checkpoint:  Armor: 100",skin);
		hudLabel.setPosition(pauseButton.getWidth(), Gdx.graphics.getHeight()-hudLabel.getHeight());
		stage.addActor(hudLabel);
		// Hidden until the countdown ends in render.
		hudLabel.setVisible(false);
		
		
		// region DEBUG_MODE
		if(FeatureFlags.showProfiler){
	    	profiler = new GLProfiler(Gdx.graphics);
	    	profiler.enable();
		    fpsLabel= new Label("FPS: ", skin);
			// The six labels are stacked upward, each at the previous one's top. With 20-pixel
			// labels on a 720-pixel screen, FPS sits at y=580 and GL calls at 680.
			fpsLabel.setPosition(0, Gdx.graphics.getHeight()-7*fpsLabel.getTop());
			stage.addActor(fpsLabel);
			vertexLabel= new Label("Vertices: 999", skin);
			vertexLabel.setPosition(0, fpsLabel.getTop());
			stage.addActor(vertexLabel);
		    textureBindingsLabel= new Label("Texture bindings: 999", skin);
			textureBindingsLabel.setPosition(0, vertexLabel.getTop());
			stage.addActor(textureBindingsLabel);
		    shaderSwitchesLabel= new Label("Shader switches: 999", skin);
			shaderSwitchesLabel.setPosition(0, textureBindingsLabel.getTop());
			stage.addActor(shaderSwitchesLabel);
		    drawCallsLabel= new Label("Draw calls: 999", skin);
			drawCallsLabel.setPosition(0, shaderSwitchesLabel.getTop());
			stage.addActor(drawCallsLabel);
		    glCallsLabel= new Label("GL calls: 999", skin);
			glCallsLabel.setPosition(0, drawCallsLabel.getTop());
			stage.addActor(glCallsLabel);
	    }
		// endRegion
		
    
		//Initialize renderer
    	modelBatch = new ModelBatch();
        spriteBatch = new SpriteBatch();

		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
		environment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, 0f ,0.4026126f, -0.87157553f));
		
		// A narrow 20 degree field of view; the camera is placed each frame in render, and near 1
		// and far 150 bound what it draws.
		camera = new PerspectiveCamera(20	, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.near = 1f;
		camera.far = 150f;
		camera.update();
		
		// region DEBUG_MODE
		if(FeatureFlags.debugPhysics){
		  debugRenderer = new Box2DDebugRenderer();
		}
		// endRegion
    }

    @Override
    public void render(float delta) {
    	// The clear colour set here takes effect from the next glClear call.
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClearColor(1, 1, 1, 1);
		
	    // The world advances only while RACING or FINISHING, so PAUSED, LOADING and COUNTDOWN
	    // freeze the simulation.
	    if(gameState.state==RaceState.RACING||gameState.state==RaceState.FINISHING){
	    	gameState.update(delta);
	    }

		if(modelsReady){
			
			if(gameState.state==RaceState.COUNTDOWN){
				// On the first countdown frame the zoom is set up: start 40 above the player, end
				// 80 above, both 45 behind on y.
				if(cameraProgress==0)
				{
					target.set(gameState.player.body.getPosition().x, gameState.player.body.getPosition().y, 0);
				    camera.position.set(target).add(0, -45, 40);
			        cameraStart = camera.position.cpy(); 
				    camera.position.set(target).add(0, -45, 80);
				    cameraEnd = camera.position.cpy(); 
				    camera.position.set(target).add(0, -45, 40);
				    camera.lookAt(target);
				    camera.update();
					
				}else{
				    // cameraStart itself moves a fraction cameraProgress of the remaining way each
				    // frame, so the steps compound. At 60 fps progress reaches about 0.04 after 4
				    // s, and the product of the steps leaves under 1% of the 40-unit climb, so the
				    // camera ends near the racing height of 80.
				    cameraStart.lerp(cameraEnd,cameraProgress);
					camera.position.set(cameraStart);
				    camera.lookAt(target);
				    camera.update();
				}
			    cameraProgress+=delta/100;
			}else{
				// After the countdown the camera follows renderers index 0 at a fixed offset of 45
				// behind and 80 up.
				gameState.renderers.get(0).instance.transform.getTranslation(target);
				camera.position.set(target).add(0, -45, 80);
			    camera.lookAt(target);
			    camera.update();
			}

	   	    modelBatch.begin(camera);
			modelBatch.render(modelInstances, environment);
			
			gameState.renderers.get(0).render(modelBatch, environment);
			
			for (int i = 1; i < gameState.renderers.size; ++i) {
				VehicleView opponentView = gameState.renderers.get(i);
			    // dst2 is the squared distance, so opponents are drawn only within about 36.7
			    // units (the square root of 1350) of the followed car.
			    if((opponentView.car.body.getPosition().dst2(gameState.renderers.get(0).car.body.getPosition()))<1350)
			     opponentView.render(modelBatch, environment);
			}
			modelBatch.end();
	    
		    // Sprites share the 3D camera's projection and are lifted 2 units on z, so bullets,
		    // pickups and effects draw above the track.
		    spriteBatch.setProjectionMatrix(camera.combined);
		    spriteBatch.getTransformMatrix().idt().translate(0, 0, 2);
	 		spriteBatch.begin();
			for (Pickup pickup : gameState.pickups) {
				pickup.draw(spriteBatch);
			}
			for (Bullet b: gameState.bullets) {
				b.draw(spriteBatch);
			}
			gameState.smokeEffects.draw(spriteBatch);
			gameState.explosions.draw(spriteBatch);
	 		spriteBatch.end();
	 		
		    if(gameState.state==RaceState.RACING)
		    hudLabel.setText(" Laps "+gameState.player.lapCount+"/4"+ "  Pos "+gameState.computePlace()+" Armor "+gameState.player.health+" Ammo "+gameState.player.ammo);
		    else if(gameState.state==RaceState.COUNTDOWN){
		    	 // Math.round gives 4 from 0 to 0.5 s, then 3, 2 and 1 at each following whole
		    	 // second, and from 3.5 s the value is 0 or less, which shows the go text.
		    	 // statusButton exists here because COUNTDOWN is entered only after loading
		    	 // creates it.
		    	 if(((int)(countdownTime - Math.round(stateTimer)))<=0){
		    	      statusButton.setText("G0!");
		    	 }else{
		    	      statusButton.setText(" "+((int)(countdownTime - Math.round(stateTimer)))+" ");
		    	 }
		    }else if(gameState.state==RaceState.FINISHING){
		    	// Health at zero or below shows the wrecked message; otherwise the place captured
		    	// when the race ended.
		    	if(gameState.player.health<=0)
		    		 statusButton.setText("Wasted");
		    	else{
		    	     statusButton.setText(" Finished " + finishPosition);
		    	}
		    }

			// region DEBUG_MODE
			if(FeatureFlags.showProfiler){
			   fpsLabel.setText("FPS: "+Gdx.graphics.getFramesPerSecond());
			   glCallsLabel.setText("GL calls: "+profiler.getCalls());
			   drawCallsLabel.setText("Draw calls: "+profiler.getDrawCalls());
			   shaderSwitchesLabel.setText("Shader switches: "+profiler.getShaderSwitches());
			   textureBindingsLabel.setText("Texture bindings: "+profiler.getTextureBindings());
			   vertexLabel.setText("Vertices: "+profiler.getVertexCount().total);
			   // Resetting each frame makes every profiler figure a per-frame count.
			   profiler.reset();
			}
			// endRegion
	    }
	    
		// region DEBUG_MODE
		if (FeatureFlags.debugPhysics) {
			debugRenderer.render(gameState.physicsWorld, camera.combined);
		}
		// endRegion
			
		stage.act(delta);
	    stage.draw();
		
		// region DEBUG_MODE
		if(FeatureFlags.debugKeys){
			// F forces the finish path; R skips the countdown; T boosts car 0; K and S take 100
			// and 10 health.
			if(Gdx.input.isKeyJustPressed(Input.Keys.F)){
				gameState.player.raceOver = true;
			}
			else if(Gdx.input.isKeyJustPressed(Input.Keys.R)){
		     	gameState.state=RaceState.RACING;
		    	statusButton.setVisible(false);
		    	hudLabel.setVisible(true);
				stateTimer = 0;
			}
			else if(Gdx.input.isKeyJustPressed(Input.Keys.T)){
		     	GameWorld.getInstance().cars.get(0).boost();
		    }
			else if(Gdx.input.isKeyJustPressed(Input.Keys.K)){
				gameState.player.health=gameState.player.health-100;
			}
			else if(Gdx.input.isKeyJustPressed(Input.Keys.S)){
				gameState.player.health=gameState.player.health-10;
			}
		}
		// endRegion
		
    	if (gameState.state == RaceState.RESULTS) {
			Preferences prefs = Gdx.app.getPreferences("results");
			int oldmoney = prefs.getInteger("money", 0);
    		prefs.putString("level", levelName);
    		prefs.putString("file3d", modelPath);
    		int starthealth=((PlayerCar)gameState.player).maxHealth;
    		if(gameState.player.health > 0){
    			int position = finishPosition;
    			int damage = starthealth - gameState.player.health;
    			prefs.putInteger("pos", position);
    			prefs.putInteger("damage",damage);
    			// Integer division: a reward of 300 in second place gives 150, and with 30 damage
    			// the money rises by 120.
    			int placeReward = reward/position;
    			prefs.putInteger("orReward",reward);
    			prefs.putInteger("reward",placeReward);
    			prefs.putInteger("money",oldmoney + placeReward - damage);
    			prefs.putString("next", nextLevel);
    			if(finishPosition==1){
    			  prefs.putString(nextLevel, "unlocked");
    			}
    			prefs.flush();
    		}else{
    			// A wrecked car stores place 0 and leaves the money unchanged.
    			prefs.putInteger("pos", 0);
    			prefs.putInteger("damage",starthealth);
    			prefs.putInteger("reward",starthealth);
    			prefs.putInteger("money",oldmoney);
    			prefs.flush();
    		}
    		
    		game.setScreen(new MenuScreen(game,true));
			this.dispose();
    		
        } else if ((gameState.state == RaceState.LOADING)&&resources.assetManager.update()){
        	    // The order matters: the models must exist before loadLevel, and modelsReady must
        	    // be set before the next frame draws them.
        	    loadLevel(modelPath);
                modelsReady=true;
        		loadingLabel.remove();
        		gameState.state=RaceState.COUNTDOWN;
        		
    			// Created only here, so the COUNTDOWN and FINISHING branches depend on loading
    			// having finished first.
    			statusButton = new TextButton(" Loading... ", skin, "gamestate");
    			statusButton.setPosition(screenWidth/2 - statusButton.getWidth()/2, screenHeight/2 - statusButton.getHeight()/2);
    			
    			// A centred origin with transform enabled lets the button scale in place. The
    			// action pops it to 2x at 0.5, 1.5 and 2.5 s and grows it to 3x from 3.5 s,
    			// matching the digit changes computed in the countdown display.
    			statusButton.setOrigin(statusButton.getWidth() / 2, statusButton.getHeight() / 2);
    			statusButton.setTransform(true);
    			statusButton.addAction(sequence(scaleTo(0, 0, 0, Interpolation.sine), delay(0.5f),
    					scaleTo(2, 2, 0, Interpolation.sine), delay(0.5f), 
    					scaleTo(0, 0, 0.5f, Interpolation.sine), scaleTo(2, 2, 0, Interpolation.sine),
    					delay(0.5f), scaleTo(0, 0, 0.5f, Interpolation.sine), scaleTo(2, 2, 0, Interpolation.sine),
    					delay(1), scaleTo(3, 3, 0.3f, Interpolation.sine)));
    			stage.addActor(statusButton);
        		
        		gameState.sounds.loopEngine();
        		resources.backgroundTexture.dispose();
        		splashImage.remove();
        		// Back-face culling stays enabled for the rest of the race.
        		Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        }else if(gameState.state==RaceState.FINISHING){
	        	 gameState.updateEngineSound();
		         stateTimer += delta;
			     // The overlay fade added at race end takes exactly 5 s (2 s delay plus 3 s fade),
			     // so results follow the full blackout.
			     if(stateTimer>=5){
	        	     gameState.state=RaceState.RESULTS;
	        	     
			     }
	        }else if(gameState.state==RaceState.COUNTDOWN){
	        	stateTimer += delta;
	        	  // Resetting stateTimer here lets FINISHING start its count from zero.
	        	  if(stateTimer>=countdownTime){
		        	  gameState.state=RaceState.RACING;
			 	      statusButton.setVisible(false);
			 	      hudLabel.setVisible(true);
					  stateTimer = 0;
	        	}
	        }else if(gameState.state==RaceState.RACING && gameState.player.raceOver){
	        	 // Removes every actor, including the pause button and HUD, so only the status
	        	 // banner and the fade overlay remain. The place is computed once here and then
	        	 // frozen.
	        	 stage.clear();
	        	 stage.addActor(statusButton);
	        	 finishPosition=gameState.computePlace();
	        	 gameState.state=RaceState.FINISHING;
			     statusButton.setVisible(true);	        	 
			     Image overlay = new Image(resources.overlayTexture);
			     overlay.setBounds(0, 0, screenWidth, screenHeight);
			     // Starts fully transparent so that fadeIn brings it to opaque black.
			     overlay.setColor(0,0, 0, 0);
			     stage.addActor(overlay);
			     overlay.addAction(sequence(delay(2),fadeIn(3)));
	        }
	}

    @Override
    public void resize(int width, int height) {
	}

    @Override
    public void pause() {
    	
    }

    @Override
    public void resume() {
    	
    }
    
    /**
     * Called from the quit dialog and from RESULTS. GameWorld and GameAssets are singletons that
     * outlive this screen, so their collections are emptied here for the next race, and sounds are
     * stopped before they are disposed. gameState and resources are nulled, so render must not run
     * again afterward.
     */
    @Override
    public void dispose() {
    	
    	gameState.sounds.stopAll();
	    for (Map.Entry<String, Sound> entry : gameState.sounds.sounds.entrySet()) {
	         entry.getValue().dispose();
	    }
	    gameState.sounds.sounds.clear();
    	
    	gameState.spawnPoints=null;
    	gameState.trackPoints=null;
    	gameState.firstOpponent=null;
    	gameState.secondOpponent=null;
    	gameState.thirdOpponent=null;
        gameState.renderers.clear();
        gameState.cars.clear();
    	gameState.physicsWorld.dispose();
    	gameState.bullets.clear();    
        gameState.pickups.clear();
        gameState.bulletPool.clear();
        gameState.smokeEffects.clear();
        gameState.explosions.clear();

    	resources.pixmap.dispose();
    	resources.overlayTexture.dispose();
    	resources.atlas.dispose ();
    	resources.assetManager.dispose();
        gameState=null;
    	resources=null;
    	stage.dispose();
    	skin.dispose();
    	modelInstances.clear();
    	modelBatch.dispose();
    	spriteBatch.dispose();
    }
    
}
