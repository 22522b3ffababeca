package com.appbrain.banner;

import android.view.View;

import androidx.annotation.IntDef;

import com.appbrain.util.ScreenUtils;

/**
 * Calculates the specified size of an ad.
 */
public abstract class AdSizeCalculator {

  /**
   * Holds a view for displaying an ad and associated information.
   */
  public static class AdViewHolder {
    public final View view;
    public final String tag;

    public AdViewHolder(View view, String tag) {
      this.view = view;
      this.tag = tag;
    }

    /**
     * Called when the ad is shown again.
     */
    public void onShown() {
    }

    /**
     * Called when the ad is not shown anymore.
     */
    public void onHidden() {
    }
  }

  @IntDef({SizeClass.LARGE, SizeClass.MEDIUM, SizeClass.SMALL})
  @interface SizeClass {
    /**
     * Large banner, at least 200dp wide.
     */
    int LARGE = 1;

    /**
     * Medium size, at least 50dp in both directions.
     */
    int MEDIUM = 2;

    /**
     * Small banner.
     */
    int SMALL = 3;
  }

  /**
   * Returns the {@link AdViewHolder} for displaying the ad,
   * given its size in pixels.
   */
  public abstract AdViewHolder createViewHolder(int widthPx, int heightPx);

  /**
   * Classifies a size in pixels into a {@link SizeClass}.
   */
  @SizeClass
  protected static int getSizeClass(int widthPx, int heightPx) {
    // A zero dimension means layout has not yet given this view any space.
    if (widthPx == 0 || heightPx == 0) {
      // We don't know how much space we have, go to the smallest size.
      return SizeClass.SMALL;
    }
    // Width alone decides LARGE, so a 300dp by 20dp strip is still LARGE.
    if (widthPx >= ScreenUtils.dpToPx(200.0F)) {
      return SizeClass.LARGE;
    } else if (widthPx >= ScreenUtils.dpToPx(50.0F) && heightPx >= ScreenUtils.dpToPx(50.0F)) {
      return SizeClass.MEDIUM;
    } else {
      return SizeClass.SMALL;
    }
  }
}
