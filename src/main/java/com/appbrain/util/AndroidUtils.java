package com.appbrain.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

/**
 * Helpers for the device and the UI thread.
 */
public final class AndroidUtils {
  private AndroidUtils() {
  }

  public static boolean isLargeScreen(Context context) {
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Size values rise from small to xlarge, so xlarge counts as large.
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Runs the task now when called on the UI thread, else posts it there.
   */
  public static void runOnUiThread(Runnable task) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      task.run();
    } else {
      // The posted task runs later, after the main thread's current work.
      new Handler(Looper.getMainLooper()).post(task);
    }
  }
}
