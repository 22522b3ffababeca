package com.appbrain.banner;

import com.appbrain.proto.ads.InterstitialEvent;

/**
 * Makes the sources that interstitials show from.
 */
final class SourceFactory {
  private SourceFactory() {
  }

  static InterstitialEvent.Source defaultSource() {
    // When the remote setting "intinterval" is absent, the interval is 0 seconds.
    return createSource("interstitial", 0, "intinterval");
  }

  /**
   * Makes a source whose interval is the remote setting under the key, or the given seconds.
   */
  static InterstitialEvent.Source createSource(String name, int seconds, String key) {
    return new InterstitialEvent.Source(name, RemoteConfig.getInt(key, seconds));
  }
}
