package com.appbrain.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.appbrain.AdOptions;
import com.appbrain.proto.ads.OfferWallSource;
import com.appbrain.util.ContextUtils;

/**
 * Makes the built-in banner, drawn in code: a text as long as the banner's size class allows, in
 * the colours of its design. A click shows the offer wall.
 */
public final class DefaultBannerFactory {
  /**
   * The number of rows in COLORS that a design index selects from.
   */
  public static final int DESIGNS = 3;
  // Background and text colour of each design.
  private static final int[][] COLORS = {{0xFF1565C0, 0xFFFFFFFF}, {0xFFFFC107, 0xFF212121}, {0xFF2E7D32, 0xFFFFFFFF}};
  // The text of each size class: LARGE, MEDIUM, SMALL.
  private static final String[] TEXTS = {"Discover more free apps", "Free apps", "Apps"};

  private DefaultBannerFactory() {
  }

  static AdSizeCalculator create(final Context context, final BannerConfig config) {
    return new AdSizeCalculator() {
      @Override
      public AdViewHolder createViewHolder(int widthPx, int heightPx) {
        TextView view = new TextView(context);
        // The design index comes from clampIndex with DESIGNS before COLORS is indexed.
        int[] colors = COLORS[BannerConfig.clampIndex(config.layoutMode, DESIGNS)];
        view.setBackgroundColor(colors[0]);
        view.setTextColor(colors[1]);
        view.setGravity(Gravity.CENTER);
        // Size class 1 gets "Discover more free apps" and 3 gets "Apps"; other values fall outside
        // TEXTS.
        view.setText(TEXTS[getSizeClass(widthPx, heightPx) - 1]);
        view.setOnClickListener(v -> {
          AdOptions options = new AdOptions();
          options.bannerId = config.adId;
          // The placement reaches the offer wall page as its "ref" parameter.
          options.setReferrer(config.placement);
          OfferWallHandler.showOfferWall(ContextUtils.resolve(context),
              new OfferWallHandler.OfferWallConfig(new InternalAdOptions(options), OfferWallSource.BANNER));
        });
        // The tag names the design, e.g. layoutMode 2 gives "default2".
        return new AdViewHolder(view, "default" + config.layoutMode);
      }
    };
  }
}
