package com.appbrain;

import java.io.Serializable;

/**
 * Identifies an ad unit of the app, a banner or another kind.
 */
public final class AdIdentifier implements Serializable {
  public final int id;
  public final boolean isBanner;

  private AdIdentifier(int id, boolean isBanner) {
    this.id = id;
    this.isBanner = isBanner;
  }

  public static AdIdentifier banner(int id) {
    return new AdIdentifier(id, true);
  }

  public static AdIdentifier interstitial(int id) {
    return new AdIdentifier(id, false);
  }

  @Override
  public String toString() {
    // The form used in page parameters: banner 7 gives "b7", interstitial 7 gives "i7".
    return (isBanner ? "b" : "i") + id;
  }
}
