package com.appbrain.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appbrain.proto.ads.InterstitialEvent;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.ScreenUtils;

/**
 * The library's state in the app: the application context, and what runs on the app's events.
 */
public final class SdkState {
  private static final SdkState INSTANCE = new SdkState();
  /**
   * Volatile because getContext reads it without the lock that init holds. It is null until init
   * has run.
   */
  private volatile Context context;

  private SdkState() {
  }

  public static SdkState getInstance() {
    return INSTANCE;
  }

  public final Context getContext() {
    return context;
  }

  /**
   * Whether banners show without a network check, as the remote setting "nonetcheck" says.
   */
  public final boolean ignoresNetworkCheck() {
    return RemoteConfig.getInt("nonetcheck", 0) != 0;
  }

  /**
   * Starts the library in the app; later calls for the same app do nothing.
   */
  public final synchronized void init(Context context) {
    Context application = context.getApplicationContext();
    // Compares application contexts, so a second call from any Activity of the same app returns
    // here and does not register the lifecycle callbacks twice.
    if (application == this.context) {
      return;
    }
    this.context = application;
    ScreenUtils.init(application);
    ((Application) application).registerActivityLifecycleCallbacks(new Lifecycle());
    InstallReferrerFetcher.getInstance(application);
  }

  /**
   * Runs the interstitial events: ACTIVITY_STARTED on each start of an app's Activity, USER_COMEBACK
   * when the app comes back to the foreground.
   */
  private static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts the app's Activities between onStart and onStop. 0 means none is started.
     */
    private int started;
    private boolean wasInBackground;

    @Override
    public void onActivityStarted(Activity activity) {
      // Only the first start after the count falls to 0 is a comeback. The first launch is not,
      // since wasInBackground starts false.
      if (started++ == 0 && wasInBackground) {
        dispatch(activity, InterstitialEvent.Type.USER_COMEBACK);
      }
      // A comeback start dispatches both events, USER_COMEBACK first.
      dispatch(activity, InterstitialEvent.Type.ACTIVITY_STARTED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      if (--started == 0) {
        wasInBackground = true;
      }
    }

    private static void dispatch(Activity activity, InterstitialEvent.Type type) {
      // Starts of the library's own AdActivity trigger no event.
      if (activity instanceof AdActivity) {
        return;
      }
      // The name is read on the calling thread. The filter matches events whose trigger is unset,
      // has no activity, or names exactly this class.
      String name = activity.getClass().getName();
      BackgroundTask.runInBackground(() -> InterstitialEventDispatcher.getInstance().showEligibleEvent(activity, type,
          event -> event.trigger == null || event.trigger.activity == null || event.trigger.activity.equals(name)));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
