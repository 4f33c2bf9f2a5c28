/*
 * Shows a splash picture scaled to the screen height and centered horizontally. It fades in over 1
 * s, holds 1 s and fades out over 1 s, then disposes itself and hands over to MenuScreen. A single
 * action sequence drives all of this, and render advances it each frame.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pelvevan.blastracing.BlastRacingGame;

public final class SplashScreen implements Screen{
    Stage stage;
    Texture splashTexture;
    private Image splashImage;
  	BlastRacingGame game;

    
    public SplashScreen(BlastRacingGame blastRacingGame) {
    	game = blastRacingGame;
	}

	@Override
    public void dispose(){
        // Both resources are made in show, so this must not run before show.
        splashTexture.dispose();
        stage.dispose();
    }

    @Override
    public void hide(){}

    @Override
    public void pause(){}

    @Override
    public void render(float delta){
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // This advances the fade; once the final step has disposed the stage and texture, the
        // check below skips drawing them.
        stage.act();
        // The fade's last step, run by act, frees this screen and opens the menu.
        if (game.getScreen() == this) stage.draw();
    }

    @Override
    public void resize(int width, int height){}

    @Override
    public void resume(){}

    @Override
    public void show(){
        splashTexture = new Texture("splashScreen.jpg");
        splashTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        splashImage = new Image(splashTexture);
        
        // The scale keeps the aspect ratio. For example, a 1024x512 picture on a 720 px high
        // screen gets mult 1.40625 and becomes 1440x720; it is then centered and may overflow the
        // sides.
        float mult = Gdx.graphics.getHeight()/splashImage.getHeight();
        splashImage.setWidth(splashImage.getWidth()*mult);
        splashImage.setHeight(splashImage.getHeight()*mult);
        splashImage.setPosition(Gdx.graphics.getWidth()/2 - splashImage.getWidth()/2, 0);
        stage = new Stage();
        stage.addActor(splashImage);
        splashImage.addAction(
                Actions.sequence(Actions.alpha(0f),
                        Actions.fadeIn(1f),
                        Actions.delay(1f),
                        Actions.fadeOut(1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dispose();
                        game.setScreen(new MenuScreen(game));
                    }
                }))
        );
    }
}
