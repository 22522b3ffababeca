package com.appbrain.util;

import android.util.Log;

/**
 * The library's log.
 */
public final class Logger {
  private static final String TAG = "AppBrain";

  private Logger() {
  }

  public static void log(String message) {
    Log.d(TAG, message);
  }

  /**
   * Logs the message as an error when the condition does not hold.
   */
  public static void check(boolean condition, String message) {
    if (!condition) {
      // Only logs; execution goes on either way.
      Log.e(TAG, message);
    }
  }
}
