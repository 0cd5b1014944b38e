/*
 * Runs the app's ads from static state shared by one main activity. init stores the activity,
 * restores the saved splash count, checks the network, builds the banner, full-screen video and
 * reward video objects, and starts a timer. That timer retries SDK setup until it succeeds, then
 * reloads the banner whenever the slot is free. Callers ask for ads through showInterstitial,
 * showRewardVideo, showFullVideoAd, showNativeAd and showSplash, which fall back from reward video
 * to full-screen video to a native overlay. Ad callbacks update shared timestamps that gate later
 * requests and send an analytics event per display. init must run before any show or track call,
 * since they all use the stored activity.
 */
package com.zenbevio.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionFullScreenVideo;
import com.mob4399.adunion.AdUnionNative;
import com.mob4399.adunion.AdUnionRewardVideo;
import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuFullScreenVideoAdListener;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;
import com.mob4399.adunion.model.NativeAdSize;
import com.smg.ntmnq.m4399.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Ads {
    /**
     * Type codes passed to trackAdTimes(int) to choose which count in the event is set to 1.
     */
    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_INTERSTITIAL = 3;
    public static final int TYPE_REWARD = 4;
    public static final int TYPE_NATIVE = 5;
    /**
     * Milliseconds. It starts at class load, so the first interstitial can appear only once 120 s
     * have passed since then.
     */
    public static long lastAdTime = System.currentTimeMillis();
    /**
     * Milliseconds. Set in onPause and when a full-screen or reward video closes.
     */
    public static long onPauseTime;
    @SuppressLint("StaticFieldLeak")
    private static FrameLayout bannerContainer;
    @SuppressLint("StaticFieldLeak")
    private static MainActivity activity;
    /**
     * Seconds from SecondsClock. BannerLoadTask waits until more than 100 s have passed since this
     * close before loading again.
     */
    private static long lastBannerCloseTime;
    /**
     * BannerLoadTask skips its banner work while this is true.
     */
    private static boolean isPaused = false;

    /**
     * True means the banner slot is free to load. It turns false while a banner is shown and true
     * again on close, failure or destroy.
     */
    private static boolean bannerReady = true;

    /**
     * Position in the five-step interstitial rotation in showInterstitial; it returns to 0 after
     * step 5.
     */
    private static int adInvokedTimes = 0;

    /**
     * Seconds of the last full-screen or reward video show. Within 120 s of it, the rotation shows
     * a native ad instead of another video.
     */
    private static long lastVideoShowTime;

    /**
     * Set only by initListener on success. Until then, each timer tick retries SDK init instead of
     * loading banners.
     */
    private static boolean sdkInitialized = false;
    @SuppressLint("StaticFieldLeak")
    private static AdUnionBanner bannerAd;
    @SuppressLint("StaticFieldLeak")
    private static AdUnionRewardVideo rewardVideoAd;
    @SuppressLint("StaticFieldLeak")
    private static AdUnionFullScreenVideo fullScreenVideoAd;
    @SuppressLint("StaticFieldLeak")
    private static AdUnionNative nativeAd;

    // 广告上报
    private static int splashTimes, bannerTimes, interstitialTimes, rewardTimes, nativeTimes;
    /**
     * Created in init and cancelled in onDestroy. A cancelled Timer cannot be rescheduled, so init
     * always builds a new one.
     */
    private static Timer refreshTimer;
    /**
     * Root of the inflated native overlay in the decor view. It is non-null only while an overlay
     * is attached.
     */
    @SuppressLint("StaticFieldLeak")
    private static View nativeInsertRoot;
    @SuppressLint("StaticFieldLeak")
    private static FrameLayout nativeContainer;

    /**
     * Converts width in pixels to dp and adds 0.5 so that later truncation rounds. Example: 1080
     * px at density 3 gives 360.5.
     */
    private static float getScreenWidthDp(Context context) {

        // 获取屏幕密度
        float density = context.getResources().getDisplayMetrics().density;
        // Guards the division below against a zero or negative density.
        if (density <= 0) {
            density = 1;
        }
        return context.getResources().getDisplayMetrics().widthPixels / density + 0.5f;
    }

    private static ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * An absent connectivity service or no active network both count as offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        }
    }

    /**
     * Stores the new count at once, so the total survives restarts; init reads it back.
     */
    public static void increaseSplashAdTimes() {
        splashTimes++;
        PreferenceStore.putInt(MainApplication.getAppContext(), "splashTimes", splashTimes);
    }

    /**
     * activity must be assigned first because every helper below reads it.
     */
    public static void init(MainActivity instance) {
        activity = instance;
        // Only the splash count is restored. The other counters start at 0 on each launch.
        splashTimes = PreferenceStore.getInt(activity, "splashTimes", 0);
        checkNetworkOrExit();
        initBannerAd();
        initFullScreenVideoAd();
        initRewardVideoAd();

        refreshTimer = new Timer();
        // First run after 5000 ms, then every 2000 ms, on the Timer's own thread rather than the
        // UI thread.
        refreshTimer.scheduleAtFixedRate(new BannerLoadTask(), 5000, 2000);
    }

    public static void initM4399Sdk(Context application) {
        // The result reaches initListener. On failure, the timer calls this again on its next
        // tick.
        AdUnionSDK.init(application, "YOUR_APP_ID", false, initListener);
    }

    public static boolean isRewardReady() {
        return true;
    }

    /**
     * When offline, it posts a toast to the UI thread, opens wireless settings and finishes the
     * activity. It does not stop the caller, which carries on afterwards.
     */
    private static void checkNetworkOrExit() {

        if (!isNetworkAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请打开网络连接！！", Toast.LENGTH_LONG).show();
                }
            });
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private static void initBannerAd() {
        // The container is added once. After onDestroy nulls it, the next init adds a fresh one.
        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(activity.getApplicationContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Full-width strip pinned to the bottom centre of the content.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            activity.addContentView(bannerContainer, lp);
        }

        // The listener moves bannerReady between busy and free and records close time for the
        // reload gap.
        bannerAd = new AdUnionBanner(activity, "22306", new OnAuBannerAdListener() {
            @Override
            public void onBannerClicked() {
                Log.i("SMGAdM4399Ads", "banner click");
            }

            @Override
            public void onBannerClosed() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                }
                // This timestamp starts the 100-second wait checked by BannerLoadTask.
                lastBannerCloseTime = SecondsClock.currentSeconds();
                bannerReady = true;
                Log.i("SMGAdM4399Ads", "banner closed");
            }

            @Override
            public void onBannerFailed(String message) {
                // Freeing the slot on failure lets the timer try again once the gap since the last
                // close has passed.
                bannerReady = true;
                Log.e("SMGAdM4399Ads", "banner load failed," + message);
            }

            @Override
            public void onBannerLoaded(View view) {
                // A load can finish after onDestroy cleared the container; that banner is dropped.
                if (bannerContainer == null) {
                    return;
                }
                // Marks the slot busy so the timer stops reloading while this banner is shown.
                bannerReady = false;
                FrameLayout.LayoutParams bannerContainerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                bannerContainerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bannerContainer.setVisibility(View.VISIBLE);
                // Clears any earlier banner so the container holds only this one.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view, bannerContainerLayoutParams);
                bannerTimes++;
                trackAdTimes(TYPE_BANNER);
                Log.d("SMGAdM4399Ads", "banner showed");
            }
        });
    }

    private static void initFullScreenVideoAd() {
        fullScreenVideoAd = new AdUnionFullScreenVideo(
                activity,
                "22308",
                1,
                new OnAuFullScreenVideoAdListener() {
                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("SMGAdM4399Ads", "FullVideoAd clicked");
                    }

                    @Override
                    public void onVideoAdClosed() {
                        Log.d("SMGAdM4399Ads", "FullVideoAd closed");
                        // Resetting lastAdTime here makes the 120-second interstitial gap count
                        // from when the video closes, not from the request.
                        onPauseTime = System.currentTimeMillis();

                        lastAdTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onVideoAdComplete(boolean isSkip) {
                        Log.d("SMGAdM4399Ads", "FullVideoAd complete. skipped: " + isSkip);
                    }

                    @Override
                    public void onVideoAdFailed(String message) {
                        Log.d("SMGAdM4399Ads", "FullVideoAd failed" + message);
                    }

                    @Override
                    public void onVideoAdLoaded() {
                        Log.d("SMGAdM4399Ads", "FullVideoAd loaded");
                    }

                    @Override
                    public void onVideoAdShow() {
                        // Feeds the 120-second video gap checked in showInterstitial.
                        lastVideoShowTime = SecondsClock.currentSeconds();
                        interstitialTimes++;
                        trackAdTimes(TYPE_INTERSTITIAL);
                        Log.d("SMGAdM4399Ads", "FullVideoAd showed");
                    }
                });
    }

    /**
     * Detaches any earlier overlay, then inflates the native layout straight into the decor view
     * so it sits above the activity content. The root and container are then found by id through
     * the activity.
     */
    private static void addNativeInsertLayout() {

        if (nativeInsertRoot != null) {
            ViewGroup decorView = getDecorView(activity); //DecorView rootView
            decorView.removeView(nativeInsertRoot);
            nativeInsertRoot = null;
        }

        LayoutInflater.from(activity).inflate(R.layout.native_insert_ad_layout, getDecorView(activity));
        nativeInsertRoot = activity.findViewById(R.id.native_insert_ad_root);
        nativeContainer = activity.findViewById(R.id.native_container);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        // Centres the ad container inside the overlay.
        nativeContainer.setLayoutParams(fl);
    }

    /**
     * Clears the container, frees the banner slot and stops the refresh timer, so the next init
     * starts afresh; the ad objects stay.
     */
    public static void onDestroy() {
        // Only the reference is dropped; the view stays attached to the window.
        bannerContainer = null;
        bannerReady = true;
        if (refreshTimer != null) refreshTimer.cancel();
    }

    public static void onPause() {
        // Pausing stops banner reloads in BannerLoadTask until onResume clears the flag.
        isPaused = true;
        onPauseTime = System.currentTimeMillis();
    }

    public static void onResume() {
        isPaused = false;
    }

    private static void initRewardVideoAd() {
        rewardVideoAd = new AdUnionRewardVideo(activity, "22309", new OnAuRewardVideoAdListener() {
            @Override
            public void onVideoAdClicked() {
                Log.e("SMGAdM4399Ads", "RewardVideoAd clicked");
            }

            @Override
            public void onVideoAdClosed() {
                Log.d("SMGAdM4399Ads", "RewardVideoAd closed");
                // As with the full-screen video, the interstitial gap restarts from this close.
                onPauseTime = System.currentTimeMillis();
                lastAdTime = System.currentTimeMillis();
            }

            @Override
            public void onVideoAdComplete() {
                Log.d("SMGAdM4399Ads", "RewardVideoAd complete");
            }

            @Override
            public void onVideoAdFailed(String message) {
                Log.d("SMGAdM4399Ads", "RewardVideoAd failed" + message);
            }

            @Override
            public void onVideoAdLoaded() {
                Log.d("SMGAdM4399Ads", "RewardVideoAd loaded");
            }

            @Override
            public void onVideoAdShow() {
                lastVideoShowTime = SecondsClock.currentSeconds();
                rewardTimes++;
                trackAdTimes(TYPE_REWARD);
                Log.d("SMGAdM4399Ads", "RewardVideoAd showed");
            }
        });
    }


    /**
     * Reuses the existing banner object, and builds one only if none exists yet.
     */
    private static void reloadBanner() {
        if (bannerAd != null) {
            bannerAd.loadAd();
        } else {
            initBannerAd();
        }
    }

    private static void openSplashActivity() {
        Intent intent = new Intent(activity, SplashAdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Seconds, set from outside. showSplash opens the splash screen only after more than 10 s
     * since this value.
     */
    private static long lastSplashTime;

    public static void setLastSplashTime(long time) {
        lastSplashTime = time;
    }

    /**
     * Falls back to a native ad when the video is missing or not yet loaded.
     */
    public static void showFullVideoAd() {
        if (fullScreenVideoAd != null && fullScreenVideoAd.isReady()) {
            fullScreenVideoAd.show();
        } else {
            showNativeAd();
        }
    }

    /**
     * Throttled to one ad per 120000 ms; calls inside that window are ignored and do not advance
     * the rotation. Steps run 1 full-screen video, 2 reward video, 3 native, 4 full-screen, 5
     * reward, and each video step turns into native if a video showed in the last 120 s.
     */
    public static void showInterstitial(String from) {
        Log.d("SMGAdM4399Ads", "showInterstitial, " + from);
        checkNetworkOrExit();
        if (System.currentTimeMillis() - lastAdTime > 120000) {
            // The timestamp is updated before showing, so an ad that then fails still uses up the
            // 120-second window.
            lastAdTime = System.currentTimeMillis();
            adInvokedTimes++;
            Log.d("SMGAdM4399Ads", "showInterstitial adInvokedTimes " + adInvokedTimes);
            switch (adInvokedTimes) {
                case 1:
                case 4:
                    if (SecondsClock.currentSeconds() - lastVideoShowTime > 120) {
                        showFullVideoAd();
                    } else {
                        showNativeAd();
                    }
                    break;
                case 2:
                case 5:
                    if (SecondsClock.currentSeconds() - lastVideoShowTime > 120) {
                        showRewardVideo();
                    } else {
                        showNativeAd();
                    }
                    break;
                case 3:
                    showNativeAd();
                    break;
            }

            // After step 5 the counter returns to 0, so the next allowed call starts again at step
            // 1.
            if (adInvokedTimes >= 5) adInvokedTimes = 0;
        }
    }

    /**
     * Each call builds a new native ad on the UI thread. Its width is 99% of the screen width in
     * dp and its height is that width divided by 0.56. Example: 360.5 dp gives 356.895, so width
     * 356 and height 637.
     */
    public static void showNativeAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdSize nativeAdSize = new NativeAdSize((int) (getScreenWidthDp(activity) * 0.99), (int) (getScreenWidthDp(activity) * 0.99 / 0.56));
                // The callbacks read the nativeAd field, so they act on the most recent instance.
                nativeAd = new AdUnionNative(activity, "22307", nativeAdSize, new AuNativeAdListener() {
                    @Override
                    public void onNativeAdClicked() {
                        Log.d("SMGAdM4399Ads", "原生广告被点击");
                        lastAdTime = System.currentTimeMillis();
                        // After a click, the overlay is removed on the main looper 1000 ms later.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the teardown if a close callback has already removed the
                                // overlay.
                                if (nativeAd != null && nativeInsertRoot != null) {
                                    nativeAd.onAdDestroy();
                                    ViewGroup decorView = getDecorView(activity); //DecorView rootView
                                    decorView.removeView(nativeInsertRoot);
                                    nativeInsertRoot = null;
                                }
                            }
                        }, 1000);
                    }

                    @Override
                    public void onNativeAdClosed() {
                        Log.d("SMGAdM4399Ads", "原生广告被关闭了");
                        lastAdTime = System.currentTimeMillis();
                        if (nativeAd != null && nativeInsertRoot != null) {
                            nativeAd.onAdDestroy();
                            ViewGroup decorView = getDecorView(activity); //DecorView rootView
                            decorView.removeView(nativeInsertRoot);
                            nativeInsertRoot = null;
                        }
                    }

                    @Override
                    public void onNativeAdError(String errorMsg) {
                        Log.d("SMGAdM4399Ads", "原生广告加载失败," + errorMsg);
                    }

                    @Override
                    public void onNativeAdExposure() {
                        Log.d("SMGAdM4399Ads", "原生广告展示成功");
                        nativeTimes++;
                        trackAdTimes(TYPE_NATIVE);
                    }

                    @Override
                    public void onNativeAdLoaded(View view) {
                        // A null view attaches nothing, but success is still logged.
                        if (view != null) {
                            // This replaces nativeContainer, so the clear below acts on the newly
                            // inflated container.
                            addNativeInsertLayout();
                            if (nativeContainer.getChildCount() > 0) {
                                nativeContainer.removeAllViews();
                            }
                            nativeContainer.addView(view);
                        }
                        Log.d("SMGAdM4399Ads", "原生广告加载成功");
                    }
                });
            }
        });
    }

    /**
     * Fallback chain: reward video, then full-screen video, then native ad.
     */
    public static void showRewardVideo() {
        Log.d("SMGAdM4399Ads", "showRewardVideo");
        checkNetworkOrExit();
        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
            rewardVideoAd.show();
        } else {
            showFullVideoAd();
        }
    }

    /**
     * Cooldown: a request within 10 s of lastSplashTime only logs.
     */
    public static void showSplash() {
        if (SecondsClock.currentSeconds() - lastSplashTime > 10) {
            openSplashActivity();
        } else {
            Log.d("SMGAdM4399Ads", "in splash cd");
        }
    }

    /**
     * Flips sdkInitialized on success, which switches BannerLoadTask from retrying init to loading
     * banners.
     */
    private static OnAuInitListener initListener = new OnAuInitListener() {
        @Override
        public void onFailed(String s) {
            Log.i("SMGAdM4399Ads", "SDK initialize onFailed,error msg = " + s);
        }

        @Override
        public void onSucceed() {
            Log.i("SMGAdM4399Ads", "SDK initialize succeed");
            sdkInitialized = true;
        }
    };

    // 广告展示埋点
    public static void trackAdTimes() {
        // Sends running totals: the splash count includes earlier launches, the other counts only
        // this one.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("user_id", MainApplication.userId);
        eventMap.put("splash_times", splashTimes);
        eventMap.put("banner_times", bannerTimes);
        eventMap.put("interstitial_times", interstitialTimes);
        eventMap.put("reward_times", rewardTimes);
        eventMap.put("native_times", nativeTimes);
        MobclickAgent.onEventObject(activity.getApplicationContext(), "ntcnmnq-ads", eventMap);
        Log.d("SMGAdM4399Ads", "umeng trackAdTimes");
    }

    /**
     * Sends a per-display event where the chosen type's count is 1 and the others are 0. Example:
     * TYPE_REWARD (4) sends reward_times 1. An unknown type sends all zeros.
     */
    public static void trackAdTimes(int adType) {
        // This local nativeAd hides the static field of the same name inside this method.
        int splash = 0, banner = 0, interstitial = 0, reward = 0, nativeAd = 0;
        switch (adType) {
            case TYPE_SPLASH:
                splash++;
                break;
            case TYPE_BANNER:
                banner++;
                break;
            case TYPE_INTERSTITIAL:
                interstitial++;
                break;
            case TYPE_REWARD:
                reward++;
                break;
            case TYPE_NATIVE:
                nativeAd++;
                break;
        }
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("user_id", MainApplication.userId);
        eventMap.put("splash_times", splash);
        eventMap.put("banner_times", banner);
        eventMap.put("interstitial_times", interstitial);
        eventMap.put("reward_times", reward);
        eventMap.put("native_times", nativeAd);
        MobclickAgent.onEventObject(activity.getApplicationContext(), "ntcnmnq-ads", eventMap);
        Log.d("SMGAdM4399Ads", "umeng trackAdTimes type " + adType);
    }

    // 未初始化时重试 SDK 初始化，之后按间隔重新加载横幅
    private static class BannerLoadTask extends TimerTask {

        @Override
        public void run() {
            // Banner logic runs only after the SDK reports success.
            if (sdkInitialized) {
                if (isPaused) {
                    return;
                }
                // Example: closed at 1000 s, so a reload is allowed from the first tick where the
                // clock passes 1100. It also needs the slot to be free.
                if (bannerReady && SecondsClock.currentSeconds() - lastBannerCloseTime > 100) {
                    Log.d("SMGAdM4399Ads", "to load banner");
                    reloadBanner();
                }
            } else {
                // Uses the Application context for the SDK, not the activity.
                initM4399Sdk(activity.getApplication());
            }
        }
    }
}
