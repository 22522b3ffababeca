package com.appbrain.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

/**
 * Finds the Activity behind a context.
 */
public final class ContextUtils {
  private ContextUtils() {
  }

  /**
   * Returns the Activity that the context is or wraps, or null.
   */
  @Nullable
  public static Activity resolve(Context context) {
    // Unwraps until an Activity is found. The application context, or a context that is not a
    // wrapper, gives null.
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return context instanceof Activity ? (Activity) context : null;
  }
}
