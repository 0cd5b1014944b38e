// Stand-in for the 4399 AdUnion ad SDK, which can't be had here: it serves plain placeholder ads.
package com.mob4399.adunion;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * The video ads' common part: it loads when built and is ready once loaded; nothing plays, so
 * show() reports shown, complete and closed at once, then loads the next.
 */
class VideoAd {
    private final Activity activity;
    private final Runnable loaded;
    private final Consumer<String> failed;
    private final Runnable played;
    private boolean ready;

    VideoAd(Activity activity, Runnable loaded, Consumer<String> failed, Runnable played) {
        this.activity = activity;
        this.loaded = loaded;
        this.failed = failed;
        this.played = played;
        load();
    }

    private void load() {
        AdUnionSDK.load(activity, () -> {
            ready = true;
            loaded.run();
        }, failed);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        AdUnionSDK.post(() -> {
            played.run();
            load();
        }, 0);
    }
}
