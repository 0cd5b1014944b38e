// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;

public class AdUnionRewardVideo extends VideoAd {

    public AdUnionRewardVideo(Activity activity, String posId, OnAuRewardVideoAdListener listener) {
        super(activity, listener::onVideoAdLoaded, listener::onVideoAdFailed, () -> {
            listener.onVideoAdShow();
            listener.onVideoAdComplete();
            listener.onVideoAdClosed();
        });
    }
}
