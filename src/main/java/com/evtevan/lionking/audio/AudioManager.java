/*
 * Plays sound effects through one static SoundPool. start must run first: it keeps the application
 * context rather than the activity, builds a new pool and loads every Sound, keeping the pool's
 * ids in an EnumMap. Until then, playSound does nothing.
 */
package com.evtevan.lionking.audio;

import android.content.Context;
import android.media.SoundPool;

import com.evtevan.lionking.audio.sound.Sound;

import java.util.EnumMap;
import java.util.Map;

public class AudioManager {

  private static Context mContext;
  private static SoundPool mSoundPool;
  private static final Map<Sound, Integer> mSoundIds = new EnumMap<Sound, Integer>(Sound.class);

  public static void start(Context context) {
    mContext = context.getApplicationContext();
    // A second start, as on recreation, releases the old pool; the ids in the map are overwritten
    // under the same keys.
    if (mSoundPool != null) {
      mSoundPool.release();
    }
    mSoundPool = new SoundPool.Builder().build();
    for (Sound sound : Sound.values()) {
      mSoundIds.put(sound, mSoundPool.load(mContext, sound.getResource(), 1));
    }
  }

  public static void playSound(Sound sound) {
    // Both fields are set together in start, so a non-null pool means Options gets a usable
    // context.
    if (mSoundPool != null && Options.getMusic(mContext)) {
      mSoundPool.play(mSoundIds.get(sound), 1, 1, 0, 0, 1);
    }
  }
}
