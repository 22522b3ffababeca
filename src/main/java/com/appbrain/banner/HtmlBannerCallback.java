/*
 * Relays actions from an HTML banner's web interface: an app click or an offer-wall request ends
 * the banner through markDone, while a close request is only reported as an error and leaves the
 * banner alive.
 */
package com.appbrain.banner;

import android.content.Context;

import com.appbrain.AdOptions;
import com.appbrain.proto.ads.OfferWallSource;
import com.appbrain.util.ContextUtils;
import com.appbrain.util.ErrorReporter;

/**
 * When an HTML Banner ad performs some action, this callback will be notified.
 */
final class HtmlBannerCallback implements WebInterface.WebInterfaceListener {
  private boolean closed;
  final BannerConfig config;
  final Context context;

  HtmlBannerCallback(BannerConfig config, Context context) {
    this.config = config;
    this.context = context;
  }

  /**
   * The closed flag makes sure config.destroy runs at most once, even if clicks and offer-wall
   * requests both arrive.
   */
  private void markDone() {
    if (!closed) {
      closed = true;
      config.destroy();
    }
  }

  @Override
  public final void onAppClicked() {
    markDone();
  }

  @Override
  public final void onClose() {
    ErrorReporter.reportError("HTML banner tried to call close()");
  }

  @Override
  public final void onShowOfferWall() {
    // The offer wall is requested with the banner's ad id and its placement as referrer.
    AdOptions requestParams = new AdOptions();
    requestParams.bannerId = config.adId;
    requestParams.setReferrer(config.placement);
    OfferWallHandler.OfferWallConfig settings =
        new OfferWallHandler.OfferWallConfig(new InternalAdOptions(requestParams), OfferWallSource.BANNER);
    OfferWallHandler.showOfferWall(ContextUtils.resolve(context), settings);
    markDone();
  }
}
