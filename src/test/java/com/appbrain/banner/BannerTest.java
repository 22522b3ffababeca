/*
 * Robolectric tests for the banner view: each builds an AppBrainBanner in a fresh activity and
 * checks its measured sizes, which child it shows for built-in, server HTML and mediation ads,
 * when it shows nothing on slow or missing networks, and how AdLoader backs off after failed
 * requests. The config builder hooks destroy and setActive into fields, so tests can count
 * destroys and wait until the banner has decided whether it is active. Every test starts with the
 * remote setting nbp at 0 unless it changes it.
 */
package com.appbrain.banner;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appbrain.AdIdentifier;
import com.appbrain.AppBrainBanner;
import com.appbrain.AppBrainBanner.BannerSize;
import com.appbrain.BannerAdImpl;
import com.appbrain.proto.ads.AdType;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/**
 * The banner view: sizes, loads, impressions, clicks and back-off.
 */
public class BannerTest extends TestBase {
  /**
   * Counts calls to the hooked destroy; the HTML test expects 1 after the offer wall opens and 2
   * after an app click.
   */
  private int destroyed;
  /**
   * Null until the banner calls setActive; show() waits on this, so tests reset it to null before
   * showing the next banner.
   */
  private Boolean active;
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Tests that expect a server-served HTML ad raise nbp to 1.
    setRemote(Map.of("nbp", "0"));
  }

  private BannerConfig.Builder builder() {
    BannerConfig.Builder builder = new BannerConfig.Builder();
    // Only destroy and setActive are overridden, to record them; other calls keep BannerAdImpl's
    // behaviour.
    builder.bannerView = new BannerAdImpl() {
      @Override
      public void destroy() {
        destroyed++;
      }

      @Override
      public void setActive(boolean isActive) {
        active = isActive;
      }
    };
    return builder;
  }

  /**
   * Attaches the banner and blocks, through await, until setActive has been called either way.
   */
  private AppBrainBanner show(AppBrainBanner banner) throws Exception {
    activity.setContentView(banner, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    await(() -> active != null);
    return banner;
  }

  /**
   * Measures with AT_MOST 700 on both axes, so a size that fills its parent comes out as 700 by
   * 700 while fixed sizes keep their own pixel values.
   */
  private void assertSize(BannerSize size, int widthPx, int heightPx) {
    BannerConfig.Builder builder = builder();
    builder.width = size;
    builder.height = size;
    AppBrainBanner banner = new AppBrainBanner(activity, builder.build());
    banner.measure(makeMeasureSpec(700, AT_MOST), makeMeasureSpec(700, AT_MOST));
    assertEquals(widthPx, banner.getMeasuredWidth());
    assertEquals(heightPx, banner.getMeasuredHeight());
  }

  @Test
  public void measuresEachSize() {
    // RESPONSIVE matches STANDARD on the default screen and LARGE on a large one, as the next test
    // shows.
    assertSize(BannerSize.STANDARD, 320, 50);
    assertSize(BannerSize.LARGE, 480, 90);
    assertSize(BannerSize.RESPONSIVE, 320, 50);
    assertSize(BannerSize.MATCH_PARENT, 700, 700);
  }

  @Test
  @Config(qualifiers = "large")
  public void responsiveIsLargeOnLargeScreen() {
    assertSize(BannerSize.RESPONSIVE, 480, 90);
  }

  @Test
  public void layoutBannerShowsBuiltInAdOnceAndClickShowsOfferWall() throws Exception {
    // Built from an empty attribute set, as when the banner is inflated from layout XML without
    // options.
    AppBrainBanner banner = new AppBrainBanner(activity, Robolectric.buildAttributeSet().build());
    activity.setContentView(banner, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    // Waits for the one bi request and for the built-in TextView to be laid out 320 wide.
    await(() -> server.received("bi").size() == 1 && banner.getChildAt(0).getLayoutParams().width == 320);
    TextView ad = (TextView) banner.getChildAt(0);
    assertTrue(server.received("bi").get(0).text().matches("tag=default[0-2]"));
    assertEquals(50, ad.getLayoutParams().height);
    // Hiding and showing the banner again must not send a second bi request, which is counted
    // after the click.
    banner.setVisibility(View.INVISIBLE);
    banner.setVisibility(View.VISIBLE);
    ad.performClick();
    assertTrue(nextActivity().getDataString().contains("/offerwall?src=BANNER"));
    // Gives background work time to send any extra bi request before the count is checked.
    Thread.sleep(300);
    assertEquals(1, server.received("bi").size());
  }

  @Test
  public void serverAdShowsAsHtmlWithWebInterface() throws Exception {
    // With nbp at 1 the banner takes a server ad, here answered with HTML for placement html.
    setRemote(Map.of("nbp", "1"));
    BannerConfig.Builder builder = builder();
    builder.placement = "html";
    AppBrainBanner banner = show(new AppBrainBanner(activity, builder.build()));
    WebView view = (WebView) banner.getChildAt(0);
    assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("BANNER ad for html"));
    await(() -> server.received("bi").size() == 1);
    assertEquals("tag=html-html", server.received("bi").get(0).text());
    // The window turning GONE pauses the WebView and turning VISIBLE resumes it.
    banner.dispatchWindowVisibilityChanged(View.GONE);
    assertTrue(shadowOf(view).wasOnPauseCalled());
    banner.dispatchWindowVisibilityChanged(View.VISIBLE);
    assertTrue(shadowOf(view).wasOnResumeCalled());

    WebInterface page = (WebInterface) shadowOf(view).getJavascriptInterface(AdActivity.JS_INTERFACE);
    page.showOfferWall();
    // A second call still leaves destroyed at 1, so the hooked banner view is destroyed once.
    page.showOfferWall();
    assertTrue(nextActivity().getDataString().contains("ref=html"));
    assertEquals(1, destroyed);
    // On a banner page close() only writes a log line under the AppBrain tag, which the next line
    // looks for.
    page.close();
    assertTrue(ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(l -> l.msg.contains("close()")));
    // A new callback over the same config reaches the same hooked view, so an app click takes the
    // count to 2.
    new HtmlBannerCallback(builder.build(), activity).onAppClicked();
    assertEquals(2, destroyed);
  }

  @Test
  public void sampledBannerWithoutServerAdFallsBackInBannerContext() throws Exception {
    setRemote(Map.of("nbp", "1"));
    // With the server giving no ad, the banner still shows a child, made with a context other than
    // the activity.
    server.fill = false;
    AppBrainBanner banner = show(new AppBrainBanner(activity, builder().build()));
    assertNotSame(activity, banner.getChildAt(0).getContext());
  }

  @Test
  public void mediationAdFillsBannerWithoutNetworkCheck() throws Exception {
    // No active network, yet the mediation banner below must still fill.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    BannerConfig.Builder builder = builder();
    // The base with ad type BANNER and the mediation placement set up the mediation path this test
    // expects.
    builder.base = new BannerConfig.BannerBase() {
    };
    builder.base.adType = AdType.BANNER;
    builder.placement = "mediation";
    AppBrainBanner banner = show(new AppBrainBanner(activity, builder.build()));
    assertTrue(active);
    // The mediation child fills the banner's width, unlike the 320 wide built-in ad.
    assertEquals(MATCH_PARENT, banner.getChildAt(0).getLayoutParams().width);
  }

  @Test
  public void noAdOnSlowNetworkWhenSampledOutOrWithoutConnection() throws Exception {
    // Three cases with no child and setActive(false): 4999 kbps is too slow, 5000 kbps passes the
    // speed check but bsample 0 samples the banner out, and then there is no network at all.
    setNetworkSpeed(4999);
    assertEquals(0, show(new AppBrainBanner(activity, builder().build())).getChildCount());
    assertFalse(active);
    // Cleared so the next show() waits for a fresh setActive call.
    active = null;
    setNetworkSpeed(5000);
    setRemote(Map.of("bsample", "0"));
    assertEquals(0, show(new AppBrainBanner(activity, builder().build())).getChildCount());
    assertFalse(active);
    active = null;
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    setRemote(Map.of("bsample", "1"));
    assertEquals(0, show(new AppBrainBanner(activity, builder().build())).getChildCount());
    assertFalse(active);
  }

  @Test
  public void editModeShowsBuiltInBannerWithoutNetwork() throws Exception {
    // Even with no network, edit mode shows the built-in TextView.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    AppBrainBanner banner = show(new AppBrainBanner(activity, builder().build()) {
      @Override
      public boolean isInEditMode() {
        return true;
      }
    });
    assertTrue(banner.getChildAt(0) instanceof TextView);
  }

  @Test
  public void failedRequestBacksOffUntilSuccessResetsIt() throws Exception {
    // The first failing load answers null; the second, right after, also answers null at once, and
    // only one ad request reaches the server.
    server.failAds = true;
    AtomicReference<Object> answer = new AtomicReference<>("none");
    AdLoader.getInstance().load(AdType.BANNER, 7, "backoff", answer::set);
    await(() -> answer.get() == null);
    answer.set("none");
    AdLoader.getInstance().load(AdType.BANNER, 7, "backoff", answer::set);
    assertNull(answer.get());
    assertEquals(1, server.received("ad").size());
    server.failAds = false;
    // After 2001 ms the next request goes out and succeeds, which resets the back-off.
    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(2001));
    AdLoader.getInstance().load(AdType.BANNER, 7, "backoff", answer::set);
    await(() -> answer.get() != null);
    // One failure after a success blocks only until another 2001 ms pass, so the requests go 1
    // failed, 2 succeeded, 3 failed, 4 allowed: the earlier failure does not lengthen the wait.
    server.failAds = true;
    AdLoader.getInstance().load(AdType.BANNER, 7, "backoff", answer::set);
    await(() -> server.received("ad").size() == 3);
    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(2001));
    AdLoader.getInstance().load(AdType.BANNER, 7, "backoff", answer::set);
    await(() -> server.received("ad").size() == 4);
  }

  @Test
  public void configDropsNonBannerIdAndReadsIndexAttribute() throws Exception {
    BannerConfig.Builder builder = builder();
    // An interstitial identifier is dropped from a banner config, while a banner one is kept.
    builder.setAdId(AdIdentifier.interstitial(5));
    assertNull(builder.build().adId);
    builder.setAdId(AdIdentifier.banner(6));
    assertEquals(6, builder.build().adId.id);

    XmlPullParser parser = Xml.newPullParser();
    // Two attributes in the library's namespace: d is 2 and e is 9.
    parser.setInput(new StringReader("<b xmlns:a='http://schemas.android.com/apk/lib/com.appbrain' a:d='2' a:e='9'/>"));
    parser.next();
    // With 3 choices, 2 is returned as is, the out-of-range 9 gives 0, and a missing attribute
    // gives 0 when the flag is true, otherwise some value from 0 to 2.
    assertEquals(2, BannerConfig.readIndexAttribute(Xml.asAttributeSet(parser), false, "d", 3));
    assertEquals(0, BannerConfig.readIndexAttribute(Xml.asAttributeSet(parser), false, "e", 3));
    assertEquals(0, BannerConfig.readIndexAttribute(Xml.asAttributeSet(parser), true, "x", 3));
    int picked = BannerConfig.readIndexAttribute(Xml.asAttributeSet(parser), false, "x", 3);
    assertTrue(picked >= 0 && picked < 3);
  }
}
