/*
 * Stores and reads the music on/off setting in private shared preferences named after the EvteVan
 * class, defaulting to on when never saved.
 */
package com.evtevan.lionking.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtevan.lionking.EvteVan;

public class Options {

  private static final String OPT_MUSIC = "music";
  private static final boolean OPT_MUSIC_DEF = true;

  private final static String DEFENDCASTLE_OPTIONS = EvteVan.class.getName();

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(DEFENDCASTLE_OPTIONS, Context.MODE_PRIVATE);
  }

  public static boolean getMusic(Context context) {
    return getPreferences(context).getBoolean(OPT_MUSIC, OPT_MUSIC_DEF);
  }

  public static boolean putMusic(Context context, boolean value) {
    // commit writes synchronously and returns whether the write succeeded.
    return getPreferences(context).edit().putBoolean(OPT_MUSIC, value).commit();
  }
}
