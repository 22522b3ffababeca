/*
 * Stand-in for the app store's install referrer client: the listener that the library implements.
 */
package com.android.installreferrer.api;

/**
 * Told when the connection to the referrer service is set up or lost.
 */
public interface InstallReferrerStateListener {
  void onInstallReferrerSetupFinished(int responseCode);

  void onInstallReferrerServiceDisconnected();
}
