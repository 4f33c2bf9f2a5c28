/*
 * Loads the three menu sound effects from data/sounds/menu into a name-keyed map at construction
 * and starts looping background music on request.
 */
package com.pelvevan.vehicle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

public final class MenuAudio {
    private final String[] sfxNames = new String[]{"cash_out", "menu_click","reving"};

    public boolean muted = false;
    public Music music;
    public Map<String, Sound> sounds = new HashMap<String, Sound>();

    public float volume = 1.0f;


    public MenuAudio() {
        for (String name : this.sfxNames) {
            this.sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("data/sounds/menu/" + name + ".ogg")));
        }

    }

    public final void playMusic(int musicIndex) {
        this.music = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/music/music2.mp3"));

        try {
            this.music.play();
            // Volume is musicIndex / 10, e.g. 7 gives 0.7; the argument does not select the track.
            this.music.setVolume(musicIndex / 10.0f);
            this.music.setLooping(true);
        }
        catch(Exception e)
        {
        }
    }
}
