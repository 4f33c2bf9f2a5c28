package com.pelvevan;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelvevan.blastracing.BlastRacingGame;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.blastracing.RaceScreen;
import com.pelvevan.blastracing.RaceState;
import com.pelvevan.gungame.GameAssets;
import com.pelvevan.gungame.OnToggleListener;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the game on libGDX's headless backend from the test thread: a GL20 mock stands in for the
 * GPU, a 1280x720 screen with a fixed 1/60 s frame for the display, a mock for the input, and the
 * preferences live in a new temporary folder.
 */
public final class Harness {
	public static final float DELTA = 1 / 60f;
	/** Banner calls the game made, in order. */
	public static final List<Boolean> banner = new ArrayList<Boolean>();
	public static Input input;
	public static InputProcessor inputProcessor;

	/** Writes the given keys and values into the named preferences, flushes and returns them. */
	public static Preferences prefs(String name, Object... keysAndValues) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
		Preferences prefs = Gdx.app.getPreferences(name);
		prefs.put(values);
		prefs.flush();
		return prefs;
	}

	/** Starts a new headless run and returns a new game in it, not yet created. */
	public static BlastRacingGame start() throws Exception {
		GameWorld.instance = null;
		GameAssets.instance = null;
		banner.clear();
		File home = new File(System.getProperty("user.home"));
		File prefs = Files.createTempDirectory("prefs").toFile();
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = home.toPath().relativize(prefs.toPath()).toString();
		new HeadlessApplication(new ApplicationAdapter() {}, config);

		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		doAnswer(inv -> ((IntBuffer) inv.getArgument(1)).put(0, 16)).when(gl).glGetIntegerv(eq(GL20.GL_MAX_TEXTURE_IMAGE_UNITS), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics() {
			@Override public int getWidth() { return 1280; }
			@Override public int getHeight() { return 720; }
			@Override public int getBackBufferWidth() { return 1280; }
			@Override public int getBackBufferHeight() { return 720; }
			@Override public float getDeltaTime() { return DELTA; }
			@Override public int getFramesPerSecond() { return 60; }
		};
		input = mock(Input.class);
		doAnswer(inv -> inputProcessor = inv.getArgument(0)).when(input).setInputProcessor(any());
		Gdx.input = input;
		return game();
	}

	static BlastRacingGame game() {
		return new BlastRacingGame(new OnToggleListener() {
			@Override
			public void onToggle(boolean enabled) {
				banner.add(enabled);
			}
		});
	}

	public static void frames(BlastRacingGame game, int count) {
		for (int i = 0; i < count; i++) {
			game.render();
		}
	}

	/**
	 * Starts a race on desert1 the way MenuScreen.startLevel does and renders until the countdown
	 * is over.
	 */
	public static GameWorld race(BlastRacingGame game) throws InterruptedException {
		game.setScreen(new RaceScreen(game, "data/level/desert1.json", "data/g3db/levels/desert1.g3db", 400, "data/level/desert1r.json"));
		return untilRacing(game);
	}

	/** Renders the race that the game shows until its countdown is over. */
	public static GameWorld untilRacing(BlastRacingGame game) throws InterruptedException {
		GameWorld world = GameWorld.getInstance();
		for (int i = 0; i < 5000 && world.state != RaceState.RACING; i++) {
			game.render();
			if (world.state == RaceState.LOADING) Thread.sleep(2);
		}
		return world;
	}

	/** The icon button under root that shows the named drawable of the skin. */
	public static Button icon(Group root, Skin skin, String name) {
		for (Button button : all(root, Button.class)) {
			if (!(button instanceof TextButton) && button.getStyle().up == skin.getDrawable(name)) return button;
		}
		return null;
	}

	/** A touch down and up in the middle of the actor, through its stage. */
	public static void tap(Actor actor) {
		touch(actor, 0, 0, true);
		touch(actor, 0, 0, false);
	}

	/** A touch down or up at the given offset from the middle of the actor, through its stage. */
	public static void touch(Actor actor, float dx, float dy, boolean down) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2 + dx, actor.getHeight() / 2 + dy));
		actor.getStage().stageToScreenCoordinates(p);
		if (down) actor.getStage().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		else actor.getStage().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	/** Every visible actor of the given type under root, in drawing order. */
	@SuppressWarnings("unchecked")
	public static <T extends Actor> List<T> all(Group root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Actor actor : root.getChildren()) {
			if (!actor.isVisible()) continue;
			if (type.isInstance(actor)) found.add((T) actor);
			if (actor instanceof Group) found.addAll(all((Group) actor, type));
		}
		return found;
	}

	/** The first visible text button or label under root whose text starts with the given text. */
	@SuppressWarnings("unchecked")
	public static <T extends Actor> T find(Group root, String text) {
		for (Actor actor : root.getChildren()) {
			if (!actor.isVisible()) continue;
			if (actor instanceof TextButton && ((TextButton) actor).getText().toString().startsWith(text)) return (T) actor;
			if (actor instanceof Label && ((Label) actor).getText().toString().startsWith(text)) return (T) actor;
			if (actor instanceof Group) {
				Actor found = find((Group) actor, text);
				if (found != null) return (T) found;
			}
		}
		return null;
	}
}
