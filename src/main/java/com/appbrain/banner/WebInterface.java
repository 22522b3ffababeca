/*
 * Acts as the JavaScript bridge of an offer wall page, turning the page's calls into impression
 * and click reports. setImpressionParams decodes the offer data off the caller's thread, drops
 * apps already installed, and publishes an ImpressionResult under the ImpressionResult.class lock;
 * getShowableOffers blocks on that lock until the result arrives or a timeout passes, then returns
 * the payloads as a JSON array. The shared ImpressionRequest builder gathers the token, package
 * names, visible index and close flag, and sendImpression sends it in the background, after which
 * the state field keeps it from being sent again. The state moves from IDLE to WAITING to SENT,
 * and setNoTracking switches it to DISABLED, which stops all sending.
 */
package com.appbrain.banner;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.appbrain.AdIdentifier;
import com.appbrain.KeepClass;
import com.appbrain.proto.ads.ImpressionData;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.api.ImpressionResponse;
import com.appbrain.util.AndroidUtils;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.Experiments;
import com.appbrain.util.Logger;
import com.appbrain.util.PackageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * JavaScript interface for offer wall web views, which reports impressions and clicks.
 */
public class WebInterface implements KeepClass {
  /**
   * Listener for events from the web page.
   */
  public interface WebInterfaceListener {
    void onAppClicked();

    void onClose();

    void onShowOfferWall();
  }

  private final WebInterfaceListener listener;
  /**
   * Collects every field of the impression report, and is built into one request when
   * sendImpression runs.
   */
  private final ImpressionRequest.Builder impression = ImpressionRequest.newBuilder();
  /**
   * Volatile because JavascriptInterface methods run on a WebView background thread while other
   * updates run on the UI thread.
   */
  private volatile int state = ViewState.IDLE;
  /**
   * Stays null until the parse task publishes it; it is read and written under the
   * ImpressionResult.class lock.
   */
  private ImpressionResult impressionResult = null;
  /**
   * Set when the offers are shown if measureTime is on, so that sendImpression can compute how
   * long they were viewed.
   */
  private long impressionStartMs;
  @Nullable
  private final Activity activity;
  /**
   * When true, the impression is held back until sendImpression is called later, with a view time;
   * when false, it is sent as soon as the offers are returned.
   */
  private final boolean measureTime;
  private final AdIdentifier adId;

  /**
   * Construct a new web interface.
   */
  public WebInterface(@Nullable Activity activity, boolean measureTime, WebInterfaceListener listener,
      AdIdentifier adId) {
    this.activity = activity;
    this.listener = listener;
    this.measureTime = measureTime;
    this.adId = adId;
  }

