package com.appbrain;

/**
 * The app's side of a banner, told when the banner is destroyed and whether it shows an ad.
 */
public interface BannerAdImpl {
  void destroy();

  /**
   * Called with false when the banner no longer shows an ad.
   */
  void setActive(boolean active);
}
