// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

import android.view.View;

public interface AuNativeAdListener {
    void onNativeAdClicked();
    void onNativeAdClosed();
    void onNativeAdError(String errorMsg);
    void onNativeAdExposure();
    void onNativeAdLoaded(View view);
}
