/*
 * Tests the offer wall activity and the JavaScript interface its WebView exposes. Each test opens
 * an offer wall for banner 3 with referrer menu in dialog form, starts the resulting AdActivity
 * and takes its WebInterface, then drives it as a page would: passing gzip-compressed Base64
 * impression data, asking which offers are showable, reporting clicks and closing. Results are
 * checked against the ai and click requests the server received, the activity started next and the
 * install tracking map.
 */
package com.appbrain.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appbrain.AdIdentifier;
import com.appbrain.AdOptions;
import com.appbrain.proto.ads.ImpressionData;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ads.InstallTrackingEntry;
import com.appbrain.proto.ads.OfferWallSource;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The offer wall Activity and its page interface.
 */
public class OfferWallTest extends TestBase {
  private ActivityController<AdActivity> controller;
  private WebInterface page;

  @Before
  public void openOfferWall() {
    AdOptions options = new AdOptions();
    options.bannerId = AdIdentifier.banner(3);
    options.setReferrer("menu");
    options.screenType = AdOptions.ScreenType.DIALOG;
    OfferWallHandler.showOfferWall(app, new OfferWallHandler.OfferWallConfig(new InternalAdOptions(options),
        OfferWallSource.BANNER));
    controller = Robolectric.buildActivity(AdActivity.class, nextActivity()).setup();
    WebView view = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    // The loaded address carries id b3, the referrer, the screen type and the source from the
    // options.
    assertEquals(server.url() + "/offerwall?id=b3&ref=menu&screen=DIALOG&src=BANNER", shadowOf(view).getLastLoadedUrl());
    page = (WebInterface) shadowOf(view).getJavascriptInterface(AdActivity.JS_INTERFACE);
    // app.installed is installed, so it is left out of the showable offers.
    PackageInfo installed = new PackageInfo();
    installed.packageName = "app.installed";
    shadowOf(app.getPackageManager()).installPackage(installed);
  }

  /**
   * Lists one installed and one new app, each with a payload, then gzips and Base64-encodes the
   * message as setImpressionParams takes it.
   */
  private static String impressionData(String token) throws Exception {
    ImpressionData data = new ImpressionData();
    data.token = token;
    for (String name : new String[] {"app.installed", "app.new"}) {
      ImpressionData.App app = new ImpressionData.App();
      app.packageName = name;
      app.payload = "payload-" + name;
      data.apps.add(app);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
      out.write(data.toByteArray());
    }
    return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
  }

  /**
   * Calls the page's interface from a background thread, as the JavaScript bridge does.
   */
  private <T> T fromPage(java.util.concurrent.Callable<T> call) throws Exception {
    // await idles the main looper while the task runs, so a call that posts work to the main
    // thread can still finish.
    FutureTask<T> task = new FutureTask<>(call);
    new Thread(task).start();
    await(task::isDone);
    return task.get();
  }

  private ImpressionRequest impression() throws Exception {
    // Parses the body of the first impression request received.
    return (ImpressionRequest) ImpressionRequest.DEFAULT.parse(server.received("ai").get(0).body);
  }

  @Test
  public void clickSendsImpressionRecordsClickAndOpensStore() throws Exception {
    // A setting the server returns; seeing it in RemoteConfig shows a server response was applied.
    server.settings.put("fromserver", "yes");
    page.setImpressionParams(impressionData("tok"));
    // The first call lists payloads of apps not installed; a second call answers false.
    assertEquals("[\"payload-app.new\"]", fromPage(page::getShowableOffers));
    assertEquals("false", fromPage(page::getShowableOffers));
    // Index 4 then 2: the impression keeps 4, not the later 2.
    page.setVisibleAppIndex(4);
    page.setVisibleAppIndex(2);
    fromPage(() -> {
      page.appClicked("app.new", "promo", "src", "0.5", 1);
      return null;
    });
    await(() -> "yes".equals(RemoteConfig.getString("fromserver", null)) && server.received("click").size() == 1);
    ImpressionRequest impression = impression();
    assertEquals("tok", impression.token);
    assertEquals("[app.new]", impression.packageNames.toString());
    // One skipped app, matching the installed one left out.
    assertEquals(1, impression.skippedCount);
    assertEquals(4, impression.visibleAppIndex);
    assertTrue(impression.viewTimeMs >= 0);
    assertTrue(server.received("click").get(0).text().contains("type=CLICK&url=src&params=0.5"));
    Uri store = nextActivity().getData();
    assertEquals("app.new", store.getQueryParameter("id"));
    assertTrue(store.getQueryParameter("referrer").contains("payload=promo"));

    // The click is stored under its promo key along with the click url.
    InstallTrackingEntry entry = (InstallTrackingEntry) new Storage.ProtoMap("InstallTrackingMap",
        InstallTrackingEntry.defaultInstance()).get("promo");
    assertEquals("src", entry.clickUrl);
    // A second click on the same offer brings the click requests to three, one of them
    // CANCELED_CLICK, and no new impression.
    page.appClicked("app.new", "promo", "src", "0.5", 1);
    await(() -> server.received("click").size() == 3);
    assertTrue(server.received("click").stream().anyMatch(r -> r.text().contains("type=CANCELED_CLICK")));
    assertEquals(1, server.received("ai").size());
  }

  @Test
  public void closeFinishesAndSendsClosedImpression() throws Exception {
    page.setImpressionParams(impressionData("tok"));
    fromPage(page::getShowableOffers);
    // close finishes the activity; the impression marked closed is awaited once the activity is
    // destroyed.
    page.close();
    assertTrue(controller.get().isFinishing());
    controller.pause().stop().destroy();
    await(() -> server.received("ai").size() == 1);
    assertTrue(impression().closed);
    assertEquals("b3", page.getAdIdString());
    assertEquals(185, page.getSdkVersion());
  }

  @Test
  public void noTrackingSendsNothingButOpensApp() throws Exception {
    // With no tracking, offers answer false and the click still opens the store entry, but nothing
    // is stored and no ai or click request goes out.
    page.setNoTracking();
    page.setImpressionParams(impressionData("tok"));
    assertEquals("false", fromPage(page::getShowableOffers));
    page.appClicked("app.new", "promo", "src", "0.5", 1);
    assertEquals("app.new", nextActivity().getData().getQueryParameter("id"));
    assertNull(new Storage.ProtoMap("InstallTrackingMap", InstallTrackingEntry.defaultInstance()).get("promo"));
    controller.pause().stop().destroy();
    // Leaves time for any request to arrive before checking that none did.
    Thread.sleep(300);
    assertTrue(server.requests.stream().noneMatch(r -> r.path.equals("ai") || r.path.equals("click")));
  }

  @Test
  public void undecodableDataAnswersFalseAndSendsNothing() throws Exception {
    // Input that is neither Base64 nor gzip answers false and sends no impression.
    page.setImpressionParams("not base64 gzip");
    assertEquals("false", fromPage(page::getShowableOffers));
    Thread.sleep(300);
    assertTrue(server.received("ai").isEmpty());
  }

  @Test
  public void openInBrowserTellsWhetherAnAppTookTheAddress() {
    // With activity checking on, a start fails when no activity matches; openInBrowser answers
    // true when nothing takes the address and false once a browser does.
    shadowOf(app).checkActivities(true);
    assertTrue(page.openInBrowser("https://example.test/none"));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new android.content.pm.ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/page")), browser);
    assertFalse(page.openInBrowser("https://example.test/page"));
  }
}
