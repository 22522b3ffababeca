package com.appbrain.banner;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.appbrain.AppBrainBanner;
import com.appbrain.proto.ads.AdType;
import com.appbrain.util.AndroidUtils;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.Callback;
import com.appbrain.util.Logger;
import com.appbrain.util.NetworkInfo;
import com.appbrain.util.NetworkSpeed;
import com.appbrain.util.ScreenUtils;

/**
 * Controller for AppBrain banner. Calculates the layout to use based on the view size and starts
 * loading views.
 */
@UiThread
public final class BannerController implements BannerHost {
  final BannerHost.BannerHostView host;
  final BannerConfig config;
  private AdSizeCalculator.AdViewHolder currentView;
  private int widthPx;
  private int heightPx;
  private boolean started;
  private AdSizeCalculator adLayout;
  private boolean reported;
  private boolean requested;

  public BannerController(BannerHost.BannerHostView host, BannerConfig config) {
    this.host = host;
    this.config = config;
    if (host.isInEditMode()) {
      ScreenUtils.init(host.getContext());
    }
  }

  /**
   * Turns a BannerSize into a fixed BannerSize by resolving RESPONSIVE to one of the allowed sizes.
   */
  private static AppBrainBanner.BannerSize resolveBannerSize(Context ctx, AppBrainBanner.BannerSize bannerSize) {
    if (bannerSize == AppBrainBanner.BannerSize.RESPONSIVE) {
      return AndroidUtils.isLargeScreen(ctx) ? AppBrainBanner.BannerSize.LARGE : AppBrainBanner.BannerSize.STANDARD;
    }
    return bannerSize;
  }

  /**
   * Resolves a measure spec to a single size in pixels.
   */
  private static int resolveDimension(int measureSpec, int maxPx) {
    int sizeMode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    switch (sizeMode) {
      case View.MeasureSpec.EXACTLY:
        return size;
      case View.MeasureSpec.AT_MOST:
        return Math.min(size, maxPx);
      default:
        // Unspecified, just take the max size.
        return maxPx;
    }
  }

