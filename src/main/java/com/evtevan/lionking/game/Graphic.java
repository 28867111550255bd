/*
 * Holds a bitmap, its resource id and a position whose x and y mark the bitmap's centre, from
 * which the top-left drawing corner is derived.
 */
package com.evtevan.lionking.game;

import android.graphics.Bitmap;

public class Graphic {

  private static String TAG = Graphic.class.getSimpleName();
  private Bitmap mBitmap;
  private int mX = 0;
  private int mY = 0;
  private int mBitmapId;

  public Graphic(int x, int y) {
    setX(x);
    setY(y);
  }

  public void setBitmap(Bitmap bm) {
    this.mBitmap = bm;
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }

  public int getBitmapId() {
    return mBitmapId;
  }

  public void setBitmapId(int mBitmapId) {
    this.mBitmapId = mBitmapId;
  }

  public int getX() {
    return mX;
  }

  public void setX(int x) {
    this.mX = x;
  }

  /**
   * Left edge from the centre: x 100 with a 40-pixel-wide bitmap gives 80; a bitmap must be set
   * first.
   */
  public int getTouchedX() {
    return mX - (mBitmap.getWidth() / 2);
  }

  public int getTouchedY() {
    return mY - (mBitmap.getHeight() / 2);
  }

  public int getY() {
    return mY;
  }

  public void setY(int y) {
    this.mY = y;
  }

}
