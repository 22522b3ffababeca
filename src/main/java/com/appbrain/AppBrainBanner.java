/*
 * A FrameLayout that hands its behaviour to a BannerController: measuring, refreshing on attach
 * and on visibility changes, and pausing or resuming with its window's visibility all go to the
 * controller. The controller calls back through the BannerHostView methods to run FrameLayout's
 * own measuring and to swap in the ad view. Each constructor makes the controller once.
 */
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.appbrain.banner.BannerConfig;
import com.appbrain.banner.BannerController;
import com.appbrain.banner.BannerHost;
import com.appbrain.banner.DefaultBannerFactory;
import com.appbrain.banner.SdkState;

/**
 * The banner view that an app puts in its layout, or creates in code with a {@link BannerConfig}.
 */
public class AppBrainBanner extends FrameLayout implements BannerHost.BannerHostView {
  /**
   * The banner's size in one direction.
   */
  public enum BannerSize {
    STANDARD,
    LARGE,
    RESPONSIVE,
    MATCH_PARENT
  }

  private final BannerController controller;

  /**
   * Made from a layout: the attribute "design" picks the built-in banner's design.
   */
  public AppBrainBanner(Context context, AttributeSet attrs) {
    super(context, attrs);
    BannerConfig.Builder builder = new BannerConfig.Builder();
    // The design index read from the layout attribute becomes the config's layoutMode, read with
    // DESIGNS, 3, as the number of designs.
    builder.layoutMode = BannerConfig.readIndexAttribute(attrs, isInEditMode(), "design", DefaultBannerFactory.DESIGNS);
    controller = start(builder.build());
  }

  public AppBrainBanner(Context context, BannerConfig config) {
    super(context);
    controller = start(config);
  }

  private BannerController start(BannerConfig config) {
    // In the layout editor preview the library is not initialised, but a controller is still made.
    if (!isInEditMode()) {
      SdkState.getInstance().init(getContext());
    }
    return new BannerController(this, config);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The controller decides the size; FrameLayout's measuring runs only through superMeasure.
    controller.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public final void superMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Exposes FrameLayout's measuring, since this class's onMeasure goes to the controller.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Refreshes when the view is attached, and below on each visibility change of this view or an
    // ancestor.
    controller.refresh();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    controller.refresh();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // INVISIBLE and GONE both pause.
    if (visibility == VISIBLE) {
      controller.resume();
    } else {
      controller.pause();
    }
  }

  @Override
  public final boolean isVisible() {
    // isShown is true only when this view and all its ancestors are visible and attached to a
    // window.
    return isShown();
  }

  @Override
  public final void setAdView(View view, FrameLayout.LayoutParams params) {
    // Holds one ad view at a time: the old one is removed first, and null just clears the banner.
    removeAllViews();
    if (view != null) {
      addView(view, params);
    }
  }
}
