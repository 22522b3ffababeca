/*
 * Reports a banner impression by its tag: posts tag=... to path bi in the background and logs a
 * banner sample with the same tag.
 */
package com.appbrain.banner;

import android.net.Uri;

import com.appbrain.util.BackgroundTask;

/**
 * Reports the impressions of banners.
 */
final class BannerImpressions {
  private BannerImpressions() {
  }

  static void report(String tag) {
    // Form-encoded, so a tag such as "a b" is sent as tag=a%20b.
    String report = new Uri.Builder().appendQueryParameter("tag", tag).build().getEncodedQuery();
    BackgroundTask.runInBackground(() -> ApiClient.getInstance().report("bi", report));
    SampleLogger.logBannerSample(new SampleLogger.SampleParamsBuilder().withTag(tag).toString());
  }
}
