// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.mob4399.adunion.listener.OnAuSplashAdListener;

/**
 * Loads into the given container and shows a plain view with a skip control; it is dismissed on
 * skip or after 3 s.
 */
public class AdUnionSplash {
    private final OnAuSplashAdListener listener;
    private boolean dismissed;

    public AdUnionSplash(Activity activity, ViewGroup container, String posId, OnAuSplashAdListener listener) {
        this.listener = listener;
        AdUnionSDK.load(activity, () -> {
            container.addView(AdUnionSDK.adView(activity, "Splash ad", Color.rgb(0xc6, 0x28, 0x28), "跳过", null, v -> dismiss()),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onSplashExposure();
            AdUnionSDK.post(this::dismiss, 3000);
        }, listener::onSplashFailed);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onSplashDismissed();
        }
    }
}
