package com.appbrain.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.appbrain.banner.SdkState;

import java.util.function.Supplier;

/**
 * Tells the active network's type.
 */
public final class NetworkInfo {
  private NetworkInfo() {
  }

  /**
   * Gives the type of the active network, or -1 with no connection.
   */
  public static Supplier<Integer> getConnectionType() {
    // Queries on each get, not when the supplier is made. It needs SdkState.init to have run.
    return () -> {
      ConnectivityManager manager = (ConnectivityManager) SdkState.getInstance().getContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      android.net.NetworkInfo active = manager.getActiveNetworkInfo();
      // The type is one of ConnectivityManager's TYPE_ values.
      return active == null || !active.isConnected() ? -1 : active.getType();
    };
  }
}
