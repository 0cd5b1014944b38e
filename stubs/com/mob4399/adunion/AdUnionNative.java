// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.model.NativeAdSize;

/**
 * Loads when built and delivers a plain view of the given size in dp; after onAdDestroy() it
 * reports nothing.
 */
public class AdUnionNative {
    private boolean destroyed;

    public AdUnionNative(Activity activity, String posId, NativeAdSize size, AuNativeAdListener listener) {
        AdUnionSDK.load(activity, () -> {
            if (destroyed) {
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            View view = AdUnionSDK.adView(activity, "Native ad", Color.rgb(0x3f, 0x51, 0xb5), "关闭", v -> {
                if (!destroyed) listener.onNativeAdClicked();
            }, v -> {
                if (!destroyed) listener.onNativeAdClosed();
            });
            view.setLayoutParams(new FrameLayout.LayoutParams((int) (size.width * density), (int) (size.height * density)));
            listener.onNativeAdLoaded(view);
            listener.onNativeAdExposure();
        }, message -> {
            if (!destroyed) listener.onNativeAdError(message);
        });
    }

    public void onAdDestroy() {
        destroyed = true;
    }
}
