package com.appbrain.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.appbrain.banner.SdkState;

/**
 * Tells the active network's speed.
 */
public final class NetworkSpeed {
  /**
   * Created eagerly when the class loads; the constructor is private, so this is the only
   * instance.
   */
  private static final NetworkSpeed INSTANCE = new NetworkSpeed();

  private NetworkSpeed() {
  }

  public static NetworkSpeed getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the active network's downstream bandwidth in kbps, or 0 when it is not known.
   */
  public final Integer measure() {
    ConnectivityManager manager = (ConnectivityManager) SdkState.getInstance().getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
    // No active network gives null capabilities, so the answer is 0 rather than null.
    return capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps();
  }
}
