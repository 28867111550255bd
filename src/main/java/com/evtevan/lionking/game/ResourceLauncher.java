/*
 * A process-wide static cache of puzzle bitmaps: a scratch image with portrait and landscape
 * variants, the two backgrounds, a list of cut pieces, and per-orientation maps of shuffled pieces
 * keyed by integer. Each value is reached through its own plain static getter and setter, with no
 * checks or locking. A getter returns null until its setter has run, and again after
 * invalidateResources has cleared that entry. Because the fields are static, they outlive any one
 * activity and are shared by every activity instance in the process.
 */
package com.evtevan.lionking.game;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class ResourceLauncher {

  private static Bitmap mScratch;
  private static Bitmap mScratchPortrait;
  private static Bitmap mScratchLandscape;
  private static Bitmap mBackgroundPortrait;
  private static Bitmap mBackgroundLandscape;
  private static List<Bitmap> mBitmapsCut;
  private static Map<Integer, Bitmap> mBitmapsShufflePortrait;
  private static Map<Integer, Bitmap> mBitmapsShuffleLandscape;

  /**
   * EvteVan.onCreate calls this when it has no saved state. It nulls the three scratch entries,
   * the cut list and both shuffle maps, and leaves both background bitmaps as they were.
   */
  public static void invalidateResources() {
    mScratch = null;
    mScratchPortrait = null;
    mScratchLandscape = null;
    mBitmapsCut = null;
    mBitmapsShufflePortrait = null;
    mBitmapsShuffleLandscape = null;
  }

  public static Bitmap getScratch() {
    return mScratch;
  }

  public static void setScratch(Bitmap scratch) {
    mScratch = scratch;
  }

  public static Bitmap getScratchPortrait() {
    return mScratchPortrait;
  }

  public static void setScratchPortrait(Bitmap scratchPortrait) {
    mScratchPortrait = scratchPortrait;
  }

  public static Bitmap getScratchLandscape() {
    return mScratchLandscape;
  }

  public static void setScratchLandscape(Bitmap scratchLandscape) {
    mScratchLandscape = scratchLandscape;
  }

  public static Bitmap getBackgroundPortrait() {
    return mBackgroundPortrait;
  }

  public static void setBackgroundPortrait(Bitmap backgroundPortrait) {
    mBackgroundPortrait = backgroundPortrait;
  }

  public static Bitmap getBackgroundLandscape() {
    return mBackgroundLandscape;
  }

  public static void setBackgroundLandscape(Bitmap backgroundLandscape) {
    mBackgroundLandscape = backgroundLandscape;
  }

  public static List<Bitmap> getBitmapsCut() {
    return mBitmapsCut;
  }

  public static void setBitmapsCut(List<Bitmap> bitmapsCut) {
    mBitmapsCut = bitmapsCut;
  }

  public static Map<Integer, Bitmap> getBitmapsShufflePortrait() {
    return mBitmapsShufflePortrait;
  }

  public static void setBitmapsShufflePortrait(Map<Integer, Bitmap> bitmapsShufflePortrait) {
    mBitmapsShufflePortrait = bitmapsShufflePortrait;
  }

  public static Map<Integer, Bitmap> getBitmapsShuffleLandscape() {
    return mBitmapsShuffleLandscape;
  }

  public static void setBitmapsShuffleLandscape(Map<Integer, Bitmap> bitmapsShuffleLandscape) {
    mBitmapsShuffleLandscape = bitmapsShuffleLandscape;
  }
}
