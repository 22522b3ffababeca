package com.appbrain.banner;

import androidx.annotation.Nullable;

import com.appbrain.proto.ads.AdType;
import com.appbrain.proto.api.AdRequest;
import com.appbrain.proto.api.AdResponse;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.Callback;

import java.io.IOException;

/**
 * Asks the server for ads, and backs off per request after it failed.
 */
final class AdLoader {
  private static final AdLoader INSTANCE = new AdLoader();
  private final RequestThrottler throttler = new RequestThrottler();

  private AdLoader() {
  }

  static AdLoader getInstance() {
    return INSTANCE;
  }

  /**
   * Hands the server's {@link AdResponse} to the callback, or null when the request failed or waits
   * for its back-off.
   */
  final void load(AdType adType, @Nullable Integer adId, @Nullable String placement, final Callback callback) {
    // One back-off per combination; null parts appear as "null", e.g. ad id 5 without placement
    // ends in "/5/null".
    final String key = adType + "/" + adId + "/" + placement;
    // While the back-off lasts nothing is sent and the caller gets null at once, on the calling
    // thread.
    if (throttler.remainingDelay(key) > 0) {
      callback.onResult(null);
      return;
    }
    final AdRequest request = new AdRequest();
    request.adType = adType;
    request.adId = adId;
    request.placement = placement;
    new BackgroundTask() {
      @Override
      public final Object doInBackground() {
        try {
          Object ad = ApiClient.getInstance().send(request, "ad", AdResponse.DEFAULT);
          // A success clears the key's back-off; any I/O or runtime failure is recorded against it
          // instead.
          throttler.reset(key);
          return ad;
        } catch (IOException | RuntimeException e) {
          throttler.record(key);
          return null;
        }
      }

      @Override
      public final void onPostExecute(Object ad) {
        callback.onResult(ad);
      }
    }.execute();
  }
}
