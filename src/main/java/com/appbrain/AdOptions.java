package com.appbrain;

/**
 * Options of an ad request, passed on to the page that shows the ad.
 */
public final class AdOptions {
  /**
   * How an interstitial is shown.
   */
  public enum ScreenType {
    FULLSCREEN,
    DIALOG
  }

  public AdIdentifier bannerId;
  /**
   * Sent to the server's pages by its name as "screen" when set.
   */
  public ScreenType screenType;
  /**
   * Sent as the "ref" parameter when not null.
   */
  private String referrer;

  public final void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public final String getReferrer() {
    return referrer;
  }
}
