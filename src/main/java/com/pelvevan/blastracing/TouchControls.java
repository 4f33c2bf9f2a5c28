/*
 * Builds the on-screen race controls in a Scene2D stage from saved preferences. Touching a control
 * writes straight into GameWorld's player (driveMode, steerDirection, steerAngle) or fires its
 * main weapon. The constructor picks the control type and size, then creates and places the
 * widgets. The layout methods create their widgets on demand, so they can be called again later to
 * show, hide or re-place them.
 */
package com.pelvevan.blastracing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * maxSteerAngle is copied once from GameWorld's player when this class is initialized. The player
 * must therefore exist before the class is first used, and later changes to the player's value are
 * not picked up here.
 */
public final class TouchControls {
	/** Steering value applied while a turn button is held.*/
	public static final float maxSteerAngle = GameWorld.getInstance().player.maxSteerAngle;
	/** Touchpad of the game. */
	public Touchpad touchpad;
	/** Touch button. */
	private Button rightButton, leftButton, brakeButton, gasButton, fireButton;
	/** Defines the control way.*/
	public ControlType controlType = ControlType.OSCRBUTTONS;
	/** Skin of the ui.*/
	Skin skin;
	/** Stage of the ui.*/
	Stage stage;
	/** Defines if the controls are displayed on screen left or right.*/
	String controlSide;
	/** Transparency of the ui controls.*/
	float opacity;
	/** Size of the ui controls.*/
	float buttonSize;
	
	/** Defines different control types.*/
	public enum ControlType {TOUCHPAD, OSCRBUTTONS, KEYBOARD}
	
	TouchControls(Skin skin, Stage stage) {
		this.skin = skin;
		this.stage = stage;
		float displayHeight = stage.getHeight();
		
		Preferences prefs = Gdx.app.getPreferences("settings");
		// An unknown stored string matches no branch below, so controlType keeps its OSCRBUTTONS
		// default.
		String storedControlType = prefs.getString("controlType", "OSCRBUTTONS");
		controlSide = prefs.getString("controlSide", "right");
		opacity = prefs.getFloat("opacity", 1);
		
		if(storedControlType.equals("TOUCHPAD")) {
			controlType = ControlType.TOUCHPAD;
		}
		else if(storedControlType.equals("OSCRBUTTONS")) {
			controlType = ControlType.OSCRBUTTONS;
		}
		else if(storedControlType.equals("KEYBOARD")) {
			controlType = ControlType.KEYBOARD;
		}
		
		// "Small" uses a sixth of the stage height, "Medium" a fifth and any other value a
		// quarter. At a height of 720 that gives 120, 144 or 180.
		String controlsSize = prefs.getString("controlsSize", "Small");
		if(controlsSize.equals("Small"))
			buttonSize = displayHeight/6;
		else if(controlsSize.equals("Medium"))
			buttonSize = displayHeight/5;
		else
			buttonSize = displayHeight/4;
		
		// KEYBOARD matches neither branch, so no widgets are created.
		if(controlType == ControlType.TOUCHPAD) {
				createTouchpad();
				layoutTouchpad(true);
				createFireButton();
				layoutFireButton(true);
		}
		else if(controlType == ControlType.OSCRBUTTONS) {
			createButtons();
			layoutButtons(true);
			createFireButton();
			layoutFireButton(true);
		}
	}
	
