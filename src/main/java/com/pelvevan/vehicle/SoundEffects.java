/*
 * Loads six in-game sounds into a name-keyed map at construction. play and loopEngine do nothing
 * while muted, and stopAll stops every loaded sound.
 */
package com.pelvevan.vehicle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundEffects {
    /**
     * Each name loads data/sounds/game/<name>.ogg. play with a name not listed gets null from the
     * map and throws.
     */
    private final String[] soundNames = new String[]{"shotgun", "swoosh", "player_shooting1","engine2","explosion","missile_launch"};

    public boolean muted = false;

    public Map<String, Sound> sounds = new HashMap<String, Sound>();

    /**
     * Handle from the last engine loop, for addressing that playing instance; a muted call leaves
     * the previous value.
     */
    public long loopId;

    public SoundEffects() {
        for (String name : this.soundNames) {
            this.sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("data/sounds/game/" + name + ".ogg")));
        }

    }

    public final void stopAll() {
        Iterator<Map.Entry<String, Sound>> it = this.sounds.entrySet().iterator();
        while(it.hasNext()) {
            // Stopping every Sound in the map halts all of its playing instances, including the
            // engine loop.
            it.next().getValue().stop();
        }
    }

    public final void play(String name) {
        if(!this.muted) {
            float vol= 1.0f ;
            this.sounds.get(name).play(vol);
        }
    }

    public final void loopEngine(){
        if(!this.muted){
            // The engine loops at 0.3, quieter than the full-volume one-shots from play.
            float vol= 0.3f;
            loopId=this.sounds.get("engine2").loop(vol);
        }

    }

}