  /**
   * Updates the inner view, called after the host view is initialized, or when the banner view
   * changes.
   */
  private void updateView() {
    currentView = adLayout == null ? null : adLayout.createViewHolder(widthPx, heightPx);
    if (currentView == null) {
      // Remove the old view, if it was existing.
      host.setAdView(null, null);
    } else {
      if (config.hasBase()) {
        // The mediation's ad layout returned a view - add with FILL, to fill the entire space.
        host.setAdView(currentView.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
      } else {
        // Just add the view with the specified width and height.
        host.setAdView(currentView.view, new FrameLayout.LayoutParams(widthPx, heightPx));
      }
    }
  }

  final void onViewLoaded(@Nullable AdSizeCalculator result) {
    adLayout = result;
    updateView();
    finishLoad();
  }

  /**
   * Called when the parent view is initialized.
   */
  @Override
  public final void load() {
    // This guards against reentry while a load is in progress; finishLoad clears the flag.
    if (requested) {
      return;
    }
    requested = true;
    // After the first start, later loads only re-run finishLoad, and the ad is not fetched again.
    if (started) {
      finishLoad();
      return;
    }
    started = true;
    final Callback callback = new Callback() {
      @Override
      public final void onResult(Object result) {
        boolean show = (Boolean) result;
        if (show) {
          boolean loadFromServer;
          if (host.isInEditMode()) {
            loadFromServer = false;
          } else if (config.hasBase()) {
            loadFromServer = true;
          } else {
            // Built-in banners are fetched from the server only for a sampled share of loads, 5%
            // by default under the remote "nbp" setting.
            loadFromServer = Math.random() < RemoteConfig.getDouble("nbp", 0.05);
          }
          Context context = host.getContext();
          // Only a mediation base loaded from the server gets the raw context; every other path
          // renders with the banner context.
          if (!loadFromServer || !config.hasBase()) {
            context = BannerContext.wrap(context);
          }
          if (loadFromServer) {
            Integer adIdValue = config.adId != null ? Integer.valueOf(config.adId.id) : null;
            AdType adType = config.hasBase() ? config.base.adType : AdType.BANNER;
            AdLoader.getInstance().load(adType, adIdValue, config.placement,
                new AdLoadCallback(layoutCallback, context, config));
            return;
          }
          onViewLoaded(DefaultBannerFactory.create(context, config));
          return;
        }
        onViewLoaded(null);
      }
    };
    if (host.isInEditMode() || config.hasBase() || SdkState.getInstance()
        .ignoresNetworkCheck()) {
      // These cases don't depend on the network check.
      callback.onResult(Boolean.TRUE);
      return;
    }
    // When there is no connection, or the API is too old, the banner is hidden without measuring
    // network speed.
    if (Build.VERSION.SDK_INT < 10 || NetworkInfo.getConnectionType().get() == -1) {
      callback.onResult(Boolean.FALSE);
      return;
    }
    new BackgroundTask() {
      @Override
      public final Object doInBackground() {
        return NetworkSpeed.getInstance().measure();
      }

      @Override
      public final void onPostExecute(Object result) {
        Integer networkSpeed = (Integer) result;
        boolean show;
        // A measured speed below 5000 hides the banner. Above that, a remote sample rate is
        // clamped to the range 0..1 and applied.
        if (networkSpeed < 5000) {
          show = false;
        } else {
          double showChance;
          if (config.mediation) {
            showChance = RemoteConfig.getDouble("bmedsample", 1.0);
          } else {
            showChance = RemoteConfig.getDouble("bsample", 1.0);
          }
          showChance = Math.max(0.0, Math.min(1.0, showChance));
          show = Math.random() < showChance;
        }
        callback.onResult(show);
      }
    }.execute();
  }

  @Override
  public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!config.hasBase()) {
      // The default width is 320dp.
      AppBrainBanner.BannerSize widthType = resolveBannerSize(host.getContext(), config.width);
      int maxWidth;
      switch (widthType) {
        case LARGE:
          maxWidth = ScreenUtils.dpToPx(480.0F);
          break;
        case MATCH_PARENT:
          // MATCH_PARENT is 10 times the large size, so in practice only the parent spec limits
          // it.
          maxWidth = ScreenUtils.dpToPx(480.0F) * 10;
          break;
        default:
          Logger.check(false, "Non resolved banner size: " + config.width);
          // $FALL-THROUGH$
        case STANDARD:
          maxWidth = ScreenUtils.dpToPx(320.0F);
          break;
      }
      int width = resolveDimension(widthMeasureSpec, maxWidth);
      // The default height is 50dp.
      AppBrainBanner.BannerSize heightType = resolveBannerSize(host.getContext(), config.height);
      int maxHeight;
      switch (heightType) {
        case LARGE:
          maxHeight = ScreenUtils.dpToPx(90.0F);
          break;
        case MATCH_PARENT:
          maxHeight = ScreenUtils.dpToPx(90.0F) * 10;
          break;
        default:
          Logger.check(false, "Non resolved banner size: " + config.height);
          // $FALL-THROUGH$
        case STANDARD:
          maxHeight = ScreenUtils.dpToPx(50.0F);
          break;
      }
      int height = resolveDimension(heightMeasureSpec, maxHeight);
      // The resolved sizes are forced to EXACTLY so the host is measured at exactly the banner
      // size.
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }
    host.superMeasure(widthMeasureSpec, heightMeasureSpec);
    // Runs after the layout is complete, either right now or scheduled for later.
    if (host.isInEditMode()) {
      onSizeChanged();
    } else {
      // The actual size is known only after layout, so the size check runs posted, after
      // measurement completes.
      host.post(relayoutTask);
    }
  }

  @Override
  public final void pause() {
    if (currentView != null) {
      currentView.onHidden();
    }
  }

  @Override
  public final void resume() {
    if (currentView != null) {
      currentView.onShown();
    }
  }

  @Override
  public final void refresh() {
    if (started) {
      trackImpression();
    } else {
      // Wait for the page to be shown.
      if (host.isVisible() || host.isInEditMode()) {
        load();
      }
    }
  }

  /**
   * Check if the size has changed, and if it has changed, then update the view.
   */
  final void onSizeChanged() {
    int widthPx = this.host.getWidth();
    int heightPx = this.host.getHeight();
    if (this.widthPx != widthPx || this.heightPx != heightPx) {
      this.widthPx = widthPx;
      this.heightPx = heightPx;
      updateView();
    }
  }

  /**
   * Tracks an impression, if the view returned an impression id.
   */
  final void trackImpression() {
    // An impression is reported at most once per controller, and only for a loaded, visible,
    // non-editor view.
    if (!reported && adLayout != null && currentView != null && this.host.isVisible()
        && !this.host.isInEditMode()) {
      reported = true;
      BannerImpressions.report(currentView.tag);
    }
  }

  private void finishLoad() {
    trackImpression();
    // The banner is active only when a layout was obtained.
    config.setActive(adLayout != null);
    requested = false;
  }

  private final Runnable relayoutTask = new Runnable() {
    @Override
    public final void run() {
      onSizeChanged();
      trackImpression();
    }
  };

  final Callback layoutCallback = new Callback() {
    @Override
    public final void onResult(Object o) {
      AdSizeCalculator result = (AdSizeCalculator) o;
      // A mediation base that returned no layout stays empty; built-in banners fall back to the
      // default renderer.
      if (result == null && !config.hasBase()) {
        // Built-in rendering into banner.
        result = DefaultBannerFactory.create(BannerContext.wrap(host.getContext()), config);
      }
      onViewLoaded(result);
    }
  };
}
