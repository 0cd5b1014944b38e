// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

public interface OnAuSplashAdListener {
    void onSplashExposure();
    void onSplashDismissed();
    void onSplashFailed(String message);
}
