package com.mibetix.base.cache;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.mibetix.base.utils.SLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connections of WebView resource loads, through the platform's HTTP cache.
 */
public final class UrlConnectionFactory {

    private static final UrlConnectionFactory INSTANCE = new UrlConnectionFactory();
    /**
     * 20 * 1024 * 1024 = 20971520 bytes.
     */
    private static final long HTTP_CACHE_SIZE = 20 * 1024 * 1024;

    public static UrlConnectionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the HTTP cache once; later calls only check it is there.
     */
    public static synchronized void init(Context context) {
        // A cache installed elsewhere in the process is kept as it is.
        if (HttpResponseCache.getInstalled() != null) {
            return;
        }
        try {
            HttpResponseCache.install(new File(context.getCacheDir(), "web_cache"), HTTP_CACHE_SIZE);
        } catch (IOException e) {
            // A failed install leaves no cache, so connections go uncached and the next init tries
            // again.
            SLog.e(e);
        }
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        // Throws MalformedURLException for a bad url; a non-HTTP url gives another connection type
        // and the cast throws ClassCastException.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
