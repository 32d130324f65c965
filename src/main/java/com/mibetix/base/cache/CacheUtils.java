package com.mibetix.base.cache;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheUtils {

    /**
     * A single ImageInterceptor; the list cannot be changed.
     */
    private static final List<WebCacheInterceptor> INTERCEPTORS =
            Collections.<WebCacheInterceptor>singletonList(new ImageInterceptor());

    /**
     * An eighth of the memory the app may use, in bytes.
     */
    public static int getMaxSize(Context context) {
        // For example, a maxMemory of 268435456 bytes gives 33554432.
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    /**
     * Reads the platform HTTP cache's X-Android-Response-Source header: "CACHE 200" and
     * "CONDITIONAL_CACHE 304" came from the cache, "NETWORK 200" did not.
     */
    public static boolean isFromCache(String source) {
        // "CONDITIONAL_CACHE" also contains "CACHE"; a missing header (null) counts as not cached.
        return source != null && source.contains("CACHE");
    }

    /**
     * Passes a WebView resource load through the interceptors; null lets the WebView load it.
     */
    public static WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        // The chain starts at index 0, the first interceptor.
        return new ResourceChain(INTERCEPTORS, url, headers, 0).proceed();
    }
}
