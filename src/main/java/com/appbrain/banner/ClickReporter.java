package com.appbrain.banner;

import android.net.Uri;

import com.appbrain.proto.ads.ClickEventType;
import com.appbrain.util.BackgroundTask;

/**
 * Reports clicks on promos to the server.
 */
final class ClickReporter {
  private static final ClickReporter INSTANCE = new ClickReporter();

  private ClickReporter() {
  }

  static ClickReporter getInstance() {
    return INSTANCE;
  }

  /**
   * Reports the click with its parameters (a price, or the times of a canceled click), and whether
   * the app is already installed.
   */
  final void reportClick(String promoId, ClickEventType type, String url, String params, boolean installed) {
    // All five values form one encoded body; type goes by its name and installed as "1" or "0".
    String report = new Uri.Builder().appendQueryParameter("id", promoId)
        .appendQueryParameter("type", type.name()).appendQueryParameter("url", url)
        .appendQueryParameter("params", params).appendQueryParameter("installed", installed ? "1" : "0")
        .build().getEncodedQuery();
    // Sent off the calling thread; ApiClient.report only logs a failure, so nothing reaches the
    // caller.
    BackgroundTask.runInBackground(() -> ApiClient.getInstance().report("click", report));
  }
}
