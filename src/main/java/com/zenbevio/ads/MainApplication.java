/*
 * Stores the application context and the device's ANDROID_ID in statics when the process starts,
 * then passes the application to Ads' SDK setup.
 */
package com.zenbevio.ads;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public class MainApplication extends Application {
    /**
     * The device's ANDROID_ID, sent as user_id with every analytics event.
     */
    public static String userId;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext() returns null.
        appContext = this;
        userId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Ads.initM4399Sdk(this);
    }
}