  /**
   * Reverses Base64, then gzip, then protobuf; bad Base64 throws IllegalArgumentException, and bad
   * gzip or proto data throws IOException, and both give null.
   */
  @Nullable
  private static ImpressionData decodeImpData(String data) {
    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
      return ImpressionData.parseFrom(in);
    } catch (IOException | IllegalArgumentException e) {
      Logger.log("Error decoding imp data " + e.getMessage());
      return null;
    }
  }

  /**
   * @return true if this impression should be sent
   */
  private boolean shouldSend() {
    // The token "error" is stored when decoding failed, so a failed decode never produces a
    // report.
    return state != ViewState.DISABLED && impression.hasToken() && !"error".equals(impression.getToken()) &&
        !"nosend".equals(impression.getToken());
  }

  /**
   * Sends the impression data to the server in a background thread.
   */
  final void sendImpression() {
    if (state == ViewState.DISABLED) {
      return;
    }
    // Marking SENT before the background task starts makes any later call return here, so a click
    // after the timed send cannot report twice.
    if (!impression.hasToken() || state == ViewState.SENT) {
      return;
    }
    state = ViewState.SENT;
    if (measureTime) {
      // For example, if the offers were shown at 10000 ms and this runs at 13500 ms, a view time
      // of 3500 ms is recorded.
      long timeMs = SystemClock.elapsedRealtime() - impressionStartMs;
      impression.setViewTimeMs(timeMs);
    }
    // The request is built on this thread, so later edits to the builder do not reach the request
    // being sent.
    final ImpressionRequest impData = impression.build();
    new BackgroundTask() {
      private ImpressionResponse fetch() {
        try {
          return (ImpressionResponse) ApiClient.getInstance().send(impData, "ai",
              ImpressionResponse.getDefaultInstance());
        } catch (Exception e) {
          e.printStackTrace();
          // A failed send gives null, so onPostExecute skips the settings update.
          return null;
        }
      }

      @Override
      public final Object doInBackground() {
        return fetch();
      }

      @Override
      public final void onPostExecute(Object o) {
        ImpressionResponse result = (ImpressionResponse) o;
        if (result != null) {
          // The server's settings response refreshes the remote config used by sampling elsewhere.
          RemoteConfig.Holder.get().update(result.getSettings());
        }
      }
    }.execute();
  }

  /**
   * Invoked when an app is clicked on OfferWall.
   */
  @JavascriptInterface
  public void appClicked(final String packageName, final String payload, final String source,
      final String rewardAmount, final int index) {
    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // The click is counted only when the impression was reportable, but the listener is still
        // told and the app still opened either way, with ClickInfo carrying that decision.
        boolean send = shouldSend();
        if (send) {
          sendImpression();
          ClickTracker.getInstance().recordClick(payload, source, rewardAmount);
          RemoteConfig.recordEvent("ow_click");
        }
        listener.onAppClicked();
        AppLauncher.openApp(activity, packageName,
            new AppLauncher.ClickInfo(send, payload, source, rewardAmount, index));
      }
    });
  }

  @JavascriptInterface
  public void close() {
    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // The close flag only goes out if the impression has not been sent yet, for example when
        // measureTime delays it.
        impression.setClosed();
        listener.onClose();
      }
    });
  }

  @JavascriptInterface
  public void debugLog(String message) {
  }

  @JavascriptInterface
  public String getAdIdString() {
    if (adId == null) {
      return "";
    }
    return adId.toString();
  }

  @JavascriptInterface
  public int getSdkVersion() {
    return 185;
  }

  @JavascriptInterface
  public String getShowableOffers() {
    // Only the first call gets past here, because the state changes to WAITING below.
    if (state != ViewState.IDLE) {
      // Already called before, or tracking is disabled.
      return "false";
    }
    // The experiment group picks one of four wait limits; for example, group 2 waits up to 2300
    // ms.
    int waitIndex = Experiments.getGroup(Experiments.Id.OFFERS_WAIT_TIME);
    int[] waitMsArray = new int[] {500, 1100, 2300, 5000};
    int waitMs = waitMsArray[waitIndex];
    long startTime = SystemClock.elapsedRealtime();

    // Wait for the payloads to be decoded, up to a timeout.
    synchronized (ImpressionResult.class) {
      // The loop recomputes the remaining time from the start, so early wakeups and interrupts do
      // not stretch the total wait; for example, with 1100 ms and 400 ms already gone, it waits
      // 700 ms.
      while (impressionResult == null) {
        long waitTime = waitMs + startTime - SystemClock.elapsedRealtime();
        if (waitTime > 0) {
          try {
            ImpressionResult.class.wait(waitTime);
          } catch (InterruptedException e) {
            // Ignore and continue.
          }
        } else {
          break;
        }
      }
    }
    // May still be null if the timeout passed before the parse finished.
    final ImpressionResult result = impressionResult;
    state = ViewState.WAITING;
    if (shouldSend()) {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          RemoteConfig.recordEvent("ow_imp");
          // Without usable offer data, the single name "ALL" is reported in place of individual
          // packages.
          if (result == null || !result.enabled) {
            impression.addPackageName("ALL");
          } else {
            impression.addAllPackageNames(result.packageNames);
            impression.setSkippedCount(result.skippedCount);
          }
          if (measureTime) {
            impressionStartMs = SystemClock.elapsedRealtime();
          } else {
            sendImpression();
          }
        }
      });
    }
    // The page gets the string "false" both when no offers are available and on repeated calls.
    if (result == null || !result.enabled) {
      return "false";
    }
    JSONArray array = new JSONArray();
    for (String p : result.payloads) {
      array.put(p);
    }
    return array.toString();
  }

  @JavascriptInterface
  public boolean openInBrowser(String url) {
    // Returns true on failure.
    return !AppLauncher.openUrl(activity, Uri.parse(url));
  }

  @JavascriptInterface
  public void setImpressionParams(final String data) {
    // Bit 0 of the mode selects parsing on the UI thread, and a mode of 2 or 3 selects one
    // up-front installed-app list; for example, mode 3 does both.
    int paramsMode = Experiments.getGroup(Experiments.Id.IMPRESSION_PARAMS_MODE);
    final boolean onUiThread = paramsMode % 2 == 1;
    final boolean filterInstalled = paramsMode / 2 == 1;
    Runnable parse = new Runnable() {
      @Override
      public final void run() {
        ImpressionData imp = decodeImpData(data);
        final ImpressionResult result = new ImpressionResult();
        final String token;
        if (imp == null) {
          token = "error";
          result.enabled = false;
        } else {
          token = imp.token;
          Set<String> packages = null;
          if (filterInstalled) {
            List<PackageInfo> installedPackages = PackageUtils.getInstalledPackages();
            // If the installed list cannot be read, packages stays null and each app is checked on
            // its own below.
            if (installedPackages != null) {
              packages = new HashSet<>();
              for (PackageInfo pi : installedPackages) {
                packages.add(pi.packageName);
              }
            }
          }
          // Installed apps are only counted, so packageNames and payloads stay the same length and
          // each index in them refers to the same app.
          for (int i = 0; i < imp.getAppCount(); i++) {
            String packageName = imp.getPackageName(i);
            boolean skip = packages != null ? packages.contains(packageName) : PackageUtils.isInstalled(packageName);
            if (skip) {
              result.skippedCount++;
            } else {
              result.packageNames.add(packageName);
              result.payloads.add(imp.getPayload(i));
            }
          }
        }
        // The token is set on the UI thread, which alone changes the builder, before the result is
        // published under the same lock used by getShowableOffers, waking its waiting JavaScript
        // thread.
        AndroidUtils.runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            impression.setToken(token);
            synchronized (ImpressionResult.class) {
              impressionResult = result;
              ImpressionResult.class.notifyAll();
            }
          }
        });
      }
    };
    if (onUiThread) {
      AndroidUtils.runOnUiThread(parse);
    } else {
      BackgroundTask.runInBackground(parse);
    }
  }

  /**
   * Makes shouldSend false, turns sendImpression into a no-op, and makes getShowableOffers return
   * "false".
   */
  public void setNoTracking() {
    state = ViewState.DISABLED;
  }

  @JavascriptInterface
  public void setVisibleAppIndex(final int index) {
    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // Keeps the highest index the page has reported, so scrolling back does not lower it.
        if (!impression.hasVisibleAppIndex() || index > impression.getVisibleAppIndex()) {
          impression.setVisibleAppIndex(index);
        }
      }
    });
  }

  @JavascriptInterface
  public void showOfferWall() {
    AndroidUtils.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        listener.onShowOfferWall();
      }
    });
  }

  @JavascriptInterface
  public void startDebugLog() {
  }

  @IntDef({ViewState.IDLE, ViewState.WAITING, ViewState.SENT, ViewState.DISABLED})
  static @interface ViewState {
    int IDLE = 1;
    int WAITING = 2;
    int SENT = 3;
    int DISABLED = 4;
  }

  /**
   * enabled is false only when the data could not be decoded; skippedCount counts the offered apps
   * that were already installed.
   */
  static class ImpressionResult {
    List<String> packageNames = new ArrayList<>();
    List<String> payloads = new ArrayList<>();
    boolean enabled = true;
    int skippedCount;
  }
}
