// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuFullScreenVideoAdListener;

public class AdUnionFullScreenVideo extends VideoAd {

    public AdUnionFullScreenVideo(Activity activity, String posId, int orientation, OnAuFullScreenVideoAdListener listener) {
        super(activity, listener::onVideoAdLoaded, listener::onVideoAdFailed, () -> {
            listener.onVideoAdShow();
            listener.onVideoAdComplete(false);
            listener.onVideoAdClosed();
        });
    }
}
