package com.appbrain.banner;

import androidx.annotation.UiThread;

import com.appbrain.proto.ads.ClickEventType;
import com.appbrain.proto.ads.InstallTrackingEntry;
import com.appbrain.util.PackageUtils;

import java.util.Map;

/**
 * Keeps track of clicks on various promos.
 */
@UiThread
class ClickTracker {
  private static final ClickTracker INSTANCE = new ClickTracker();
  final Map clickEntries = new Storage.ProtoMap("InstallTrackingMap", InstallTrackingEntry.defaultInstance());

  static ClickTracker getInstance() {
    return INSTANCE;
  }

  final void recordClick(String promoId, String clickUrl, String clickPrice) {
    InstallTrackingEntry entry = (InstallTrackingEntry) clickEntries.get(promoId);
    // Entries in state 1 or 2 are kept as they are and the click is not reported.
    if (entry != null
        && (entry.state == 1 || entry.state == 2)) {
      return;
    }
    if (entry != null && entry.state == 0) {
      // A previous click is still pending; report it as canceled.
      long time = System.currentTimeMillis();
      // A pending state-0 entry is reported as canceled before the new click replaces it.
      long delta = time - entry.clickTime;
      // A negative delta means the clock went back; time then stays at now with delta 0.
      if (delta < 0) {
        // This can happen if the system time has been manually adjusted.
        delta = 0;
      } else {
        time = entry.clickTime;
      }
      String timeString = buildTimeParams(time, delta);
      ClickReporter.getInstance().reportClick(promoId, ClickEventType.CANCELED_CLICK, entry.clickUrl, timeString, false);
    }

    // The new click is reported after any cancel and stored as a fresh pending entry in state 0.
    ClickReporter.getInstance().reportClick(promoId, ClickEventType.CLICK, clickUrl, clickPrice, false);
    clickEntries.put(promoId, InstallTrackingEntry.newBuilder().setClickTime(System.currentTimeMillis()).setState(0)
        .setClickUrl(clickUrl).setClickPrice(clickPrice).build());
  }

  /**
   * Both values are truncated to whole seconds: time 1500000 ms and delta 2500 ms give
   * "time=1500&delta=2".
   */
  static String buildTimeParams(long time, long delta) {
    return "time=" + time / 1000 + "&delta=" + (delta / 1000);
  }

  /**
   * Lazily looks up and caches the install time for a key.
   */
  static final class ClickRecord {
    private final String key;
    private boolean loaded = false;
    private Long cachedValue;

    private ClickRecord(String key) {
      this.key = key;
    }

    final boolean isInstalled() {
      return getValue() != null;
    }

    /**
     * Returns the cached install time for the key, or null.
     */
    final Long getValue() {
      // The loaded flag also caches a null result, so the lookup runs once per record even when
      // the key is not installed.
      if (!loaded) {
        cachedValue = PackageUtils.getInstallTime(key);
        loaded = true;
      }
      return cachedValue;
    }
  }
}
