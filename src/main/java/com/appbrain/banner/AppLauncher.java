package com.appbrain.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Opens apps' store pages and other addresses.
 */
final class AppLauncher {
  private AppLauncher() {
  }

  /**
   * What is known of a click on an app, passed on to its store page as the install referrer.
   */
  static final class ClickInfo {
    final boolean tracked;
    final String payload;
    final String source;
    final String rewardAmount;
    final int index;

    ClickInfo(boolean tracked, String payload, String source, String rewardAmount, int index) {
      this.tracked = tracked;
      this.payload = payload;
      this.source = source;
      this.rewardAmount = rewardAmount;
      this.index = index;
    }
  }

  static void openApp(@Nullable Activity activity, String packageName, ClickInfo info) {
    // The referrer is itself an encoded query, e.g. tracked=1&...&index=3, encoded once more as
    // the value of "referrer".
    String referrer = new Uri.Builder().appendQueryParameter("tracked", info.tracked ? "1" : "0")
        .appendQueryParameter("payload", info.payload).appendQueryParameter("src", info.source)
        .appendQueryParameter("reward", info.rewardAmount).appendQueryParameter("index", String.valueOf(info.index))
        .build().getEncodedQuery();
    openUrl(activity, new Uri.Builder().scheme("market").authority("details")
        .appendQueryParameter("id", packageName).appendQueryParameter("referrer", referrer).build());
  }

  /**
   * Returns whether an app opened the address.
   */
  static boolean openUrl(@Nullable Activity activity, Uri uri) {
    try {
      // A null activity falls back to the library's context.
      startActivity(activity != null ? activity : SdkState.getInstance().getContext(), new Intent(Intent.ACTION_VIEW, uri));
      return true;
    } catch (ActivityNotFoundException e) {
      // No app handles the address; the caller decides what to do instead.
      return false;
    }
  }

  /**
   * Starts the Activity, in a new task when the context is not an Activity.
   */
  static void startActivity(Context context, Intent intent) {
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an Activity from a context that is not an
    // Activity.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
