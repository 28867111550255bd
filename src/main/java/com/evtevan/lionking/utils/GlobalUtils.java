/*
 * Static helpers that convert dip to pixels and read an activity's current orientation.
 */
package com.evtevan.lionking.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

public class GlobalUtils {

  /**
   * Uses the system display metrics and truncates the result, so at density 1.5, 3 dip gives 4.5
   * and returns 4.
   */
  public static int convertDip(int dip) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
        Resources.getSystem().getDisplayMetrics());
  }

  public static int getOrientation(Activity activity) {
    return activity.getResources().getConfiguration().orientation;
  }
}
