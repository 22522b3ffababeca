/*
 * Base for the library's Robolectric tests: before each test it starts a new AdServer and points
 * the com.appbrain.server system property at it, moves the shadow clock forward, sets a 10000 kbps
 * network and initializes SdkState with the application; after each test it closes the server.
 * Helpers set the network speed, override remote settings, wait on a condition while running the
 * main looper, and take the next started activity.
 */
package com.appbrain.banner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;


import com.appbrain.stubs.AdServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the ad server stand-in and the library on a fast network, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
  protected final Application app = RuntimeEnvironment.getApplication();
  private static int tests;
  protected AdServer server;

  @Before
  public final void startServer() throws Exception {
    server = new AdServer();
    System.setProperty("com.appbrain.server", server.url());
    // The library's singletons outlive a test: move the clock past their time gates.
    ShadowSystemClock.advanceBy(Duration.ofHours(++tests));
    // 10000 kbps is above the 5000 that BannerTest shows is enough for an ad.
    setNetworkSpeed(10000);
    SdkState.getInstance().init(app);
  }

  @After
  public final void stopServer() {
    server.close();
  }

  protected final void setNetworkSpeed(int kbps) {
    ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).setLinkDownstreamBandwidthKbps(kbps);
    // Attaches the capabilities to the current active network, which NetworkSpeed.measure reads.
    shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
  }

  protected static void setRemote(Map<String, String> settings) {
    // Changes the one shared RemoteConfig, whose values outlast a single test unless overwritten.
    RemoteConfig.Holder.get().update(settings);
  }

  /**
   * Runs the UI thread's tasks until the condition holds, as background work ends.
   */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    // Five-second limit; each pass runs the main looper's pending tasks, then sleeps 10 ms so
    // background threads can move on.
    long end = System.nanoTime() + 5_000_000_000L;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.nanoTime() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  protected final Intent nextActivity() {
    // Takes the next started intent off the queue, or null when none was started.
    return shadowOf(app).getNextStartedActivity();
  }
}
