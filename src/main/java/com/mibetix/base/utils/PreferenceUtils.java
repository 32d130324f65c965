/*
 * Reads and writes strings in one private SharedPreferences file, which it looks up through the
 * global application context on every call.
 */
package com.mibetix.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
public final class PreferenceUtils {

    private static final String PREFS_NAME = "mibetix_sdk";

    /**
     * ContextHolder.setGlobalAppContext must have run before any read or write.
     */
    private static SharedPreferences prefs() {
        return ContextHolder.getGlobalAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; the new value can be read back at once.
        prefs().edit().putString(key, value).apply();
    }
}
