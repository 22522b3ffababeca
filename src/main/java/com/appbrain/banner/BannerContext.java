package com.appbrain.banner;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Gives banner views one fixed theme, whatever the app's theme is.
 */
final class BannerContext {
  private BannerContext() {
  }

  static Context wrap(Context context) {
    // The light device default theme makes banner views look the same under a dark app theme.
    return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
  }
}
