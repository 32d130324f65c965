package com.mibetix.base.utils;

import android.content.Context;

/**
 * The application context, taken from the context the SDK's starts receive.
 */
public final class ContextHolder {

    private static Context globalAppContext;

    /**
     * Null until setGlobalAppContext has run with a non-null context.
     */
    public static Context getGlobalAppContext() {
        return globalAppContext;
    }

    public static void setGlobalAppContext(Context context) {
        // A null is ignored, so an earlier context stays. Only the application context is kept,
        // never the Activity passed in.
        if (context != null) {
            globalAppContext = context.getApplicationContext();
        }
    }
}
