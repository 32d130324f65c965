/*
 * Builds a fixed user-agent string once at class load, in the form "CTAdView/<version> (Android)",
 * from the configured version.
 */
package com.mibetix.base;

import com.mibetix.base.config.Const;

public final class AdViewInfo {
    public static final String versionNumber = Const.getVersionNumber();
    public static final String USER_AGENT = new StringBuilder("CTAdView/").append(versionNumber).append(" (Android)").toString();
}
