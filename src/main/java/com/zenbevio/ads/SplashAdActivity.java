/*
 * Hosts one splash ad in a bare FrameLayout and finishes when the ad is dismissed or fails to
 * load. Finishing returns to the activity that started it.
 */
package com.zenbevio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mob4399.adunion.AdUnionSplash;
import com.mob4399.adunion.listener.OnAuSplashAdListener;

/**
 * Shows one splash ad full screen, then finishes, which brings the game back.
 */
public class SplashAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        new AdUnionSplash(this, container, "YOUR_SPLASH_POS_ID", new OnAuSplashAdListener() {
            @Override
            public void onSplashExposure() {
                // Only an exposed splash is counted, tracked and stamped. The count goes up before
                // trackAdTimes so the event's splash_times includes this splash. A failed load
                // finishes with none of this, so neither the count nor lastSplashTime moves.
                Ads.increaseSplashAdTimes();
                Ads.trackAdTimes(Ads.TYPE_SPLASH);
                Ads.setLastSplashTime(SecondsClock.currentSeconds());
            }

            @Override
            public void onSplashDismissed() {
                finish();
            }

            @Override
            public void onSplashFailed(String message) {
                finish();
            }
        });
    }
}
