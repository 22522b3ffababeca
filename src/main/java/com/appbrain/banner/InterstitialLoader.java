package com.appbrain.banner;

import android.content.Context;

import androidx.annotation.Nullable;

import com.appbrain.AdIdentifier;
import com.appbrain.proto.ads.InterstitialEvent;
import com.appbrain.proto.ads.OfferWallSource;
import com.appbrain.util.Callback;
import com.appbrain.util.Preferences;
import com.appbrain.util.PrefsManager;

/**
 * Shows an interstitial, the server's interstitial page in the library's Activity (for the ad id
 * given, or else the options' one), or with a given probability the offer wall instead. A source
 * shows again only once its interval has passed.
 */
final class InterstitialLoader {
  private final InternalAdOptions options;
  private final InterstitialEvent.Source source;
  @Nullable
  private final AdIdentifier adId;
  @Nullable
  private final Callback listener;
  private final boolean muted;
  private boolean ready;

  InterstitialLoader(InternalAdOptions options, InterstitialEvent.Source source, @Nullable AdIdentifier adId,
      @Nullable Callback listener, boolean muted) {
    this.options = options;
    this.source = source;
    this.adId = adId;
    this.listener = listener;
    this.muted = muted;
  }

  private static boolean waiting(InterstitialEvent.Source source) {
    int now = (int) (System.currentTimeMillis() / 1000);
    // A source waits for its interval after its last showing, e.g. shown at 1000 with 600 seconds,
    // it waits until 1600.
    return now < PrefsManager.getInstance().store.get().getInt("shown_" + source.name, 0) + source.seconds;
  }

  final void prepare(Context context) {
    // Readiness is fixed here; show trusts it without checking the interval again.
    ready = !waiting(source);
  }

  /**
   * Returns whether the interstitial or the offer wall showed, and logs an interstitial sample.
   */
  final boolean show(Context context, InterstitialEvent.Source offerWallSource, double probability,
      @Nullable OfferWallSource offerWallType) {
    // The offer wall chance comes first: probability 0 never picks it, 1 always does unless its
    // source still waits.
    boolean offerWall = Math.random() < probability && !waiting(offerWallSource);
    // With neither, nothing shows, no time is stored and the listener is not called.
    if (!offerWall && !ready) {
      return false;
    }
    InterstitialEvent.Source shown = offerWall ? offerWallSource : source;
    if (offerWall) {
      OfferWallHandler.showOfferWall(context, new OfferWallHandler.OfferWallConfig(options, offerWallType));
    } else {
      // An explicit ad id wins over the options' banner id.
      AdActivity.start(context, options.page("interstitial").appendQueryParameter("src", source.name)
          .appendQueryParameter("muted", muted ? "1" : "0").build(), adId != null ? adId : options.options.bannerId);
    }
    Preferences preferences = PrefsManager.getInstance().store.get();
    // The time is stored under the source actually shown, so the offer wall's interval and the
    // interstitial's run apart.
    PrefsManager.apply(preferences.edit().putInt("shown_" + shown.name, (int) (System.currentTimeMillis() / 1000)));
    SampleLogger.logInterstitialSample(new SampleLogger.SampleParamsBuilder().withTag(shown.name)
        .withMuteFlag(muted).toString());
    if (listener != null) {
      // The listener hears only of a showing, with TRUE.
      listener.onResult(Boolean.TRUE);
    }
    return true;
  }
}
