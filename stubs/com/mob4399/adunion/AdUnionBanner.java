// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;

import com.mob4399.adunion.listener.OnAuBannerAdListener;

public class AdUnionBanner {
    private final Activity activity;
    private final OnAuBannerAdListener listener;

    public AdUnionBanner(Activity activity, String posId, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        AdUnionSDK.load(activity, () -> listener.onBannerLoaded(AdUnionSDK.adView(activity, "Banner ad", Color.rgb(0x00, 0x79, 0x6b), "关闭",
                v -> listener.onBannerClicked(), v -> listener.onBannerClosed())), listener::onBannerFailed);
    }
}
