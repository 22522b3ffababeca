package com.appbrain.banner;

import android.util.AttributeSet;
import android.util.Log;

import com.appbrain.AdIdentifier;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerAdImpl;
import com.appbrain.proto.ads.AdType;
import com.appbrain.util.Logger;
import com.appbrain.util.RandomUtils;

/**
 * Configuration for the banner.
 */
public final class BannerConfig {
  private final BannerAdImpl bannerView;
  final int layoutMode;
  final int widthMode;
  final int heightMode;
  final int gravity;
  final int animationStyle;
  public final AdIdentifier adId;
  // The size that the ad should be.
  final AppBrainBanner.BannerSize width;
  final AppBrainBanner.BannerSize height;
  final boolean mediation;
  final String placement;
  final BannerBase base;

  /**
   * Helper for reading an index attribute.
   */
  public static int readIndexAttribute(AttributeSet attrs, boolean inEditMode, String name, int numValues) {
    int layout = attrs.getAttributeIntValue("http://schemas.android.com/apk/lib/com.appbrain", name, -1);
    if (layout == -1) {
      // With no attribute set, a random index is picked so each layout gets used, unless
      // inEditMode asks for the fixed index 0.
      return inEditMode ? 0 : RandomUtils.nextInt(numValues);
    }
    return clampIndex(layout, numValues);
  }

  /**
   * Returns the index if it is between 0 (inclusive) and n (exclusive), or 0.
   */
  public static int clampIndex(int index, int n) {
    // Out-of-range values fall back to 0 rather than failing. For example, clampIndex(5, 4)
    // returns 0.
    if (index < 0 || index >= n) {
      return 0;
    }
    return index;
  }

  private BannerConfig(Builder builder) {
    this.bannerView = builder.bannerView;
    this.base = builder.base;
    this.layoutMode = builder.layoutMode;
    this.widthMode = builder.widthMode;
    this.heightMode = builder.heightMode;
    this.gravity = builder.gravity;
    this.animationStyle = builder.animationStyle;
    this.adId = builder.adId;
    this.width = builder.width;
    this.height = builder.height;
    this.mediation = builder.mediation;
    this.placement = builder.placement;
  }

  /**
   * Forwards destroy to the banner implementation, ignoring any errors.
   */
  public final void destroy() {
    // The banner implementation is optional, and its errors are caught so a misbehaving ad cannot
    // crash the host app.
    if (bannerView != null) {
      try {
        bannerView.destroy();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  /**
   * Passes the active state to the banner implementation, ignoring any errors.
   */
  public final void setActive(boolean active) {
    if (bannerView != null) {
      try {
        bannerView.setActive(active);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  /**
   * Returns true if the BannerConfig has a base.
   */
  public final boolean hasBase() {
    return base != null;
  }

  /**
   * Base class that can be subclassed to supply the ad type.
   */
  public abstract static class BannerBase extends Mediation.Adapter {
    AdType adType;
  }

  /**
   * Builder for instantiating BannerConfig.
   */
  public static final class Builder {
    public volatile BannerAdImpl bannerView;
    public BannerBase base;
    public int layoutMode;
    public int widthMode;
    public int heightMode;
    public int gravity;
    public int animationStyle;
    AdIdentifier adId;
    public AppBrainBanner.BannerSize width = AppBrainBanner.BannerSize.RESPONSIVE;
    public AppBrainBanner.BannerSize height = AppBrainBanner.BannerSize.RESPONSIVE;
    public boolean mediation;
    public String placement;

    /**
     * Set the {@link AdIdentifier} to use for this banner.
     */
    public final void setAdId(AdIdentifier adId) {
      // A non-banner id is logged and dropped instead of throwing, so the banner still shows
      // without an id.
      if (adId == null || adId.isBanner) {
        // If the adId is null or a banner adId, we can use it for the banner
        this.adId = adId;
      } else {
        // Can't attach a non-banner ID to a banner.
        String msg = "Ad id '" + adId + "' is not a banner id. Using no ad id instead.";
        Logger.log(msg);
        Log.println(Log.ERROR, "AppBrain", msg);
        this.adId = null;
      }
    }

    public final BannerConfig build() {
      return new BannerConfig(this);
    }
  }
}
