/*
 * Plays game audio through one shared index space. Given a resource id array and a split point,
 * indices below the split are music slots played one at a time by a single MediaPlayer, and the
 * rest are short sounds preloaded into a SoundPool. All state is static, so loadSounds must run
 * before any play, stop, pause or resume call, and release frees both players. A global enable
 * flag gates playing and resuming, and mute pairs it with pausing or resuming every index.
 * pauseSound records whether music was playing, so resumeSound restarts only music that was
 * actually interrupted.
 */
package com.qualeza.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {

    /**
     * Set by loadSounds and used to create players and to look up the audio service; playSound
     * dereferences it, so it must be set before the first play.
     */
    private static Context mContext = null;

    /**
     * Single player shared by every music slot; playSound replaces it with a new one whenever a
     * different or stopped slot starts.
     */
    private static MediaPlayer musicPlayer = null;

    private static SoundPool soundPool = null;

    /**
     * Checked by playSound and resumeSound only; stop and pause calls run regardless of it.
     */
    private static boolean bSoundEnabled = true;

    /**
     * True after playSound starts music and after pauseSound finds it playing; resumeSound
     * restarts music only when it is set.
     */
    static boolean bIsMusicPlaying = false;

    /**
     * Music slot the player was last started with, or -1 after stopSound; lets playSound skip
     * restarting a slot that is already playing.
     */
    static int lastMusicStart = -1;

    /* sound player */
    static int NUM_MUSIC = 0;
    static int NUM_SOUND = 0;

    /**
     * Public index of the first pool sound, which also equals the music slot count; the pool sound
     * at index i lives at sound[i - INDEX_FIRST_POOL_SOUND].
     */
    static int INDEX_FIRST_POOL_SOUND = 1;

    /**
     * Per pool sound: [0] holds the sample id from load, and [1] holds the stream id from the
     * latest play, which stop, pause and resume act on.
     */
    static int[][] sound;

    /**
     * Set only when a pool sound starts looping forever, blocking a second start until stopSound
     * clears it; one-shot sounds may overlap, each play overwriting the stored stream id.
     */
    static boolean[] bIsPlaying;

    //sound
    static int[] resSound;


    // **************************************************************
    // ******************LOAD/RELEASE********************************
    // **************************************************************

    public static void loadSounds(Context cnt, int[] resIDs, int firstSoundIdx) {
        bSoundEnabled = true;

        mContext = cnt;
        resSound = resIDs;
		INDEX_FIRST_POOL_SOUND = firstSoundIdx;
		// Example: 5 ids with firstSoundIdx 2 give music slots 0 and 1 and pool sounds at indices
		// 2 to 4, stored in sound[0] to sound[2]; firstSoundIdx must not exceed resIDs.length, or
		// the array sizes below go negative.
		NUM_MUSIC = INDEX_FIRST_POOL_SOUND;

        if (NUM_MUSIC > 0) {
            bIsMusicPlaying = false;
            try {
                // Only slot 0 is prepared here; other music slots get their player when playSound
                // first starts them. A null or failed create leaves musicPlayer null, which makes
                // the music branches below do nothing.
                musicPlayer = MediaPlayer.create(mContext, resSound[0]);
            } catch (Exception e) {
            }
        }

        NUM_SOUND = resIDs.length - INDEX_FIRST_POOL_SOUND;
        sound = new int[NUM_SOUND][2];
        bIsPlaying = new boolean[NUM_SOUND];

        // The maximum number of simultaneous streams equals the number of pool sounds.
        soundPool = new SoundPool(NUM_SOUND, AudioManager.STREAM_MUSIC, 0);

        for (int i = 0; i < NUM_SOUND; i++) {
            // SoundPool loads asynchronously, so a play issued right after this may be silent
            // until the sample has loaded.
            sound[i][0] = soundPool.load(mContext, resIDs[INDEX_FIRST_POOL_SOUND + i], 1);
            bIsPlaying[i] = false;
        }
    }

    public static void release() {

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
            bIsMusicPlaying = false;
        }

        if (soundPool != null) {
            for (int i = 0; i < NUM_SOUND; i++) {
                bIsPlaying[i] = false;
            }

            soundPool.release();
            soundPool = null;
            // Nulling sound makes every pool branch skip until loadSounds runs again; resSound and
            // mContext are kept, so the all-index loops still iterate.
            sound = null;
        }
    }


    // **************************************************************
    // ******************PLAY SOUND**********************************
    // **************************************************************

    public static synchronized void playSound(int idxSound, boolean loop) {
        if (!bSoundEnabled || idxSound < 0) return;

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The stream's current volume index is passed below as both the left and right volume.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (idxSound < NUM_MUSIC) {
            if (musicPlayer != null && idxSound >= 0) {
                // Calling again for the slot already playing does nothing; otherwise the old
                // player is released and a new one is built, because a stopped MediaPlayer cannot
                // simply be started again.
                if (!musicPlayer.isPlaying() || lastMusicStart != idxSound) {
                    try {
                        musicPlayer.release();
                    } catch (Exception e) {
                    }

                    try {
                        // This replaces the released player; create gives null when the sound
                        // cannot be opened, and the calls below then fail silently.
                        musicPlayer = MediaPlayer.create(mContext, resSound[idxSound]);
                    } catch (Exception e) {
                    }
                    try {
                        musicPlayer.setLooping(loop);
                    } catch (Exception e) {
                    }

                    try {
                        musicPlayer.setVolume(streamVolume, streamVolume);
                    } catch (Exception e) {
                    }

                    try {
                        musicPlayer.start();
                    } catch (Exception e) {
                    }

                    lastMusicStart = idxSound;

                    bIsMusicPlaying = true;
                }
            }
        } else {
            if (soundPool != null && sound != null && idxSound < INDEX_FIRST_POOL_SOUND + NUM_SOUND) {
                if (!bIsPlaying[idxSound - INDEX_FIRST_POOL_SOUND]) {
                    // SoundPool loop count: 0 plays once, and -1 repeats until stopped.
                    int pool_loop = 0;
                    if (loop) {
                        pool_loop = -1;
                        bIsPlaying[idxSound - INDEX_FIRST_POOL_SOUND] = true;
                    }

                    sound[idxSound - INDEX_FIRST_POOL_SOUND][1] = soundPool.play(sound[idxSound - INDEX_FIRST_POOL_SOUND][0], streamVolume, streamVolume, 1, pool_loop, 1f);

                }
            }
        }
    }

    /**
     * Same flow as the boolean overload, but it takes a SoundPool loop count instead of a flag.
     */
    public static synchronized void playSound(int idxSound, int loop) {
        // loop: -1 per loop infinito, > 0 per il numero di loop restanti
        if (!bSoundEnabled || idxSound < 0) return;

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (idxSound < NUM_MUSIC) {
            if (musicPlayer != null && idxSound >= 0) {
                if (!musicPlayer.isPlaying() || lastMusicStart != idxSound) {
                    try {
                        musicPlayer.release();
                    } catch (Exception e) {
                    }

                    try {
                        musicPlayer = MediaPlayer.create(mContext, resSound[idxSound]);
                    } catch (Exception e) {
                    }
                    // Music has no repeat count: only -1 loops, and any other value plays the
                    // track once.
                    if (loop == -1) {
                        try {
                            musicPlayer.setLooping(true);
                        } catch (Exception e) {
                        }
                    }

                    try {
                        musicPlayer.setVolume(streamVolume, streamVolume);
                    } catch (Exception e) {
                    }

                    try {
                        musicPlayer.start();
                    } catch (Exception e) {
                    }

                    lastMusicStart = idxSound;

                    bIsMusicPlaying = true;
                }
            }
        } else {
            if (soundPool != null && sound != null && idxSound < INDEX_FIRST_POOL_SOUND + NUM_SOUND) {
                if (!bIsPlaying[idxSound - INDEX_FIRST_POOL_SOUND]) {
                    if (loop == -1) {
                        bIsPlaying[idxSound - INDEX_FIRST_POOL_SOUND] = true;
                    }

                    // The count goes straight to SoundPool, so a value of 2 plays the sound three
                    // times in all.
                    sound[idxSound - INDEX_FIRST_POOL_SOUND][1] = soundPool.play(sound[idxSound - INDEX_FIRST_POOL_SOUND][0], streamVolume, streamVolume, 1, loop, 1f);
                }
            }
        }
    }


    // **************************************************************
    // ******************STOP/PAUSE SOUND****************************
    // **************************************************************

    public static void stopSound(int idxSound) {
        if (idxSound >= 0) {

            if (idxSound < NUM_MUSIC) {
                // Any music index stops the shared player, not only the slot that was last
                // started.
                if (musicPlayer != null && idxSound >= 0) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception e) {
                    }

                    lastMusicStart = -1;

                    bIsMusicPlaying = false;
                }
            } else {
                if (soundPool != null && sound != null && idxSound < INDEX_FIRST_POOL_SOUND + NUM_SOUND) {
                    bIsPlaying[idxSound - INDEX_FIRST_POOL_SOUND] = false;
                    try {
                        // Stops only the latest stream of this sound; earlier overlapping one-shot
                        // plays keep running.
                        soundPool.stop(sound[idxSound - INDEX_FIRST_POOL_SOUND][1]);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public static void stopSounds() {
        // Walks every index, music and pool; unlike pauseSounds it does not test resSound for
        // null, so loadSounds must have run first.
        for (int i = 0; i < resSound.length; i++)
            stopSound(i);
    }


    public static void pauseSound(int idxSound) {
        if (idxSound >= 0) {

            if (idxSound < NUM_MUSIC) {
                // All music slots share one player: only the slot last started records its state.
                if (musicPlayer != null && idxSound == lastMusicStart) {
                    if (musicPlayer.isPlaying()) {
                        bIsMusicPlaying = true;
                        try {
                            musicPlayer.pause();
                        } catch (Exception e) {
                        }
                    } else {
                        // Records that music was idle, so resumeSound will not start it.
                        bIsMusicPlaying = false;
                    }
                }
            } else {
                if (soundPool != null && sound != null && idxSound < INDEX_FIRST_POOL_SOUND + NUM_SOUND) {
                    soundPool.pause(sound[idxSound - INDEX_FIRST_POOL_SOUND][1]);
                }
            }
        }
    }

    public static void resumeSound(int idxSound) {
        if (!bSoundEnabled || idxSound < 0) return;

        if (idxSound < NUM_MUSIC) {
            if (musicPlayer != null && idxSound >= 0) {
                // Tests the flag, not the slot, so every music index resumes the shared player.
                if (bIsMusicPlaying) {
                    try {
                        musicPlayer.start();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            if (soundPool != null && sound != null && idxSound < INDEX_FIRST_POOL_SOUND + NUM_SOUND) {
                soundPool.resume(sound[idxSound - INDEX_FIRST_POOL_SOUND][1]);
            }
        }
    }

    public static void pauseSounds() {
        if (resSound != null)
            for (int i = 0; i < resSound.length; i++)
                pauseSound(i);
    }

    public static void resumeSounds() {
        if (resSound != null)
            for (int i = 0; i < resSound.length; i++)
                resumeSound(i);
    }

    // **************************************************************
    // ******************OTHER STUFF*********************************
    // **************************************************************

    public static void setEnabledSounds(boolean enabled) {
        bSoundEnabled = enabled;
    }

    public static boolean isEnabledSounds() {
        return bSoundEnabled;
    }

    public static void mute(boolean bmute) {
        if (bmute) {
            pauseSounds();
            // Once disabled, playSound and resumeSound ignore calls until sounds are enabled
            // again.
            setEnabledSounds(false);
        } else {
            // Enabling comes first because resumeSound returns at once while sounds are disabled.
            setEnabledSounds(true);
            resumeSounds();
        }
    }
}
