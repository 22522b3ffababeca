package com.appbrain.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * What the banner view forwards to its controller.
 */
public interface BannerHost {
  void load();

  void measure(int widthMeasureSpec, int heightMeasureSpec);

  void pause();

  void resume();

  void refresh();

  /**
   * The banner view, as its controller uses it.
   */
  interface BannerHostView {
    Context getContext();

    boolean isInEditMode();

    boolean isVisible();

    /**
     * Same contract as View.post: false when the task could not be queued.
     */
    boolean post(Runnable task);

    int getWidth();

    int getHeight();

    void setAdView(View view, FrameLayout.LayoutParams params);

    /**
     * FrameLayout's own onMeasure; the view's onMeasure hands measuring to the controller, which
     * calls this.
     */
    void superMeasure(int widthMeasureSpec, int heightMeasureSpec);
  }
}
