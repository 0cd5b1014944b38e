package com.zenbevio.ads;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ads.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ads.onPause();
    }

    /**
     * Back after more than 10 s away (or on a cold start, onPauseTime still 0) a splash shows; a
     * closed video ad stamps onPauseTime, so none follows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Ads.onResume();
        if (System.currentTimeMillis() - Ads.onPauseTime > 10000) {
            Ads.showSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Ads.onDestroy();
    }
}
