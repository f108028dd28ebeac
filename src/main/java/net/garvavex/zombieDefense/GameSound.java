/*
 * Static sound and music player shared across the app. init loads each raw resource whose name
 * does not start with music or mraid into a SoundPool, keyed by field name, and playSound plays
 * one by that name. A non-null s_sounds marks a successful init and gates both effects and music.
 * setMusic keeps one looping MediaPlayer for the current track and replaces it when a different
 * track is asked for or none is playing.
 */
package net.garvavex.zombieDefense;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.lanlatix.cowboyjed.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GameSound {
    private static Map<String, Integer> s_sounds;
    private static SoundPool s_soundPool;
    private static MediaPlayer s_musicPlayer;
    /**
     * Switch for sound effects only; music has its own flag.
     */
    private static boolean s_isEnabled;
    private static boolean s_musicEnabled;
    /**
     * The track last asked for; clean leaves it in place, so callers can restart it using
     * getLastMusicId.
     */
    private static int s_lastMusicResId;

    public static boolean isWorking() {
        return s_sounds != null;
    }

    public static boolean isEnabled() {
        return s_isEnabled;
    }

    public static boolean isMusicEnabled() {
        return s_musicEnabled;
    }

    public static void setEnabled(boolean enabled) {
        s_isEnabled = enabled;
    }

    public static int getLastMusicId() {
        return s_lastMusicResId;
    }

    public static void setMusicEnabled(boolean enabled) {
        s_musicEnabled = enabled;
        // Turning music off releases the player but keeps s_lastMusicResId, so a later setMusic
        // with that id starts it again because the player is null.
        if (!enabled)
            clean();
    }

    public static boolean init(Context context) {
        // Only the first successful call loads; later calls return true without touching the
        // flags.
        if (s_sounds != null)
            return true;

        s_isEnabled = true;
        s_musicEnabled = true;
        s_sounds = new HashMap<String, Integer>();
        // Up to 8 effects can play at once, on the music stream.
        s_soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

        // every raw resource except music tracks is loaded as a sound effect
        for (Field f : R.raw.class.getFields()) {
            try {
                if (f.getName().startsWith("music") ||
                    f.getName().startsWith("mraid"))
                    continue;

                // R.raw fields are static, so no instance is needed to read them.
                int id = f.getInt(null);
                loadFile(context, id, f.getName());
            } catch(Exception ex) {
                ex.printStackTrace();
                s_sounds = null;
                s_isEnabled = false;
                return false;
            }
        }

        return true;
    }

    private static void loadFile(Context context, int id, String name) {
        // load returns the pool's own sample id, which is stored under the resource name for
        // playSound.
        int resId = s_soundPool.load(context, id, 0);
        s_sounds.put(name, resId);
    }

    public static void setMusic(final Context context, int resId) {
        Log.d("ZombieDefense", "Asked to set music " + resId);
        if (s_sounds != null && s_musicEnabled) {
            // A repeat request for the track already playing is ignored; resId 0 stops the music
            // without starting another track.
            if (s_lastMusicResId != resId || resId == 0 || s_musicPlayer == null) {
                Log.d("ZombieDefense", "Playing music " + resId);
                s_lastMusicResId = resId;

                if (s_musicPlayer != null) {
                    try {
                        s_musicPlayer.stop();
                        s_musicPlayer.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    s_musicPlayer = null;
                }

                if (resId != 0) {
                    try {
                        s_musicPlayer = new MediaPlayer();
                        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
                        // Playback begins asynchronously in the prepared callback and loops until
                        // the player is stopped.
                        s_musicPlayer.setLooping(true);
                        s_musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        s_musicPlayer.prepareAsync();
                        s_musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                player.start();
                            }
                        });
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static void clean() {
        if (s_musicPlayer != null) {
            try {
                s_musicPlayer.stop();
                s_musicPlayer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            s_musicPlayer = null;
        }
    }

    public static void playSound(Context context, String soundId) {
        if (!s_isEnabled || s_sounds == null)
            return;

        // Unknown names are ignored; play uses full volume on both channels, priority 0, no loop
        // and normal rate.
        Integer id = s_sounds.get(soundId);
        if (id != null)
            s_soundPool.play(id, 1, 1, 0, 0, 1);
    }
}
