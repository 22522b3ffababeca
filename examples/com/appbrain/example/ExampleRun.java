/*
 * Runs the example Activity under Robolectric with the library pointed at a local server, waits
 * for a banner impression report, then prints the view tree. It then clicks the button, prints the
 * offer wall Activity that the click started, and lists every request the server got. The server's
 * address goes into the system property that ApiClient reads, so it is set before the Activity is
 * built.
 */
package com.appbrain.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appbrain.banner.AdActivity;
import com.appbrain.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Runs the example under Robolectric against the ad server stand-in, and prints what the screen
 * shows and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
  @Test
  public void run() throws Exception {
    try (AdServer server = new AdServer()) {
      System.setProperty("com.appbrain.server", server.url());
      // The device is on a 10 Mbps network.
      ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
      shadowOf(capabilities).setLinkDownstreamBandwidthKbps(10000);
      shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

      Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
      // Polls at most 500 times, 10 ms apart, until a request on path bi, the banner impression
      // report, arrives; each pass drains the main looper so that work posted to the main thread
      // runs.
      for (int i = 0; i < 500 && server.received("bi").isEmpty(); i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      // One last idle runs whatever the final pass left queued before the view tree is read.
      shadowOf(Looper.getMainLooper()).idle();
      ViewGroup content = activity.findViewById(android.R.id.content);
      System.out.println("The example's screen:");
      print(content, "  ");
      ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
      // Robolectric only records the started Intent, so the offer wall Activity is built from it
      // by hand below.
      Intent offerWall = shadowOf(activity).getNextStartedActivity();
      System.out.println("After a click on the button, the library's offer wall:");
      print(Robolectric.buildActivity(AdActivity.class, offerWall).setup().get().findViewById(android.R.id.content), "  ");
      System.out.println("The server received:");
      for (AdServer.Request request : server.requests) {
        System.out.println("  /" + request.path + " " + request.text());
      }
    }
  }

  /**
   * Prints one line per view, depth-first, each level indented two more spaces: class name, size
   * in pixels, and a TextView's text (a Button included) or a WebView's last loaded URL.
   */
  private static void print(View view, String indent) {
    String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
        : view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : "";
    System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + what);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
