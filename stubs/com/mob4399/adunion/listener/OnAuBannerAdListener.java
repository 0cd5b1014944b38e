// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

import android.view.View;

public interface OnAuBannerAdListener {
    void onBannerClicked();
    void onBannerClosed();
    void onBannerFailed(String message);
    void onBannerLoaded(View view);
}
