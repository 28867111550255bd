/*
 * Lists the four states a game can be in, from before start to wallpaper.
 */
package com.evtevan.lionking.game;

public enum GameStatus {
  beforeStart,
  started,
  completed,
  wallpaper
}
