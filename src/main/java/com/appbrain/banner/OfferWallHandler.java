package com.appbrain.banner;

import android.content.Context;

import androidx.annotation.Nullable;

import com.appbrain.proto.ads.OfferWallSource;

/**
 * Shows the offer wall: the server's offer wall page in the library's Activity.
 */
public final class OfferWallHandler {
  private OfferWallHandler() {
  }

  /**
   * The options that the offer wall is shown with, and what made it show.
   */
  public static final class OfferWallConfig {
    final InternalAdOptions options;
    final OfferWallSource source;

    public OfferWallConfig(InternalAdOptions options, OfferWallSource source) {
      this.options = options;
      this.source = source;
    }
  }

  public static void showOfferWall(@Nullable Context context, OfferWallConfig config) {
    // src is the source's string, "null" for a null source; the options' banner id goes with the
    // Activity.
    AdActivity.start(context, config.options.page("offerwall")
        .appendQueryParameter("src", String.valueOf(config.source)).build(), config.options.options.bannerId);
  }

  /**
   * The chance that an interstitial event shows the offer wall instead, when the event has none:
   * the remote setting "owprob".
   */
  static double getDefaultProbability() {
    // 0.1 applies when the setting is missing or no number; a setting "0.25" gives a 25% chance.
    return RemoteConfig.getDouble("owprob", 0.1);
  }
}
