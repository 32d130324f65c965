/*
 * Static helpers shared across the SDK. They cover string and JSON lookups that return null or
 * empty instead of throwing, query-string building, unit conversion against the system display
 * metrics, and device and network facts read from platform services. The methods keep no state,
 * and the ones that take a Context query it anew on each call.
 */
package com.mibetix.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Utils {

    /**
     * True unless the string is null or has length 0, so whitespace alone counts as content.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * The string at the end of a path of keys through nested objects; null when any step is
     * missing.
     */
    public static String optStringHelper(JSONObject json, String... path) {
        // The walk starts at the root and steps one key at a time; with no keys, the root object's
        // own JSON text is returned.
        Object value = json;
        for (String key : path) {
            // Reaching a string, number or array before the keys run out ends the walk with null.
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        // JSONObject.NULL counts as missing, and numbers and booleans come back through toString,
        // so 0 becomes "0".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * The strings of an array; empty when it is missing.
     */
    public static List<String> optStringArrayHelper(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-string elements are added as their text, so the list keeps the array's order
                // and length.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Appends the parameters as a query, each value URL-encoded; null values are left out.
     */
    public static void appendUrlParameter(StringBuilder url, Map<String, String> params) {
        // Uses '&' when the URL already holds a query: "a?x=1" plus {y:"b c"} gives "a?x=1&y=b+c".
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            try {
                // Only values are encoded; keys are appended as given.
                url.append(separator).append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch does not run in practice.
                throw new IllegalStateException(e);
            }
            // The separator switches only after a pair is appended, so a skipped null value does
            // not use up the '?'.
            separator = '&';
        }
    }

    public static String appendKeywordsStr(List<String> keywords) {
        // A null list gives "", and so does an empty list through join.
        return keywords == null ? "" : TextUtils.join(",", keywords);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5, which truncates to 26. The system resources are used, not a context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(int sp) {
        // Same rounding, but with scaledDensity, which includes the user's font scale.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static int getBitmapBytes(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * Screen width and height in pixels.
     */
    public static int[] getDeviceScreenSizeWithInt(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Measured in the current orientation, so width and height swap on rotation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isPad(Context context) {
        // Masking keeps only the size bits, so LARGE and XLARGE count as a pad while SMALL and
        // NORMAL do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getNetworkCountryIso(Context context) {
        return telephony(context).getNetworkCountryIso();
    }

    public static String getNetworkOperatorName(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    /**
     * The first three digits of the network operator code.
     */
    public static String getMcc(Context context) {
        String operator = telephony(context).getNetworkOperator();
        // The operator code is MCC plus MNC, so "310260" gives "310", and a code shorter than
        // three characters, such as "" with no network, gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The digits after the country code.
     */
    public static String getMnc(Context context) {
        String operator = telephony(context).getNetworkOperator();
        // "310260" gives "260", and a code of three or fewer characters gives "".
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * ConnectivityManager's type of the active network, -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The result is a ConnectivityManager TYPE_ constant such as TYPE_WIFI, or -1 when there
        // is no service or no active network.
        return info == null ? -1 : info.getType();
    }

    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * BatteryManager's charging status, empty when unknown.
     */
    public static String getBatteryStatus(Context context) {
        // With a null receiver this reads the sticky battery broadcast without registering
        // anything, so nothing needs unregistering.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 appears when the broadcast carries no status extra.
        return battery == null ? "" : String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
    }

    /**
     * 1 when an su binary is found, so the system is rooted; else 0.
     */
    public static int getSystemRootNotifyCollection(Context context) {
        // Only file existence is checked, and the first path that exists returns 1.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A fresh MemoryInfo is filled on each call; availMem and totalMem are in bytes.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }
}
