package com.mibetix.base.cache;

import android.webkit.WebResourceResponse;

import java.util.Map;

/**
 * Answers a WebView resource load, or passes it down the chain.
 */
public interface ResponseInterceptor {

    /**
     * Returning null lets the WebView load the resource itself.
     */
    WebResourceResponse intercept(Chain chain);

    interface Chain {
        String getUrl();

        Map<String, String> getRequestHeaders();

        /**
         * Hands the load to the next interceptor.
         */
        WebResourceResponse proceed();
    }
}
