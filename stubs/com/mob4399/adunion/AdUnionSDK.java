// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuInitListener;

import java.util.function.Consumer;

/**
 * Init succeeds while a network connection is active and fails without one. Every callback of the
 * stand-in arrives on the main thread, whatever thread makes the call.
 */
public class AdUnionSDK {
    public static void init(Context context, String appId, boolean debug, OnAuInitListener listener) {
        load(context, listener::onSucceed, listener::onFailed);
    }

    /**
     * Posts loaded, or failed with a message when no connection is active at the time of the call.
     */
    static void load(Context context, Runnable loaded, Consumer<String> failed) {
        boolean online = isOnline(context);
        post(() -> {
            if (online) {
                loaded.run();
            } else {
                failed.accept("no network connection");
            }
        }, 0);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void post(Runnable callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }

    /**
     * A plain ad: a tap on it is a click, its second child is the close (or skip) control.
     */
    static FrameLayout adView(Context context, String label, int color, String closeLabel,
                              View.OnClickListener click, View.OnClickListener close) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        view.setOnClickListener(click);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 24, 24, 24);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView closer = new TextView(context);
        closer.setText(closeLabel);
        closer.setTextColor(Color.BLACK);
        closer.setBackgroundColor(Color.WHITE);
        closer.setOnClickListener(close);
        view.addView(closer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }
}
