/*
 * Drives Ads through the app's real activities under Robolectric. Before each test, Ads' private
 * statics are reset by reflection, and after it the banner refresh timer is cancelled. Ad SDK
 * callbacks are posted to the main looper, so tests idle it before asserting. Analytics events are
 * read back from the MobclickAgent log tag. Network state is switched through the shadow
 * ConnectivityManager.
 */
package com.zenbevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mob4399.adunion.AdUnionBanner;
import com.smg.ntmnq.m4399.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;

    /**
     * Ads' statics outlive a test: each test starts from the values a fresh process has.
     */
    @Before
    public void resetAds() throws Exception {
        // Drops views that belonged to the previous test's activity.
        for (String field : new String[]{"bannerContainer", "nativeInsertRoot"}) set(field, null);
        // A time of 0 lies far in the past, so the banner, video and splash gaps all start open.
        for (String field : new String[]{"lastBannerCloseTime", "lastVideoShowTime", "lastSplashTime"}) set(field, 0L);
        set("adInvokedTimes", 0);
        set("splashTimes", 0);
        set("isPaused", false);
        set("bannerReady", true);
        set("sdkInitialized", false);
        // With onPauseTime at 0, the first onResume sees far more than 10 s away, so each launch
        // asks for a splash as a cold start does.
        Ads.onPauseTime = 0;
        // The 2 min interstitial gap starts closed. Tests open it by moving lastAdTime back:
        // 119000 ms back still shows nothing, while 120001 ms back does.
        Ads.lastAdTime = System.currentTimeMillis();
    }

    /**
     * A java.util.Timer has its own thread, and without cancel its task would keep running into
     * later tests.
     */
    @After
    public void stopTimer() throws Exception {
        ((Timer) get("refreshTimer")).cancel();
    }

    /** Starts the app as the launcher does: the manifest's launcher intent, then its activity. */
    MainActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so a launch also asks for a splash; idle() then
        // delivers the SDK callbacks posted during startup.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        return (MainActivity) controller.get();
    }

    static void idle() {
        // Runs only the main-looper tasks due now; delayed ones, such as the splash's 3 s
        // dismissal, stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void set(String field, Object value) throws Exception {
        Field f = Ads.class.getDeclaredField(field);
        // The fields are private and static, hence setAccessible and the null receiver.
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object get(String field) throws Exception {
        Field f = Ads.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** One run of the banner refresh timer's task. */
    static void runRefreshTask() throws Exception {
        // The private nested task is built and run directly, so a refresh happens at once instead
        // of after the timer's delay.
        Constructor<?> task = Class.forName("com.zenbevio.ads.Ads$BannerLoadTask").getDeclaredConstructor();
        task.setAccessible(true);
        ((TimerTask) task.newInstance()).run();
        idle();
    }

    static List<String> events() {
        // Each message is the event id, a space, then the map's toString.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static String lastEvent() {
        List<String> events = events();
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Takes every activity start recorded since the last call. */
    List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the next call sees only later
        // starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) started.add(intent);
        return started;
    }

    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The connected network is captured once, so setNetwork(true) can restore it after it was set
     * to null.
     */
    private final NetworkInfo online = connectivity.getActiveNetworkInfo();

    private void setNetwork(boolean connected) {
        // With no active network, every SDK init and load reports failure.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? online : null);
    }

    private static FrameLayout bannerContainer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is expected to be the last view added to the content frame.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void appStartInitialisesSdkAndTheTimerLoadsABanner() throws Exception {
        long start = System.currentTimeMillis();
        MainActivity activity = launch();
        assertTrue((Boolean) get("sdkInitialized"));
        FrameLayout container = bannerContainer(activity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(0, container.getChildCount());

        // Polls in real time because the refresh timer runs on the real clock, giving up after 10
        // s.
        while (container.getChildCount() == 0 && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(100);
            idle();
        }
        // Together with the next check, this pins the first banner to between 5 and 10 s after the
        // start.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(1, container.getChildCount());
        assertTrue(lastEvent().contains("banner_times=1"));
    }

    @Test
    public void noNetworkToastsOpensWirelessSettingsAndFinishes() throws Exception {
        setNetwork(false);
        MainActivity activity = launch();
        // Offline, the launch shows this toast, opens the wireless settings and finishes itself.
        assertEquals("请打开网络连接！！", ShadowToast.getTextOfLatestToast());
        assertTrue(startedActivities().stream().anyMatch(intent -> Settings.ACTION_WIRELESS_SETTINGS.equals(intent.getAction())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshRetriesSdkInitUntilItSucceeds() throws Exception {
        launch();
        set("sdkInitialized", false);
        // Offline, the retried init fails and the flag stays false; back online, one refresh run
        // is enough.
        setNetwork(false);
        runRefreshTask();
        assertFalse((Boolean) get("sdkInitialized"));
        setNetwork(true);
        runRefreshTask();
        assertTrue((Boolean) get("sdkInitialized"));
    }

    @Test
    public void bannerCloseEmptiesTheContainerAndNoReloadWithin100sOrWhilePaused() throws Exception {
        FrameLayout container = bannerContainer(launch());
        runRefreshTask();
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        // Child 1 of every ad view is its close control.
        banner.getChildAt(1).performClick();
        assertEquals(0, container.getChildCount());
        // The 1 s tolerance allows the clock's second to tick between the close and the check.
        assertEquals(SecondsClock.currentSeconds(), (long) (Long) get("lastBannerCloseTime"), 1);
        // Inside the 100 s after a close, a refresh loads nothing.
        runRefreshTask();
        assertEquals(0, container.getChildCount());

        set("lastBannerCloseTime", SecondsClock.currentSeconds() - 101);
        controller.pause();
        runRefreshTask();
        assertEquals(0, container.getChildCount());
        controller.resume();
        runRefreshTask();
        assertEquals(1, container.getChildCount());

        // A load still under way when the activity goes is dropped, and the next start shows banners again.
        ((AdUnionBanner) get("bannerAd")).loadAd();
        controller.pause().stop().destroy();
        assertNull(get("bannerContainer"));
        idle();
        container = bannerContainer(launch());
        runRefreshTask();
        assertEquals(1, container.getChildCount());
    }

    /** Opens the 2 min gap (and, if asked, the 120 s since the last video), then asks for an interstitial. */
    private static String interstitial(boolean videoLongAgo) throws Exception {
        // 120001 ms is one past the 2 min gap.
        Ads.lastAdTime = System.currentTimeMillis() - 120001;
        // Leaving lastVideoShowTime as the previous ads set it changes which ad type comes next.
        if (videoLongAgo) set("lastVideoShowTime", 0L);
        int before = events().size();
        Ads.showInterstitial("test");
        idle();
        // "none" when the call logged no event.
        return events().size() > before ? lastEvent() : "none";
    }

    @Test
    public void interstitialsKeepTheGapAndCycleWithNativeFallback() throws Exception {
        launch();
        Ads.lastAdTime = System.currentTimeMillis() - 119000;
        Ads.showInterstitial("test");
        idle();
        assertTrue(events().isEmpty());

        assertTrue(interstitial(true).contains("interstitial_times=1"));
        // Straight after a shown ad the gap is closed again, so the event count stays at one.
        Ads.showInterstitial("test");
        idle();
        assertEquals(1, events().size());
        // The order pinned here: interstitial, then native while the video time is not reset, then
        // native, interstitial, reward, interstitial.
        assertTrue(interstitial(false).contains("native_times=1"));
        assertTrue(interstitial(true).contains("native_times=1"));
        assertTrue(interstitial(true).contains("interstitial_times=1"));
        assertTrue(interstitial(true).contains("reward_times=1"));
        assertTrue(interstitial(true).contains("interstitial_times=1"));
    }

    @Test
    public void rewardVideoFallsBackToFullScreenThenNative() throws Exception {
        launch();
        // The three calls run before any idle, so a shown video has not reloaded yet: each call
        // falls back one step, from reward to full-screen video to native.
        Ads.showRewardVideo();
        Ads.showRewardVideo();
        Ads.showRewardVideo();
        idle();
        List<String> events = events();
        assertEquals(3, events.size());
        assertTrue(events.get(0).contains("reward_times=1"));
        assertTrue(events.get(1).contains("interstitial_times=1"));
        assertTrue(events.get(2).contains("native_times=1"));
    }

    @Test
    public void nativeOverlayShowsAndGoesOnCloseAndASecondAfterAClick() throws Exception {
        MainActivity activity = launch();
        Ads.showNativeAd();
        idle();
        View ad = ((ViewGroup) activity.findViewById(R.id.native_container)).getChildAt(0);
        // Pins the pixel size of the native ad view as laid out on the test display.
        assertEquals(317, ad.getLayoutParams().width);
        assertEquals(566, ad.getLayoutParams().height);
        ((ViewGroup) ad).getChildAt(1).performClick();
        assertNull(activity.findViewById(R.id.native_insert_ad_root));

        Ads.showNativeAd();
        idle();
        ((ViewGroup) activity.findViewById(R.id.native_container)).getChildAt(0).performClick();
        idle();
        assertNotNull(activity.findViewById(R.id.native_insert_ad_root));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findViewById(R.id.native_insert_ad_root));
    }

    @Test
    public void trackingSendsUserIdAndCounts() throws Exception {
        // ANDROID_ID is set before onCreate runs again, so userId picks it up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        app.onCreate();
        launch();
        Ads.trackAdTimes(Ads.TYPE_REWARD);
        // The exact format: user_id first, then the counts in this order, with only the tracked
        // type at 1.
        assertEquals("ntcnmnq-ads {user_id=device-7, interstitial_times=0, native_times=0, splash_times=0, reward_times=1, banner_times=0}", lastEvent());
        // An unknown type reports every count as 0.
        Ads.trackAdTimes(99);
        assertTrue(lastEvent().endsWith("native_times=0, splash_times=0, reward_times=0, banner_times=0}"));
        Ads.increaseSplashAdTimes();
        // The no-argument form reports the splash count after increaseSplashAdTimes.
        Ads.trackAdTimes();
        assertTrue(lastEvent().contains("splash_times=1"));
    }

    @Test
    public void floatViewDrawablesResolveToTheAppsDrawables() {
        // The float view library's drawable ids must resolve to the app's drawables of the same
        // names.
        assertEquals("menu", app.getResources().getResourceEntryName(com.zenvatro.floatview.R$drawable.menu));
        assertEquals("yw_menu", app.getResources().getResourceEntryName(com.zenvatro.floatview.R$drawable.yw_menu));
        assertEquals("yw_menu_bg", app.getResources().getResourceEntryName(com.zenvatro.floatview.R$drawable.yw_menu_bg));
        assertNotNull(app.getDrawable(com.zenvatro.floatview.R$drawable.yw_menu_bg));
    }

    /** Runs the splash activity that the app asked for, as Android would. */
    private SplashAdActivity runSplash() {
        Intent intent = startedActivities().stream()
                .filter(started -> SplashAdActivity.class.getName().equals(started.getComponent().getClassName())).findFirst().get();
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    @Test
    public void coldStartSplashIsCountedTrackedAndHasA10sCooldown() throws Exception {
        launch();
        SplashAdActivity splash = runSplash();
        // The stored splash count and the tracked event both show this first splash.
        assertEquals(1, PreferenceStore.getInt(app, "splashTimes", 0));
        assertTrue(lastEvent().contains("splash_times=1"));
        // Within 10 s of the last splash no new one starts; 11 s back, one does.
        Ads.showSplash();
        assertTrue(startedActivities().isEmpty());
        set("lastSplashTime", SecondsClock.currentSeconds() - 11);
        Ads.showSplash();
        assertEquals(1, startedActivities().size());

        assertFalse(splash.isFinishing());
        // With no skip, the splash is dismissed after 3 s and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCountGoesOnFromTheStoredValueAfterARestart() throws Exception {
        launch();
        runSplash();
        controller.pause().stop().destroy();
        set("splashTimes", 0);
        set("lastSplashTime", 0L);
        Ads.onPauseTime = 0;
        launch();
        SplashAdActivity splash = runSplash();
        assertEquals(2, PreferenceStore.getInt(app, "splashTimes", 0));

        ViewGroup container = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backAfterMoreThan10sShowsASplashButNotRightAfterAVideoAd() throws Exception {
        launch();
        // Drains the splash the launch itself asked for.
        startedActivities();
        controller.pause();
        // 11000 ms back makes more than 10 s away, so the resume starts one splash.
        Ads.onPauseTime -= 11000;
        controller.resume();
        assertEquals(1, startedActivities().size());

        controller.pause();
        Ads.onPauseTime -= 11000;
        // Closing the video stamps onPauseTime with the current time, so the next resume shows no
        // splash.
        Ads.showFullVideoAd();
        idle();
        controller.resume();
        assertTrue(startedActivities().isEmpty());
    }
}
