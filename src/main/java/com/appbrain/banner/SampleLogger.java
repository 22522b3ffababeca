package com.appbrain.banner;

import android.os.SystemClock;

/**
 * Class for logging sampled statistics for banner or interstitial ads.
 */
public final class SampleLogger {
  /**
   * Builder class used to create a query-string fragment of sample parameters.
   */
  static final class SampleParamsBuilder {
    // StringBuilder used as buffer to store the accumulated query string.
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Appends the "it" (index) parameter.
     */
    public final SampleParamsBuilder withIndex(int index) {
      // Each appendParam() prefixes "&", so withIndex(3).withSmartMode(true) gives "&it=3&sm=1",
      // meant to follow an existing query string.
      return appendParam("it", String.valueOf(index));
    }

    /**
     * Appends the "tag" parameter if a tag is given.
     */
    public final SampleParamsBuilder withTag(String tag) {
      // A null tag adds nothing, so the parameter is absent rather than "tag=null".
      if (tag != null) {
        return appendParam("tag", tag);
      } else {
        return this;
      }
    }

    /**
     * Appends the "sm" flag.
     */
    public final SampleParamsBuilder withSmartMode(boolean useSmartMode) {
      return appendParam("sm", useSmartMode ? "1" : "0");
    }

    /**
     * Appends the "bt" (banner type) parameter.
     */
    public final SampleParamsBuilder withBannerType(int bannerType) {
      return appendParam("bt", String.valueOf(bannerType));
    }

    /**
     * Appends the "mb" flag.
     */
    public final SampleParamsBuilder withMuteFlag(boolean mute) {
      return appendParam("mb", mute ? "1" : "0");
    }

    /**
     * Appends the "id" parameter.
     */
    public final SampleParamsBuilder withId(int id) {
      return appendParam("id", String.valueOf(id));
    }

    /**
     * Returns the params as a string so it can be appended in URL.
     */
    @Override
    public final String toString() {
      return buffer.toString();
    }

    /**
     * Appends a key-value pair to the query string.
     */
    final SampleParamsBuilder appendParam(String key, String value) {
      buffer.append("&");
      buffer.append(key);
      buffer.append("=");
      buffer.append(value);
      return this;
    }
  }

  // Singleton instance used for banner sample logging.
  private static final SampleLogger bannerLogger = new SampleLogger();

  // Singleton instance used for interstitial sample logging.
  private static final SampleLogger interstitialLogger = new SampleLogger();

  // Gate to prevent sending the sample too often. Set to Long.MIN_VALUE so that the
  // first one doesn't get blocked.
  private long lastLogTime = Long.MIN_VALUE;

  /**
   * Logs a sample with the given attributes, at most every 30 seconds and with a probability
   * of 1 / 2^n, where n comes from the remote setting with the given key.
   */
  private void logSample(String baseParams, String samplingKey) {
    synchronized (this) {
      long now = SystemClock.elapsedRealtime();
      // The gate is taken before the random draw, so a sample that loses the draw still uses up
      // the 30-second window.
      if (lastLogTime < now - 30000) {
        lastLogTime = now;
        int logBase = RemoteConfig.getInt(samplingKey, 3);
        // With the default logBase 3 the chance is 1 / 8 = 0.125; logBase 0 always logs.
        if (Math.random() < 1.0 / (1 << logBase)) {
          Analytics analytics = Analytics.getInstance();
          // logBase goes with the report, so the receiver can know the sampling rate.
          analytics.worker.post(new SampleReportTask(analytics, baseParams, logBase));
        }
      }
    }
  }

  /**
   * Logs a banner ad sample.
   */
  public static void logBannerSample(String baseParams) {
    bannerLogger.logSample(baseParams, "bcsample");
  }

  /**
   * Logs an interstitial ad sample.
   */
  public static void logInterstitialSample(String baseParams) {
    interstitialLogger.logSample(baseParams, "icsample");
  }
}
