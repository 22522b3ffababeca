/*
 * Stand-in for the app store's install referrer client: the details that the service gives.
 */
package com.android.installreferrer.api;

/**
 * The install referrer and its times, in seconds.
 */
public class ReferrerDetails {
  private final String installReferrer;
  private final long referrerClickTimestampSeconds;
  private final long installBeginTimestampSeconds;

  /**
   * The real class takes the service's Bundle instead.
   */
  public ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
    this.installReferrer = installReferrer;
    this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
    this.installBeginTimestampSeconds = installBeginTimestampSeconds;
  }

  public String getInstallReferrer() {
    return installReferrer;
  }

  public long getReferrerClickTimestampSeconds() {
    return referrerClickTimestampSeconds;
  }

  public long getInstallBeginTimestampSeconds() {
    return installBeginTimestampSeconds;
  }
}
