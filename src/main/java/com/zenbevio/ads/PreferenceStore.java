/*
 * Reads and writes ints in one private SharedPreferences file named after the package, so every
 * Context of the app reaches the same values.
 */
package com.zenbevio.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class PreferenceStore {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() writes to disk in the background, but getInt sees the new value at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }
}
