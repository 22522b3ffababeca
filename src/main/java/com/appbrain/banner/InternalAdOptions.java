package com.appbrain.banner;

import android.net.Uri;

import com.appbrain.AdOptions;

/**
 * The app's ad options, as the library passes them to the server's pages.
 */
public final class InternalAdOptions {
  final AdOptions options;

  public InternalAdOptions(AdOptions options) {
    this.options = options;
  }

  /**
   * Returns the address of the server's page, with the options as its parameters.
   */
  final Uri.Builder page(String page) {
    // Null options are left out, e.g. banner 7 with referrer "home" gives
    // <server>/offerwall?id=b7&ref=home.
    Uri.Builder uri = Uri.parse(ApiClient.serverUrl() + "/" + page).buildUpon();
    if (options.bannerId != null) {
      uri.appendQueryParameter("id", options.bannerId.toString());
    }
    if (options.getReferrer() != null) {
      uri.appendQueryParameter("ref", options.getReferrer());
    }
    if (options.screenType != null) {
      uri.appendQueryParameter("screen", options.screenType.name());
    }
    return uri;
  }
}
