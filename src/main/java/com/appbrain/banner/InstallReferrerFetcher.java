/*
 * Fetches the Play Store install referrer and persists it in preferences, with at most five fetch
 * tries counted across launches. The constructor hands all work to PrefsManager's background
 * runner: it loads the saved attempt count and details, then either releases the latch at once or
 * records a new attempt and connects an InstallReferrerClient. The setup callback stores any
 * referrer in memory and in preferences, ends the connection and releases the latch. awaitDetails
 * blocks on that latch up to a timeout and returns whatever details exist by then.
 */
package com.appbrain.banner;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appbrain.proto.analytics.EventType;
import com.appbrain.util.ErrorReporter;
import com.appbrain.util.Preferences;
import com.appbrain.util.PrefsManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for fetching the Play Store INSTALL_REFERRER. When the install
 * happens we try to grab the referrer right way to avoid losing it. If for some reason we fail, we
 * try again later.
 */
public final class InstallReferrerFetcher {

  public static final class InstallReferrerDetails {
    public final String installReferrer;
    public final int referrerClickTimestamp;
    public final int installBeginTimestamp;

    /**
     * The timestamps arrive as long seconds and are narrowed to int because they are saved and
     * reloaded with putInt and getInt.
     */
    public InstallReferrerDetails(String installReferrer, long referrerClickTimestamp, long installBeginTimestamp) {
      this.installReferrer = installReferrer;
      this.referrerClickTimestamp = (int) referrerClickTimestamp;
      this.installBeginTimestamp = (int) installBeginTimestamp;
    }

    @Override
    public final String toString() {
      return "InstallReferrerDetails{" +
          "installReferrer='" + installReferrer + '\'' +
          ", referrerClickTimestamp=" + referrerClickTimestamp +
          ", installBeginTimestamp=" + installBeginTimestamp +
          '}';
    }
  }

  /**
   * Created on the first getInstance call under the class lock; later calls return the same
   * object.
   */
  private static InstallReferrerFetcher instance;

  // Once initialized, we might already have the install referrer details.
  volatile InstallReferrerDetails details;

  // Keep track of the fetch attempts.
  int attempts;

  // Released once the referrer lookup has finished.
  final CountDownLatch installReferrerLatch = new CountDownLatch(1);

  /**
   * The caller returns before prefs are loaded; other code learns that loading or fetching has
   * finished only through installReferrerLatch.
   */
  private InstallReferrerFetcher(final Context appContext) {
    // Load from prefs.
    PrefsManager.getInstance().runInBackground(new Runnable() {
      @Override
      public void run() {
        final Preferences preferences = PrefsManager.getInstance().store.get();
        attempts = preferences.getInt("install_referrer_attempts", 0);
        String installReferrer = preferences.getString("install_referrer", null);
        if (installReferrer != null) {
          details = new InstallReferrerDetails(
              installReferrer,
              preferences.getInt("referrer_click_timestamp", 0),
              preferences.getInt("install_begin_timestamp", 0));
        }
        // Example: a stored attempts value of 5 with no saved referrer releases the latch without
        // connecting, so awaitDetails returns null straight away.
        if (details != null || attempts >= 5) {
          // After 5 attempts we give up.
          installReferrerLatch.countDown();
        } else {
          // The counter is incremented and saved before connecting, so a fetch that never
          // completes still uses up one of the five tries.
          attempts++;
          PrefsManager.apply(PrefsManager.getInstance().store.get().edit()
              .putInt("install_referrer_attempts", attempts));
          try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(appContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
              @Override
              public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                  case InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                      ReferrerDetails response = referrerClient.getInstallReferrer();
                      String referrer = response.getInstallReferrer();
                      // A null referrer leaves details unset and saves nothing, so a later launch
                      // tries again while attempts remain.
                      if (referrer != null) {
                        details = new InstallReferrerDetails(referrer,
                            response.getReferrerClickTimestampSeconds(),
                            response.getInstallBeginTimestampSeconds());
                        // Details are set in memory first and written to preferences by a separate
                        // background task, so a waiter woken by the latch may read them before
                        // they are saved.
                        PrefsManager.getInstance().runInBackground(new Runnable() {
                          @Override
                          public void run() {
                            // Save the install referrer details to preferences.
                            Preferences preferences = PrefsManager.getInstance().store.get();
                            PrefsManager.apply(preferences.edit()
                                .putString("install_referrer", details.installReferrer)
                                .putInt("install_begin_timestamp", details.installBeginTimestamp)
                                .putInt("referrer_click_timestamp", details.referrerClickTimestamp));
                          }
                        });
                      }
                    } catch (Throwable e) {
                      ErrorReporter.reportError("get installref", e);
                    }
                    break;
                  default:
                    ErrorReporter.reportWarning("Couldn't get referrer: " + responseCode);
                    break;
                }
                // Runs for every response code, so the service is released and waiters wake whether
                // or not a referrer was obtained.
                referrerClient.endConnection();
                installReferrerLatch.countDown();
              }

              // This callback does not release the latch, so a disconnect before setup finishes
              // leaves waiters blocked until their awaitDetails timeout.
              @Override
              public void onInstallReferrerServiceDisconnected() {
                // Try again later.
              }
            });

            // Reached only when building the client and starting the connection did not throw,
            // which shows the referrer library is present.
            Analytics.getInstance().logEvent(Analytics.newEvent(EventType.REFERRER_DEP_PRESENT));
          } catch (Throwable t) {
            // A missing class means the referrer library is absent; any other throwable is
            // reported as an error. Neither branch releases the latch.
            if ((t instanceof NoClassDefFoundError) || (t instanceof ClassNotFoundException)) {
              Analytics.getInstance().logEvent(Analytics.newEvent(EventType.REFERRER_DEP_NOT_PRESENT));
              Log.println(Log.ERROR, "AppBrain",
                  "Couldn't find referrer API dependency. Please check "
                      + "https://bit.ly/2LjzK2N for the correct AppBrain SDK setup.");
            } else {
              ErrorReporter.reportError("conn installref", t);
            }
          }
        }
      }
    });
  }

  synchronized static InstallReferrerFetcher getInstance(Context context) {
    if (instance == null) {
      // Only the application context of the first caller is kept; contexts passed on later calls
      // are ignored.
      instance = new InstallReferrerFetcher(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Returns the current details when the wait ends, whether by release, timeout or interruption,
   * so the result can be null; the interrupt is swallowed.
   */
  final InstallReferrerDetails awaitDetails(int timeout, TimeUnit timeUnit) {
    try {
      installReferrerLatch.await(timeout, timeUnit);
    } catch (InterruptedException ignored) {
    }
    return details;
  }
}
