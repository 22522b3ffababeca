/*
 * Tests that interstitials follow the event list held in remote settings: the list is stored as
 * URL-safe Base64 under actintevts, and dispatching an event type opens an interstitial or offer
 * wall activity whose address carries the referrer, screen type and source. The tests cover the
 * short gap in which no second interstitial opens, the user-comeback toggle in SdkConfig, and
 * settings that do not parse. dispatch moves the clock three seconds first, so earlier showings do
 * not block the next one.
 */
package com.appbrain.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.appbrain.SdkConfig;
import com.appbrain.proto.ads.InterstitialEvent;
import com.appbrain.proto.ads.InterstitialEvent.Type;
import com.appbrain.proto.ads.InterstitialEventList;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Interstitials shown on app events.
 */
public class InterstitialTest extends TestBase {
  private static void setEvents(InterstitialEvent... events) {
    InterstitialEventList list = new InterstitialEventList();
    list.events.addAll(java.util.Arrays.asList(events));
    // icsample 0 is set with each list so interstitial samples are sent, as the first test waits
    // for one.
    setRemote(Map.of("actintevts", Base64.encodeToString(list.toByteArray(), Base64.URL_SAFE), "icsample", "0"));
  }

  private void dispatch(Type type) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    // The filter passed here accepts every event.
    InterstitialEventDispatcher.getInstance().showEligibleEvent(app, type, event -> true);
  }

  @Test
  public void activityStartShowsInterstitialAndNoneWithinTwoSeconds() throws Exception {
    setEvents(InterstitialEvent.newBuilder().setType(Type.ACTIVITY_STARTED).setReferrer("started").setScreenType(2)
        .setEventSource(new InterstitialEvent.Source("eventsource", 0)).setProbability(0).build());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Starting the activity fires ACTIVITY_STARTED by itself; the sample request shows the event
    // was handled.
    await(() -> !server.received("sample").isEmpty());
    assertEquals("lb=0&tag=eventsource&mb=0", server.received("sample").get(0).text());
    assertEquals(server.url() + "/interstitial?ref=started&screen=DIALOG&src=eventsource&muted=0",
        nextActivity().getDataString());
    // Same instant as the first showing, so no second interstitial opens.
    InterstitialEventDispatcher.getInstance().showEligibleEvent(activity, Type.ACTIVITY_STARTED, event -> true);
    assertNull(nextActivity());
  }

  @Test
  public void comebackToForegroundShowsDefaultOfferWall() throws Exception {
    // With owprob at 1 this comeback event opens the offer wall rather than an interstitial.
    setRemote(Map.of("owprob", "1"));
    setEvents(InterstitialEvent.newBuilder().setType(Type.USER_COMEBACK).setName("back").applyDefaults().build());
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    // Pausing and stopping opens nothing; starting again counts as the user coming back.
    controller.pause().stop();
    assertNull(nextActivity());
    controller.start();
    await(() -> !server.received("sample").isEmpty());
    assertEquals(server.url() + "/offerwall?ref=back&src=USER_COMEBACK_INTERSTITIAL_EVENT", nextActivity().getDataString());
  }

  @Test
  public void comebackSettingRemovesOrAddsEvent() {
    setRemote(Map.of("owprob", "0"));
    setEvents(InterstitialEvent.newBuilder().setType(Type.USER_COMEBACK).setReferrer("remote").build());
    // OFF drops the remote event, FROM_DASHBOARD keeps it, and ON adds an event with referrer
    // event_user_comeback even when the remote list is empty.
    SdkConfig.setUserComebackInterstitial(SdkConfig.Toggle.OFF);
    dispatch(Type.USER_COMEBACK);
    assertNull(nextActivity());
    SdkConfig.setUserComebackInterstitial(SdkConfig.Toggle.FROM_DASHBOARD);
    dispatch(Type.USER_COMEBACK);
    assertTrue(nextActivity().getDataString().contains("ref=remote"));
    setEvents();
    dispatch(Type.USER_COMEBACK);
    assertNull(nextActivity());
    SdkConfig.setUserComebackInterstitial(SdkConfig.Toggle.ON);
    dispatch(Type.USER_COMEBACK);
    assertTrue(nextActivity().getDataString().contains("ref=event_user_comeback"));
  }

  @Test
  public void unparsableEventsGiveNoEvents() {
    // A value that is not a valid event list and a value that is not Base64 both leave no events,
    // so nothing opens.
    setRemote(Map.of("actintevts", "AQID"));
    dispatch(Type.ACTIVITY_STARTED);
    setRemote(Map.of("actintevts", "not base64!"));
    dispatch(Type.ACTIVITY_STARTED);
    assertNull(nextActivity());
  }
}
