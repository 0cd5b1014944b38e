// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

public interface OnAuRewardVideoAdListener {
    void onVideoAdClicked();
    void onVideoAdClosed();
    void onVideoAdComplete();
    void onVideoAdFailed(String message);
    void onVideoAdLoaded();
    void onVideoAdShow();
}
