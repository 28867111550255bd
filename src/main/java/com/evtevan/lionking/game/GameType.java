/*
 * Puzzle sizes: each constant holds the side N of an N x N grid, so x4 means 16 pieces.
 */
package com.evtevan.lionking.game;

public enum GameType {
  x3(3),
  x4(4),
  x5(5),
  x6(6);

  private final int mQuantity;

  GameType(int quantity) {
    mQuantity = quantity;
  }

  public int getOrdinal() {
    return ordinal();
  }

  public int getQuantity() {
    return mQuantity;
  }
}
