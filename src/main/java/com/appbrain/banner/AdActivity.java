package com.appbrain.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.appbrain.AdIdentifier;

/**
 * The library's Activity: a WebView on one of the server's pages (the offer wall or an
 * interstitial), whose impression is sent when it closes.
 */
public final class AdActivity extends Activity implements WebInterface.WebInterfaceListener {
  /**
   * The name under which the pages' JavaScript reaches WebInterface, here and in HTML banners.
   */
  static final String JS_INTERFACE = "adInterface";
  private WebView view;
  private WebInterface webInterface;

  /**
   * A null context falls back to the library's context, which AppLauncher starts in a new task
   * unless it is an Activity.
   */
  static void start(@Nullable Context context, Uri page, @Nullable AdIdentifier adId) {
    Context from = context != null ? context : SdkState.getInstance().getContext();
    AppLauncher.startActivity(from, new Intent(from, AdActivity.class).setData(page).putExtra("adId", adId));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    view = new WebView(this);
    webInterface = new WebInterface(this, true, this, (AdIdentifier) getIntent().getSerializableExtra("adId"));
    view.getSettings().setJavaScriptEnabled(true);
    view.addJavascriptInterface(webInterface, JS_INTERFACE);
    view.loadUrl(getIntent().getDataString());
    setContentView(view);
  }

  @Override
  protected void onDestroy() {
    // Sent on every destroy, so an Activity recreated after a configuration change sends it again.
    webInterface.sendImpression();
    super.onDestroy();
  }

  @Override
  public final void onAppClicked() {
    // The page stays open behind the app's store page.
  }

  @Override
  public final void onClose() {
    finish();
  }

  @Override
  public final void onShowOfferWall() {
    // Switches to the offer wall keeping the current page's query, such as id, ref and src.
    view.loadUrl(ApiClient.serverUrl() + "/offerwall?" + getIntent().getData().getEncodedQuery());
  }
}
