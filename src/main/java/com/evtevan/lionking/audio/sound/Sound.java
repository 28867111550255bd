/*
 * Sound effects, each holding the raw resource id that AudioManager.start loads.
 */
package com.evtevan.lionking.audio.sound;

import com.evtevan.lionking.R;

public enum Sound {
  switchpuzzle(R.raw.switchpuzzle);

  private final int mResource;

  Sound(int resource) {
    mResource = resource;
  }

  public int getResource() {
    return mResource;
  }
}
