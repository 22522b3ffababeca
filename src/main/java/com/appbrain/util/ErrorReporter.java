package com.appbrain.util;

import android.util.Log;

/**
 * Reports errors and warnings of the library to the log.
 */
public final class ErrorReporter {
  /**
   * Same tag as Logger, so both show under one log filter.
   */
  private static final String TAG = "AppBrain";

  private ErrorReporter() {
  }

  public static void reportError(String message) {
    Log.e(TAG, message);
  }

  public static void reportError(String message, Throwable t) {
    Log.e(TAG, message, t);
  }

  public static void reportWarning(String message) {
    Log.w(TAG, message);
  }
}
