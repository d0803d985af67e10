/*
 * Keeps one shared SoundPool for short sound effects. init loads the tap and win clips, and play
 * plays a loaded clip by its SoundPool sample ID at full volume, once.
 */
package com.example.china.horsetest2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayUtils {
    static Context mContext;
    /**
     * Plays at most two effects at once, on the system audio stream.
     */
    public static SoundPool mSoundPlayer = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
    public static SoundPlayUtils soundPlayUtils;

    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }

        mContext = context;
        // The sample IDs returned by load are discarded; callers pass IDs to play directly, as
        // Home does with 1 for the tap sound.
        mSoundPlayer.load(mContext, R.raw.tap, 1); // 音效：点击
        mSoundPlayer.load(mContext, R.raw.win, 1); // 音效：胜利

        return soundPlayUtils;
    }

    public static void play(int sound) {
        // Plays with left and right volume 1, priority 1, no looping and normal rate.
        mSoundPlayer.play(sound, 1, 1, 1, 0, 1);
    }
}
