/*
 * Scales dp by the display density stored by init and rounds to pixels; for example 50 dp at
 * density 2 gives 100, and before init the factor is 1.
 */
package com.appbrain.util;

import android.content.Context;

/**
 * Converts sizes with the screen's density.
 */
public final class ScreenUtils {
  private static volatile float density = 1.0F;

  private ScreenUtils() {
  }

  public static void init(Context context) {
    density = context.getResources().getDisplayMetrics().density;
  }

  public static int dpToPx(float dp) {
    return Math.round(dp * density);
  }
}
