/*
 * Holds one fetched HTTP response: status, message, body stream, the first value of each header,
 * charset and content type, as WebCacheInterceptor builds it before it becomes a
 * WebResourceResponse.
 */
package com.mibetix.base.cache;

import java.io.InputStream;
import java.util.Map;

public final class CachedResponse {

    public int responseCode;
    public String message;
    public InputStream inputStream;
    public Map<String, String> headers;
    public String encoding;
    public String mimeType;

    boolean fromCache;

    CachedResponse(int responseCode, String message, InputStream inputStream,
                   Map<String, String> headers, String encoding, String mimeType, boolean fromCache) {

        this.responseCode = responseCode;
        this.message = message;
        this.inputStream = inputStream;
        this.headers = headers;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.fromCache = fromCache;
    }
}
