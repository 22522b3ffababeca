/*
 * Tests the install referrer fetcher, analytics events and sample logging. restart clears the
 * fetcher's static instance through reflection and waits for a new lookup, so each call acts as a
 * fresh app start against the static response, details and connection count of
 * InstallReferrerClient that the tests set. The tests check that a referrer is saved and reported
 * once, that lookups stop after five failed tries, and that samples follow the remote rates and a
 * 30 second gap.
 */
package com.appbrain.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.appbrain.util.PrefsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The install referrer, analytics events and samples.
 */
public class ReferrerAnalyticsTest extends TestBase {
  /**
   * Starts the fetcher anew, as on the app's next start, and waits for its lookup.
   */
  private InstallReferrerFetcher.InstallReferrerDetails restart() throws Exception {
    Field instance = InstallReferrerFetcher.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return InstallReferrerFetcher.getInstance(app).awaitDetails(5, TimeUnit.SECONDS);
  }

  @Test
  public void referrerIsSavedSentAndNotAskedAgain() throws Exception {
    InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.OK;
    InstallReferrerClient.details = new ReferrerDetails("utm_source=test", 10, 20);
    assertEquals("utm_source=test", restart().installReferrer);
    await(() -> !server.received("event").isEmpty()
        && PrefsManager.getInstance().store.get().getString("install_referrer", null) != null);
    // The first event reports that the referrer was present and carries the referrer itself.
    assertEquals("type=REFERRER_DEP_PRESENT", server.received("event").get(0).text());
    assertEquals("utm_source=test", server.received("event").get(0).referrer);
    // The service is now unavailable, yet the saved details come back and no new connection is
    // made.
    InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;
    int connections = InstallReferrerClient.connections.get();
    assertEquals(20, restart().installBeginTimestamp);
    assertEquals(connections, InstallReferrerClient.connections.get());
  }

  @Test
  public void givesUpAfterFiveTries() throws Exception {
    InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;
    // Five failing starts leave the attempt count at 5; a sixth start makes no connection.
    for (int i = 0; i < 5; i++) {
      restart();
    }
    assertEquals(5, PrefsManager.getInstance().store.get().getInt("install_referrer_attempts", 0));
    int connections = InstallReferrerClient.connections.get();
    restart();
    assertEquals(connections, InstallReferrerClient.connections.get());
  }

  @Test
  public void samplesAreSentAtMostEvery30SecondsAtTheRemoteRate() throws Exception {
    // At rate 0 both kinds are sent, but the second banner sample within 30 seconds is dropped,
    // leaving two.
    setRemote(Map.of("bcsample", "0", "icsample", "0"));
    SampleLogger.logBannerSample("&tag=a");
    SampleLogger.logBannerSample("&tag=b");
    SampleLogger.logInterstitialSample("&tag=i");
    await(() -> server.received("sample").size() == 2);
    assertEquals("lb=0&tag=a", server.received("sample").get(0).text());
    // After 31 seconds, with bcsample at 30, the third sample received is the interstitial j.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
    setRemote(Map.of("bcsample", "30"));
    SampleLogger.logBannerSample("&tag=c");
    SampleLogger.logInterstitialSample("&tag=j");
    await(() -> server.received("sample").size() == 3);
    assertTrue(server.received("sample").get(2).text().endsWith("&tag=j"));
  }
}
