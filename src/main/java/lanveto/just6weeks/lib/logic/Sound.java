/*
 * Plays two short sound effects through one SoundPool kept in static fields. initSounds builds the
 * pool once, with AudioAttributes on Lollipop and later or the older constructor before that, and
 * loads both raw resources. playSound initialises lazily if needed, and the public play methods
 * play only while Global reports sound on.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class Sound {

    public final static int updateSound = R.raw.plink_08;
    public final static int finalSound = R.raw.lift_arrive_beep;

    static AudioManager audioManager;
    /**
     * Maps a raw resource id to the id SoundPool returned from load. Only updateSound and
     * finalSound have entries, so playSound must be given one of them.
     */
    static HashMap<Integer, Integer> soundPoolMap;
    static SoundPool soundPool;

    public static void initSounds(Context context) {
        // Later calls return at once, so the pool is built and the sounds are loaded only while
        // the static pool is still null.
        if (Sound.soundPool != null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

            Sound.soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(aa)
                .build();
        } else {

            Sound.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        }
        Sound.soundPoolMap = new HashMap<Integer, Integer>(9);
        Sound.soundPoolMap.put(Sound.updateSound, Sound.soundPool.load(context, Sound.updateSound, 1));
        Sound.soundPoolMap.put(Sound.finalSound, Sound.soundPool.load(context, Sound.finalSound, 1));
        Sound.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static void playSound(Context context, int soundID) {
        if (Sound.soundPool == null || Sound.soundPoolMap == null) {
            initSounds(context);
        }
        float volume = 1;// whatever in the range = 0.0 to 1.0

        // play sound with same right and left volume, with a priority of 1,
        // zero repeats (i.e play once), and a playback rate of 1f
        Sound.soundPool.play(Sound.soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
    }

    public static void playUpdateSound(Context context) {
        if (Global.isSoundOn()) {
            playSound(context, Sound.updateSound);
        }
    }

    public static void playFinalSound(Context context) {
        if (Global.isSoundOn()) {
            playSound(context, Sound.finalSound);
        }
    }

}
