package com.appbrain;

import com.appbrain.util.PrefsManager;

/**
 * Settings that the app makes for the library.
 */
public final class SdkConfig {
  /**
   * A setting's value: as the dashboard sets it, or off or on.
   */
  public enum Toggle {
    FROM_DASHBOARD,
    OFF,
    ON
  }

  private SdkConfig() {
  }

  /**
   * Sets whether an interstitial shows when the user comes back to the app.
   */
  public static void setUserComebackInterstitial(Toggle toggle) {
    // Stored as the enum's ordinal, so reordering Toggle changes the meaning of values already
    // saved.
    PrefsManager.apply(PrefsManager.getInstance().store.get().edit().putInt("usrcmbtr_conf", toggle.ordinal()));
  }
}
