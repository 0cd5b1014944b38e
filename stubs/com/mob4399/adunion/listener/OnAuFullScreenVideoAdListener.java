// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

public interface OnAuFullScreenVideoAdListener {
    void onAdVideoBarClick();
    void onVideoAdClosed();
    void onVideoAdComplete(boolean isSkip);
    void onVideoAdFailed(String message);
    void onVideoAdLoaded();
    void onVideoAdShow();
}
