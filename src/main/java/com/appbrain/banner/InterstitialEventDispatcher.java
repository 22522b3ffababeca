/*
 * Shows at most one interstitial for a trigger type, choosing among events decoded from a
 * remote-config list and adjusted by the stored user-comeback toggle. showEligibleEvent runs
 * synchronized on the singleton, returns early when disabled or within 2 seconds of the last show,
 * and walks the events in list order. For each event of the requested type that the filter
 * accepts, it builds ad options, event and offer-wall sources and a probability, prepares a new
 * InterstitialLoader, and stops at the first successful show.
 */
package com.appbrain.banner;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import com.appbrain.AdOptions;
import com.appbrain.SdkConfig;
import com.appbrain.proto.ads.InterstitialEvent;
import com.appbrain.proto.ads.InterstitialEventList;
import com.appbrain.proto.ads.OfferWallSource;
import com.appbrain.protolite.ProtoParseException;
import com.appbrain.util.ErrorReporter;
import com.appbrain.util.Preferences;
import com.appbrain.util.PrefsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Takes care of showing interstitial that match an interstitial event, e.g. ACTIVITY_STARTED.
 */
public class InterstitialEventDispatcher {
  // The last time an interstitial was shown using this dispatcher.
  private long lastShownTime = Long.MIN_VALUE;
  private boolean enabled = true;

  private InterstitialEventDispatcher() {
  }

  /**
   * Lets the caller reject events of the requested type by its own criteria.
   */
  public interface EventFilter {
    boolean accept(InterstitialEvent event);
  }

  @WorkerThread
  final synchronized void showEligibleEvent(Context context, InterstitialEvent.Type type, EventFilter filter) {
    if (!enabled) {
      return;
    }
    // Example: last shown at elapsed time 10000; a call at 11500 tests 10000 > 9500 and returns,
    // while one at 12500 tests 10000 > 10500 and proceeds. The initial Long.MIN_VALUE never
    // blocks.
    if (lastShownTime > SystemClock.elapsedRealtime() - 2000) {
      // Don't show interstitials too close to each other
      return;
    }
    List<InterstitialEvent> events = loadEvents();
    for (InterstitialEvent event : events) {
      if (event.getType() == type && filter.accept(event)) {
        AdOptions requestParams = new AdOptions();
        requestParams.setReferrer(event.referrer);
        // screenType 1 maps to fullscreen and 2 to dialog; any other value keeps the AdOptions
        // default.
        if (event.hasScreenType()) {
          // Make sure we request the right type of ad.
          if (event.screenType == 1) {
            requestParams.screenType = AdOptions.ScreenType.FULLSCREEN;
          } else if (event.screenType == 2) {
            requestParams.screenType = AdOptions.ScreenType.DIALOG;
          }
        }

        // Bit 0x02 of bitField marks an event source and bit 0x04 an offer-wall source; when a bit
        // is clear the code uses the factory default or the fixed offer-wall source instead.
        boolean hasSource = (event.bitField & 0x02) == 0x02;
        InterstitialEvent.Source eventSrc;
        if (hasSource) {
          eventSrc = event.getEventSource();
        } else {
          eventSrc = SourceFactory.defaultSource();
        }

        boolean hasAppWall = (event.bitField & 0x04) == 0x04;
        InterstitialEvent.Source appWallSrc;
        if (hasAppWall) {
          appWallSrc = event.getOfferWallSource();
        } else {
          appWallSrc = SourceFactory.createSource("offerwall", 86400, "intshsam");
        }

        // An event without its own probability uses the OfferWallHandler default.
        double probability = event.hasProbability()
            ? event.probability
            : OfferWallHandler.getDefaultProbability();

        OfferWallSource offerWallSource;
        // Only USER_COMEBACK and ACTIVITY_STARTED map to an offer-wall source; any other type is
        // reported and passes null to show.
        switch (event.getType()) {
          case USER_COMEBACK:
            offerWallSource = OfferWallSource.USER_COMEBACK_INTERSTITIAL_EVENT;
            break;
          case ACTIVITY_STARTED:
            offerWallSource = OfferWallSource.ACTIVITY_STARTED_INTERSTITIAL_EVENT;
            break;
          default:
            ErrorReporter.reportError("Missing OfferWallSource for InterstitialEventType " + event.getType());
            offerWallSource = null;
            break;
        }
        InterstitialLoader loader = new InterstitialLoader(new InternalAdOptions(requestParams), eventSrc,
           null, null, false);
        // Each matching event gets its own freshly prepared loader, so a failed show just moves on
        // to the next matching event.
        loader.prepare(context);

        boolean show = loader.show(context, appWallSrc, probability, offerWallSource);
        // Only a successful show updates lastShownTime, so failed attempts do not start the
        // 2-second gap.
        if (show) {
          lastShownTime = SystemClock.elapsedRealtime();
        }
        if (show) {
          return;
        }
      }
    }
  }

  @WorkerThread
  private static List<InterstitialEvent> loadEvents() {
    List<InterstitialEvent> res = new ArrayList<>();
    String config = RemoteConfig.getString("actintevts", null);
    if (config != null) {
      try {
        // The config is decoded with the URL-safe Base64 alphabet; malformed Base64 or proto data
        // leaves the list empty instead of failing.
        res.addAll(InterstitialEventList.parseFrom(Base64.decode(config, Base64.URL_SAFE)).events);
      } catch (ProtoParseException | IllegalArgumentException e) {
        // Ignore error
      }
    }

    Preferences preferences = PrefsManager.getInstance().store.get();
    // The stored ordinal indexes Toggle.values(); with nothing stored it is FROM_DASHBOARD, which
    // keeps the remote list as it is.
    SdkConfig.Toggle userComebackConfigOption = SdkConfig.Toggle.values()[preferences
        .getInt("usrcmbtr_conf", SdkConfig.Toggle.FROM_DASHBOARD.ordinal())];
    if (userComebackConfigOption == SdkConfig.Toggle.FROM_DASHBOARD) {
      // No changes to the list.
    } else if (userComebackConfigOption == SdkConfig.Toggle.OFF) {
      // Remove the userComback event if found.
      Iterator<InterstitialEvent> iterator = res.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().getType() == InterstitialEvent.Type.USER_COMEBACK) {
          iterator.remove();
        }
      }
    } else if (userComebackConfigOption == SdkConfig.Toggle.ON) {
      // Add the userComeback event if not found already.
      boolean found = false;
      for (InterstitialEvent event : res) {
        if (event.getType() == InterstitialEvent.Type.USER_COMEBACK) {
          found = true;
        }
      }
      if (!found) {
        // The built-in event gets an empty trigger and default fields and is appended last, so
        // remote events of other types are tried before it.
        InterstitialEvent.Builder builder = InterstitialEvent.newBuilder();
        builder.setTrigger(InterstitialEvent.Trigger.newBuilder().build());
        builder.setType(InterstitialEvent.Type.USER_COMEBACK);
        builder.setName("event_user_comeback");
        builder.applyDefaults();
        res.add(builder.build());
      }
    } else {
      ErrorReporter.reportWarning("Unhandled config: " + userComebackConfigOption);
    }

    return res;
  }
  
  @AnyThread
  public static InterstitialEventDispatcher getInstance() {
    // The holder class is initialized on the first getInstance call, which makes creating the
    // instance lazy and thread-safe without locking.
    return SingletonHolder.instance;
  }

  static final class SingletonHolder {
    private static final InterstitialEventDispatcher instance = new InterstitialEventDispatcher();
  }
}
