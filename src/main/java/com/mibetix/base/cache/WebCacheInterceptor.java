/*
 * Base for interceptors that load selected WebView requests themselves over HttpURLConnection.
 * intercept asks the subclass's shouldCache, and declined requests go on down the chain. Accepted
 * requests are fetched, following up to five redirects, and returned as a WebResourceResponse
 * built from the status, headers, content type and body. A failed fetch yields null instead of
 * passing the request on.
 */
package com.mibetix.base.cache;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.SLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WebCacheInterceptor implements ResponseInterceptor {

    private UrlConnectionFactory connectionFactory;
    /**
     * Main-thread handler for the error notification posted from intercept.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    ErrorListener errorListener;

    public interface ErrorListener {
    }

    protected abstract boolean shouldCache(String url, Map<String, String> requestHeaders);

    public WebCacheInterceptor() {
        connectionFactory = UrlConnectionFactory.getInstance();
    }

    @Override
    public final WebResourceResponse intercept(Chain chain) {
        String url = chain.getUrl();
        boolean shouldCache = shouldCache(url, chain.getRequestHeaders());
        if (!shouldCache) {
            return chain.proceed();
        }

        CachedResponse cachedResponse = null;
        try {
            // An exception from fetching is printed and leaves cachedResponse null.
            cachedResponse = fetchWithRedirects(chain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cachedResponse != null && cachedResponse.responseCode >= 400 && errorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // ErrorListener declares no callback, so nothing is delivered here
                }
            });
        }

        if (cachedResponse == null) {
            // A null result, from an exception or too many redirects, ends the load without
            // calling the rest of the chain.
            return null;
        }

        // The content type is read with its parameters, for example "text/html;
        // charset=iso-8859-1". For HTML it is reduced to "text/html" and the encoding is set to
        // UTF-8.
        if (cachedResponse.mimeType != null && cachedResponse.mimeType.toLowerCase().contains("html")) {
            cachedResponse.mimeType = "text/html";
            cachedResponse.encoding = "UTF-8";
        }

        // The status, message and headers constructor exists only from API 21; older levels get
        // mime type, encoding and body only. It refuses a 3xx status or an empty message, and
        // such a load is left to the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return new WebResourceResponse(cachedResponse.mimeType, cachedResponse.encoding,
                        cachedResponse.responseCode, cachedResponse.message, cachedResponse.headers,
                        cachedResponse.inputStream);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            // Below API 21 the encoding passed is always UTF-8, whatever charset the fetch found.
            return new WebResourceResponse(cachedResponse.mimeType, "UTF-8", cachedResponse.inputStream);
        }
    }

    /**
     * Opens a GET for the chain's URL with its headers and follows 301 and 302 responses by
     * retrying at the Location value. At most six attempts are made, the first plus five
     * redirects; a redirect on the sixth attempt leaves the loop and returns null.
     */
    private static CachedResponse fetchWithRedirects(Chain chain) throws Exception {

        String url = chain.getUrl();
        Map<String, String> reqHeaders = chain.getRequestHeaders();

        // the redirect limit applies to each load
        int redirectCount = 0;
        while (redirectCount <= 5) {
            try {

                // 初始化
                Context context = ContextHolder.getGlobalAppContext();
                UrlConnectionFactory.init(context);
                HttpURLConnection urlConnection = UrlConnectionFactory.openConnection(url);
                urlConnection.setRequestMethod("GET");
                // Lets the connection use an installed HTTP response cache.
                urlConnection.setUseCaches(true);
                if (reqHeaders != null) {
                    for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                int responseCode = urlConnection.getResponseCode();
                // Only 302 and 301 are followed; other 3xx codes are handled as normal responses.
                // A 301 or 302 with no Location is also returned as it is.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    urlConnection.disconnect();
                    String newUri = urlConnection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(newUri)) {
                        SLog.w("UrlConnectionDownloader Uri redirect, newUri is " + newUri);
                        // Thrown inside the try, so the matching catch below takes the new URL and
                        // the loop retries.
                        throw new RedirectException(newUri);
                    } else {
                        SLog.w(String.format(" UrlConnectionDownloader Uri redirects failed. newUri is empty, originUri: %s", url));
                    }
                }

                String message = urlConnection.getResponseMessage();
                // For status 400 and up the body comes from the error stream, because
                // getInputStream throws for error codes.
                InputStream inputStream = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
                String source = urlConnection.getHeaderField("X-Android-Response-Source");
                boolean fromCache = CacheUtils.isFromCache(source);
                Map<String, String> headerMap = new HashMap<>();
                // The charset of the content type; UTF-8 when the server names none.
                String encoding = "UTF-8";
                String mimeType = urlConnection.getContentType();
                // For "text/html; charset=utf-8", "charset=" is found at index 11, and the text
                // after its eight characters gives "utf-8".
                int charsetAt = mimeType == null ? -1 : mimeType.toLowerCase().indexOf("charset=");
                if (charsetAt >= 0) {
                    encoding = mimeType.substring(charsetAt + 8).trim();
                }
                // Only the first value of each header is kept. HttpURLConnection also lists the
                // status line under a null key, which ends up in the map too.
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                if (headers != null) {
                    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                        List<String> vals = header.getValue();
                        if (!vals.isEmpty()) {
                            headerMap.put(header.getKey(), vals.get(0));
                        }
                    }
                }

                return new CachedResponse(responseCode, message,
                        inputStream, headerMap, encoding, mimeType, fromCache);
            } catch (RedirectException re) {
                url = re.location;
                redirectCount++;
                SLog.w("loopRetryLoad: redirectCount -> " + redirectCount);
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, such as a connection error, leaves the loop wrapped in a new
                // Exception.
                throw new Exception(e);
            }
        }
        return null;
    }

}
