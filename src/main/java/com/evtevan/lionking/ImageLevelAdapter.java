/*
 * Feeds a gallery of level thumbnails, one per level, where only the first mCount levels are shown
 * and the count grows by one when the last shown item is chosen. A single shared instance is
 * created through initImageLevelAdapter, and its static Context, level table and resource-id table
 * back the static helpers, so that call must come first. Bitmaps are decoded from drawable
 * resources on demand and kept in a soft-reference cache keyed by resource id.
 */
package com.evtevan.lionking;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evtevan.lionking.game.GameType;
import com.evtevan.lionking.utils.GlobalUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLevelAdapter extends BaseAdapter {

  private static String TAG = ImageLevelAdapter.class.getSimpleName();
  public static final String IMAGE = "image_";
  private static final String RES_TYPE = "drawable";

  private int mCount;

  private static Context mContext;
  private static ImageLevelAdapter imageLevelAdapter;

  private int mGalleryItemBackground;
  private int mWidth;
  private int mHeight;
  private static final int GALLERY_WIDTH = 120;
  private static final int GALLERY_HEIGHT = 90;

  /**
   * Level table indexed by position, holding GameType ordinals: positions 0-9 are x3, 10-24 x4,
   * 25-39 x5 and 40-49 x6, fifty levels in all; its length also sets the size of mImageIds.
   */
  private static Integer[] mGameTypes = {GameType.x3.getOrdinal(), GameType.x3.getOrdinal(), GameType.x3.getOrdinal(),
      GameType.x3.getOrdinal(), GameType.x3.getOrdinal(), GameType.x3.getOrdinal(), GameType.x3.getOrdinal(),
      GameType.x3.getOrdinal(), GameType.x3.getOrdinal(), GameType.x3.getOrdinal(), GameType.x4.getOrdinal(),
      GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(),
      GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(),
      GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x4.getOrdinal(),
      GameType.x4.getOrdinal(), GameType.x4.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(),
      GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(),
      GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(),
      GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(), GameType.x5.getOrdinal(),
      GameType.x5.getOrdinal(), GameType.x6.getOrdinal(), GameType.x6.getOrdinal(), GameType.x6.getOrdinal(),
      GameType.x6.getOrdinal(), GameType.x6.getOrdinal(), GameType.x6.getOrdinal(), GameType.x6.getOrdinal(),
      GameType.x6.getOrdinal(), GameType.x6.getOrdinal(), GameType.x6.getOrdinal()};

  /**
   * Filled by initResources with the drawable id for each level; getIdentifier yields 0 for a name
   * with no such resource.
   */
  private static Integer[] mImageIds = new Integer[mGameTypes.length];

  private ImageCache mImageCache;

  /**
   * position is the last unlocked level index; the count becomes position + 1, so position 4 shows
   * five items, 0 to 4, unless position already reaches the table length.
   */
  private ImageLevelAdapter(Context context, TypedArray typedArray, int position) {
    mContext = context;
    mCount = position;
    mImageCache = new ImageCache();
    // Reads the first attribute of the styled array as the item background, 0 when unset; the
    // array is recycled here, so the caller must not use it afterwards.
    mGalleryItemBackground = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    initResources();
    if (mCount < mImageIds.length) {
      mCount = mCount + 1;
    }
    // Thumbnail size of 120 by 90 dip, turned into pixels once and used for every view.
    mWidth = GlobalUtils.convertDip(GALLERY_WIDTH);
    mHeight = GlobalUtils.convertDip(GALLERY_HEIGHT);
  }

  /**
   * Unlocks the next level when the chosen position is the last shown one and not the final level:
   * with a count of 5, choosing position 4 raises it to 6 and refreshes the gallery, while other
   * positions change nothing. Needs the shared adapter to exist.
   */
  public static void update(int position) {
    if (position == getImageLevelAdapter().getCount() - 1 && position < mGameTypes.length - 1) {
      getImageLevelAdapter().setCount((getImageLevelAdapter().getCount() + 1));
      getImageLevelAdapter().notifyParent();
    }
  }

  private void notifyParent() {
    super.notifyDataSetChanged();
  }

  private void initResources() {
    Resources resources = mContext.getResources();
    String packageName = mContext.getPackageName();

    for (int i = 0; i < mGameTypes.length; i++) {
      // Looks up drawables named image_1, image_2 and so on, so position i maps to image_(i + 1).
      mImageIds[i] = resources.getIdentifier(IMAGE + (i + 1), RES_TYPE, packageName);
    }
  }

  public static Bitmap decodeResource(int resource) {
    BitmapFactory.Options ops = new BitmapFactory.Options();
    // Asks BitmapFactory for purgeable pixel memory; relies on the static Context set by the
    // constructor.
    ops.inPurgeable = true;
    return BitmapFactory.decodeResource(mContext.getResources(), resource, ops);
  }

  /**
   * Creates the shared adapter on the first call only; later calls return it and ignore their
   * arguments.
   */
  public static ImageLevelAdapter initImageLevelAdapter(Context context, TypedArray typedArray,
      int position) {
    if (imageLevelAdapter == null) {
      imageLevelAdapter = new ImageLevelAdapter(context, typedArray, position);
    }
    return imageLevelAdapter;
  }

  public static ImageLevelAdapter getImageLevelAdapter() {
    return imageLevelAdapter;
  }

  public static GameType getGameTypeByPosition(int position) {
    Integer gameTypeId = mGameTypes[position];
    // Indexes GameType.values() with the stored number, so that number must match the constant's
    // place in the enum.
    return GameType.values()[gameTypeId];
  }

  public static Bitmap getBitmapByPosition(int position) {
    return getImageLevelAdapter().getImageCache().getImage(position);
  }

  public static int getMaxItem() {
    // Highest valid level index, 49 for the fifty-entry table.
    return mImageIds.length - 1;
  }

  public int getDefaultPosition() {
    return this.getCount() - 1;
  }

  public int getCount() {
    return mCount;
  }

  public void setCount(int count) {
    this.mCount = count;
  }

  public ImageCache getImageCache() {
    return mImageCache;
  }

  public Object getItem(int position) {
    return mImageIds[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    // Each call fetches or decodes the bitmap and builds a new ImageView, stretched with FIT_XY to
    // the fixed thumbnail size; convertView is not reused.
    Bitmap bm = mImageCache.getImage(position);

    ImageView imageView = new ImageView(mContext);
    imageView.setImageBitmap(bm);
    imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setBackgroundResource(mGalleryItemBackground);

    return imageView;
  }

  public static class ImageCache {

    HashMap<Integer, SoftReference<Bitmap>> myCache;

    public ImageCache() {
      myCache = new HashMap<Integer, SoftReference<Bitmap>>();
    }

    /**
     * Looks up by the resource id for the given position; a missing entry, or a reference already
     * cleared by the garbage collector, causes a fresh decode that replaces the entry.
     */
    public Bitmap getImage(Integer i) {
      Integer myImageId = mImageIds[i];

      SoftReference<Bitmap> reference = myCache.get(myImageId);
      Bitmap bm = null;
      if (reference != null) {
        bm = reference.get();
      }

      if (bm == null) {
        bm = decodeResource(myImageId);
        reference = new SoftReference<Bitmap>(bm);
        myCache.put(myImageId, reference);
      }

      return bm;
    }
  }
}
