/*
 * Keeps a list of piece bitmaps together with a shuffled order of their indexes and a map of
 * scaled copies for display. shuffle must run before prepareViewBitmap, which does nothing until
 * the list is shuffled, then builds or reuses the scaled map for the current screen orientation.
 * recalculateShuffle swaps two pieces within the order, and Parameters carries the target piece
 * size used for scaling.
 */
package com.evtevan.lionking.game;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MoveBitmap implements Serializable {

  private static String TAG = MoveBitmap.class.getSimpleName();
  private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
  /**
   * Permutation of indexes into mBitmapList, rebuilt by shuffle and changed afterwards only by
   * swaps.
   */
  private List<Integer> mShuffleBitmap = new Vector<Integer>();
  /**
   * Scaled bitmaps keyed by their original index in mBitmapList, not by their place in the
   * shuffled order.
   */
  private Map<Integer, Bitmap> mBitmapListView = new HashMap<Integer, Bitmap>();
  private boolean mShuffled = false;
  private Parameters mParameters;


  public MoveBitmap(List<Bitmap> bitmapList) {
    setBitmapList(bitmapList);
  }

  public MoveBitmap(List<Bitmap> bitmapList, Parameters parameters) {
    this.setBitmapList(bitmapList);
    this.setParameters(parameters);
  }


  public void shuffle() {
    // An empty or null list leaves the order and the shuffled flag unchanged.
    if (null == mBitmapList || mBitmapList.size() == 0) {
      return;
    }
    // Rebuilds the identity order 0..n-1 before shuffling, so repeated calls never grow the list.
    mShuffleBitmap.clear();
    for (int i = 0; i < mBitmapList.size(); i++) {
      mShuffleBitmap.add(i);
    }
    Collections.shuffle(mShuffleBitmap);
    mShuffled = true;
  }

  public void prepareViewBitmap(int screenOrientation) {
    if (isShuffled()) {
      // Reuses the scaled maps held by ResourceLauncher only when both orientations are stored;
      // otherwise every piece is rescaled.
      if (ResourceLauncher.getBitmapsShufflePortrait() != null
          && ResourceLauncher.getBitmapsShuffleLandscape() != null) {
        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
          mBitmapListView = ResourceLauncher.getBitmapsShufflePortrait();
        } else {
          mBitmapListView = ResourceLauncher.getBitmapsShuffleLandscape();
        }
      } else {
        mBitmapListView.clear();
        for (Integer shuffleId : mShuffleBitmap) {
          // Scales to the piece size from Parameters without filtering, so Parameters must be set
          // before this runs.
          Bitmap shuffleBitmapCut = Bitmap.createScaledBitmap(mBitmapList.get(shuffleId), getParameters().getBitmapWidth(), getParameters().getBitmapHeight(), false);
          mBitmapListView.put(shuffleId, shuffleBitmapCut);
        }

        // Stores the newly built map for this orientation only if none is held yet, so the first
        // map built per orientation is the one kept.
        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
          if (ResourceLauncher.getBitmapsShufflePortrait() == null) {
            ResourceLauncher.setBitmapsShufflePortrait(mBitmapListView);
          }
        } else {
          if (ResourceLauncher.getBitmapsShuffleLandscape() == null) {
            ResourceLauncher.setBitmapsShuffleLandscape(mBitmapListView);
          }
        }
      }
    }
  }

  /**
   * Swaps the two ids wherever they occur in the order: with [2, 0, 1], down 2 and up 1 give [1,
   * 0, 2]. The second test compares the value read before the first assignment, so one entry is
   * never swapped twice; equal ids change nothing.
   */
  public void recalculateShuffle(int bitmapIdDown, int bitmapIdUp) {
    if (bitmapIdDown != bitmapIdUp) {
      for (int i = 0; i < mShuffleBitmap.size(); i++) {
        Integer shuffleId = mShuffleBitmap.get(i);
        if (bitmapIdDown == shuffleId) {
          mShuffleBitmap.set(i, bitmapIdUp);
        }
        if (bitmapIdUp == shuffleId) {
          mShuffleBitmap.set(i, bitmapIdDown);
        }
      }
    }
  }



  public List<Bitmap> getBitmapList() {
    return mBitmapList;
  }

  public void setBitmapList(List<Bitmap> mBitmapList) {
    this.mBitmapList = mBitmapList;
  }

  public List<Integer> getShuffleBitmap() {
    return mShuffleBitmap;
  }

  public void setShuffleBitmap(List<Integer> mShuffleBitmap) {
    this.mShuffleBitmap = mShuffleBitmap;
  }

  public Map<Integer, Bitmap> getBitmapView() {
    return mBitmapListView;
  }

  public boolean isShuffled() {
    return mShuffled;
  }

  public void setShuffled(boolean mShuffled) {
    this.mShuffled = mShuffled;
  }

  public Parameters getParameters() {
    return mParameters;
  }

  public void setParameters(Parameters mParameters) {
    this.mParameters = mParameters;
  }

  /**
   * Size and scale settings for pieces; within this class only the bitmap width and height are
   * read, as the target size for scaling.
   */
  public static class Parameters {

    private int mMoveWidth;
    private int mMoveHeight;
    private float mXScale;
    private float mYScale;
    private int mBitmapWidth;
    private int mBitmapHeight;


    public Parameters() {}

    public Parameters(int moveWidth, int moveHeight, float xScale, float yScale, int bitmapWidth, int bitmapHeight) {
      mMoveWidth = moveWidth;
      mMoveHeight = moveHeight;
      mXScale = xScale;
      mYScale = yScale;
      mBitmapWidth = bitmapWidth;
      mBitmapHeight = bitmapHeight;
    }

    public int getMoveHeight() {
      return mMoveHeight;
    }

    public void setMoveHeight(int mMoveHeight) {
      this.mMoveHeight = mMoveHeight;
    }

    public int getMoveWidth() {
      return mMoveWidth;
    }

    public void setMoveWidth(int mMoveWidth) {
      this.mMoveWidth = mMoveWidth;
    }

    public float getXScale() {
      return mXScale;
    }

    public void setXScale(float mXScale) {
      this.mXScale = mXScale;
    }

    public float getYScale() {
      return mYScale;
    }

    public void setYScale(float mYScale) {
      this.mYScale = mYScale;
    }

    public int getBitmapWidth() {
      return mBitmapWidth;
    }

    public void setBitmapWidth(int mBitmapWidth) {
      this.mBitmapWidth = mBitmapWidth;
    }

    public int getBitmapHeight() {
      return mBitmapHeight;
    }

    public void setBitmapHeight(int mBitmapHeight) {
      this.mBitmapHeight = mBitmapHeight;
    }
  }
}
