/*
 * Stand-in for the app store's install referrer client, with only the members that the library
 * calls. It answers at once with what a test or the example sets on it, and counts its connections.
 */
package com.android.installreferrer.api;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects to the store's referrer service.
 */
public class InstallReferrerClient {
  /**
   * The service's answers.
   */
  public static final class InstallReferrerResponse {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
  }

  public static volatile int responseCode = InstallReferrerResponse.SERVICE_UNAVAILABLE;
  public static volatile ReferrerDetails details;
  public static final AtomicInteger connections = new AtomicInteger();

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  /**
   * Makes the client.
   */
  public static final class Builder {
    public InstallReferrerClient build() {
      return new InstallReferrerClient();
    }
  }

  public void startConnection(InstallReferrerStateListener listener) {
    connections.incrementAndGet();
    // Answers at once on this thread; the real client answers later, asynchronously.
    listener.onInstallReferrerSetupFinished(responseCode);
  }

  public void endConnection() {
    // Nothing is bound here.
  }

  public ReferrerDetails getInstallReferrer() {
    return details;
  }
}