	/**
	 * Each touchDown returns true, because Scene2D only delivers touchUp for the same pointer to a
	 * listener whose touchDown returned true. Without it, releasing a button would never reset the
	 * player.
	 */
	private void createButtons() {
		gasButton = new Button(skin, "gasButton");
		stage.addActor(gasButton);
	
		{
				gasButton.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.driveMode = 1;
								return true;
						}
				
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.driveMode = 0;
						}
				});
		}
			
		brakeButton = new Button(skin, "brakeButton");
		stage.addActor(brakeButton);
	
		{
				brakeButton.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								// Brake is driveMode 2, gas is 1, and 0 is released. Letting go of
								// either button sets 0, even while the other is still held.
								GameWorld.getInstance().player.driveMode = 2;
								return true;
						}
				
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.driveMode = 0;
						}
				});
		}
			
		leftButton = new Button(skin, "leftButton");
		stage.addActor(leftButton);
	
		{
				leftButton.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								// Left is steerDirection 2 with a positive steerAngle. Right is
								// steerDirection 1 with a negative one.
								GameWorld.getInstance().player.steerDirection = 2;
								// Both steering fields are set together here, and touchUp clears
								// both.
								GameWorld.getInstance().player.steerAngle = maxSteerAngle;
								return true;
						}
			
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.steerDirection = 0;
								GameWorld.getInstance().player.steerAngle = 0;
						}
				});	
		}
			
		rightButton = new Button(skin, "rightButton");
		stage.addActor(rightButton);
	
		{
				rightButton.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.steerDirection = 1;
								GameWorld.getInstance().player.steerAngle = -maxSteerAngle;
								return true;
						}
			
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								GameWorld.getInstance().player.steerDirection = 0;
								GameWorld.getInstance().player.steerAngle = 0;
						}
				});
		}
	}
	
	private void createTouchpad() {
		// The first argument is the touchpad's deadzone radius, 20.
		touchpad = new Touchpad(20, skin);
		stage.addActor(touchpad);
	}
	
	private void createFireButton() {
		fireButton = new Button(skin, "fireButton");
		stage.addActor(fireButton);
	
		{
				// A ChangeListener reacts to a completed click rather than to the press, so the
				// weapon fires once per tap.
				fireButton.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeListener.ChangeEvent event, Actor actor) {
								GameWorld.getInstance().fireMainWeapon();
						}
				});
		}
	}

	/**
	 * With buttons, the fire button sits one row above the outer steering button. With the
	 * touchpad, it sits at the bottom corner opposite the pad. For example, with W=1280,
	 * buttonSize=120 and side "right", the button-mode position is (1145, 150).
	 */
	public void layoutFireButton(boolean visible) {
		float W = stage.getWidth();
		if(fireButton == null)
			createFireButton();
		
		fireButton.setVisible(visible);
		
		if(controlType == ControlType.OSCRBUTTONS) {
			if(controlSide.equals("left")) {
				fireButton.setPosition(15, 30+buttonSize);
			}
			else {
				fireButton.setPosition(W-buttonSize-15, 30+buttonSize);
			}
		}
		else {
			if(controlSide.equals("left")) {
				fireButton.setPosition(W-buttonSize-15, 15);
			}
			else {
				fireButton.setPosition(15, 15);
			}
		}
		
		fireButton.setWidth(buttonSize);
		fireButton.setHeight(buttonSize);
		fireButton.setColor(1, 1 ,1 , opacity);
	}
		
		
	public void layoutButtons(boolean visible) {
		float W = stage.getWidth();
		// createButtons builds all four buttons at once, so checking one of them is enough.
		if(leftButton == null)
			createButtons();
	
		gasButton.setVisible(visible);
		leftButton.setVisible(visible);
		brakeButton.setVisible(visible);
		rightButton.setVisible(visible);
	
		// "left" puts the steering pair bottom-left and gas over brake on the right, and any other
		// value mirrors this. Margins and gaps are 15. With W=1280 and size 120 on the right side,
		// left is at 1010, right at 1145, gas at (15, 150) and brake at (15, 15).
		if(controlSide.equals("left")) {
			gasButton.setPosition(W-buttonSize-15, 30+buttonSize); //posizioni personalizzate
		}
		else {
			gasButton.setPosition(15, 30+buttonSize); //posizioni personalizzate
		}
	
		gasButton.setWidth(buttonSize);
		gasButton.setHeight(buttonSize);
		gasButton.setColor(1, 1 ,1 , opacity);
	
		if(controlSide.equals("left")) {
			brakeButton.setPosition(W-buttonSize-15, 15); //posizioni personalizzate
		}
		else {
			brakeButton.setPosition(15, 15); //posizioni personalizzate
		}
		
		brakeButton.setWidth(buttonSize);
		brakeButton.setHeight(buttonSize);
		brakeButton.setColor(1, 1 ,1 , opacity);
	
		if(controlSide.equals("left")) {
			leftButton.setPosition(15, 15); //posizioni personalizzate
		}
		else {
			leftButton.setPosition(W-2*buttonSize-30, 15); //posizioni personalizzate
		}
		
		leftButton.setWidth(buttonSize);
		leftButton.setHeight(buttonSize);
		leftButton.setColor(1, 1 ,1 , opacity);
	
		if(controlSide.equals("left")) {
			rightButton.setPosition(30+buttonSize, 15); //posizioni personalizzate
		}
		else {
			rightButton.setPosition(W-buttonSize-15, 15); //posizioni personalizzate
		}
		
		rightButton.setWidth(buttonSize);
		rightButton.setHeight(buttonSize);
		rightButton.setColor(1 ,1 ,1 , opacity);
	}
	
	public void layoutTouchpad(boolean visible) {
		if(touchpad == null)
			createTouchpad();
	
		touchpad.setVisible(visible);

		float W = stage.getWidth();
		float H = stage.getHeight();
	
		if(controlSide.equals("left")) {
			// The pad is a square with sides of a third of the stage height. On the right side it
			// sits flush against the edge with no margin, so with H=720 it is 240 wide at x=W-240.
			touchpad.setBounds(15, 15, H/3, H/3); //posizioni personalizzate
		}
		else {
			touchpad.setBounds(W-H/3, 15, H/3, H/3); //posizioni personalizzate
		}
		
		touchpad.setColor(1 ,1 ,1 , opacity);
	}

	
	
}
