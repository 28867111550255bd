// Host stand-in, built into the tests only: Robolectric's SurfaceView holder hands out no canvas.
// On a device the holder gives a canvas on the surface; this shadow gives a Canvas over a Bitmap
// the size of the view (the frame that would be on screen) and keeps the holder's callbacks.
package com.evtevan.lionking.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {

  private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
    @Override
    public Canvas lockCanvas(Rect dirty) {
      // dirty is ignored; a device surface clips its canvas to it.
      return new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888));
    }
  };

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return mHolder;
  }
}
