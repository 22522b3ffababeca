/*
 * Wraps another callback: for the server's ad response it hands on null when there is no response
 * or it has no HTML, else a size calculator. Its view holder builds a JavaScript-enabled WebView
 * with the ad's HTML and a WebInterface registered under the same name AdActivity uses.
 */
package com.appbrain.banner;

import android.content.Context;
import android.webkit.WebView;

import com.appbrain.proto.api.AdResponse;
import com.appbrain.util.Callback;
import com.appbrain.util.ContextUtils;

/**
 * Turns the server's ad into the HTML banner, a WebView with the ad's HTML and a
 * {@link WebInterface}, and hands it on; null when there is no ad.
 */
final class AdLoadCallback implements Callback {
  private final Callback callback;
  private final Context context;
  private final BannerConfig config;

  AdLoadCallback(Callback callback, Context context, BannerConfig config) {
    this.callback = callback;
    this.context = context;
    this.config = config;
  }

  @Override
  public final void onResult(Object result) {
    final AdResponse ad = (AdResponse) result;
    // The WebView is built only when createViewHolder is called; the size it gets is not used
    // here.
    callback.onResult(ad == null || ad.html == null ? null : new AdSizeCalculator() {
      @Override
      public AdViewHolder createViewHolder(int widthPx, int heightPx) {
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebInterface(ContextUtils.resolve(context), false,
            new HtmlBannerCallback(config, context), config.adId), AdActivity.JS_INTERFACE);
        // With the server's address as base URL, relative links in the ad's HTML resolve against
        // the server.
        webView.loadDataWithBaseURL(ApiClient.serverUrl(), ad.html, "text/html", "UTF-8", null);
        // The holder keeps the ad's tag and resumes or pauses the WebView as the banner is shown
        // or hidden.
        return new AdViewHolder(webView, ad.tag) {
          @Override
          public void onShown() {
            webView.onResume();
          }

          @Override
          public void onHidden() {
            webView.onPause();
          }
        };
      }
    });
  }
}
