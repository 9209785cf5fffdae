/*
 * Stores strings in one private SharedPreferences file named by PREFS_NAME, opened afresh on each
 * call. save and wipe commit with apply, which updates memory at once and writes to disk in the
 * background, so retrieve sees the change right away.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value strings kept in the SDK's SharedPreferences.
 */
public class LocalStorageUtils {
    private static final String PREFS_NAME = "caltanix_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String retrieve(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void wipe(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
