/*
 * Builds the example's screen in code: a vertical layout holding a button that opens the library's
 * offer wall, above a banner made from a default BannerConfig.
 */
package com.appbrain.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appbrain.AdOptions;
import com.appbrain.AppBrainBanner;
import com.appbrain.banner.BannerConfig;
import com.appbrain.banner.InternalAdOptions;
import com.appbrain.banner.OfferWallHandler;
import com.appbrain.banner.SdkState;
import com.appbrain.proto.ads.OfferWallSource;

/**
 * An app's Activity: a banner in its layout, and a button that shows the offer wall.
 */
public class ExampleActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialises the library's shared state with this Activity before any library view is made;
    // the banner's constructor also initialises it outside edit mode.
    SdkState.getInstance().init(this);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    Button button = new Button(this);
    button.setText("Show offer wall");
    // The AdOptions are empty, so the offer wall's page address carries no id, ref or screen
    // parameter, only the source as src.
    button.setOnClickListener(v -> OfferWallHandler.showOfferWall(this, new OfferWallHandler.OfferWallConfig(
        new InternalAdOptions(new AdOptions()), OfferWallSource.BANNER)));
    layout.addView(button);
    // The button was added first, so it is the layout's first child; ExampleRun clicks it by that
    // position.
    layout.addView(new AppBrainBanner(this, new BannerConfig.Builder().build()),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setContentView(layout);
  }
}
