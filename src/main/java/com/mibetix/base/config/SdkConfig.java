/*
 * Holds global switches read across the SDK; consent flags come from saved preferences at class
 * load, where gdprAgreed defaults to true unless the stored value is exactly "0" and childDirected
 * is true only for exactly "1".
 */
package com.mibetix.base.config;

import android.os.Build;

import com.mibetix.base.utils.PreferenceUtils;

public final class SdkConfig {
    public static Boolean optOut = false;
    public static Boolean restricted = false;
    // 欧盟用户同意书
    public static boolean gdprAgreed = !PreferenceUtils.getString("is_agree_gdpr", "1").equals("0");
    // COPPA 用户
    public static boolean childDirected = PreferenceUtils.getString("child_directed", "0").equals("1");
    // 是否使用 https 请求通信
    public static boolean useHttps = true;

    public static final Boolean alwaysTrue = true;
    public static final Boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("Android");
}
