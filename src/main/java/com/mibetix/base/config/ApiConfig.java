/*
 * Builds the SDK's endpoint URLs from a scheme picked by SdkConfig.useHttps, a subdomain prefix on
 * the shared host and a versioned path; nothing is cached, so each call reflects the current host
 * and scheme.
 */
package com.mibetix.base.config;

public final class ApiConfig {
    /**
     * Public and mutable; assigning it redirects every URL built afterwards.
     */
    public static String host = "adsdk.example";
    
    private static String getHost() {
        return "api." + host + "/api/";
    }
    
    private static String getVideoHost() {
        return "api." + host + "/video/";
    }
    
    public static String getTemplateUrl() {
        return getScheme() + getHost() + "v" + 3 + "/template/get";
    }
    
    public static String getAdUrl() {
        return getScheme() + getHost() + "v" + 3 + "/ad/get";
    }
    
    public static String getNativeUrl() {
        return getScheme() + getHost() + "v" + 3 + "/native/get";
    }
    
    public static String getAppwallUrl() {
        return getScheme() + getHost() + "v" + 3 + "/appwall/get";
    }
    
    public static String getSplashUrl() {
        return getScheme() + getHost() + "v" + 3 + "/splash/get";
    }
    
    public static String getPageAdUrl() {
        return getScheme() + getHost() + "v" + 3 + "/pagead/get";
    }
    
    /**
     * Uses the logger subdomain with no /api/ base and a v1 path, so its shape differs from the
     * api. URLs.
     */
    public static String getAgreementUploadUrl() {
        return getScheme() + "logger." + host + "/" + "agreement/v1/upload";
    }
    
    /**
     * Video endpoints share the /video/ base and version 4: with https on, this yields scheme +
     * api.<host>/video/v4/creative/get.
     */
    public static String getCreativeUrl() {
        return getScheme() + getVideoHost() + "v" + 4 + "/creative/get";
    }
    
    public static String getVideoAdUrl() {
        return getScheme() + getVideoHost() + "v" + 4 + "/ad/get";
    }
    
    public static String getVideoNativeUrl() {
        return getScheme() + getVideoHost() + "v" + 4 + "/native/get";
    }
    
    private static String getScheme() {
        return SdkConfig.useHttps ? "https://" : "http://";
    }
}
