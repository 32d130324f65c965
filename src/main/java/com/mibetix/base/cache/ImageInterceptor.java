/*
 * Chooses which WebView loads WebCacheInterceptor fetches itself: URLs with image extensions,
 * requests whose Accept header asks for an image, and URLs that opt in with a query flag.
 */
package com.mibetix.base.cache;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImageInterceptor extends WebCacheInterceptor {

    private static final List<String> IMAGE_EXTENSIONS = new ArrayList<String>() {
        {
            add("png");
            add("jpg");
            add("jpeg");
            add("webp");
            add("bmp");
            add("gif");
        }
    };

    @Override
    protected final boolean shouldCache(String url, Map<String, String> requestHeaders) {
        // The list holds lowercase names and contains compares exactly, so "PNG" does not match
        // here and falls through to the later checks.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return true;
        }

        if (requestHeaders != null) {
            Set<String> keys = requestHeaders.keySet();
            // When an Accept header is present under that exact key, it alone decides. A value
            // starting with "image" caches and anything else does not, and the query check is
            // skipped.
            if (keys.contains("Accept")) {
                String accept = requestHeaders.get("Accept");
                if (accept != null && accept.startsWith("image")) {
                    return true;
                }
                return false;
            }
        }

        int paramIndex = url.lastIndexOf('?');
        String urlParam = "";
        if (paramIndex > 0) {
            urlParam = url.substring(paramIndex);
        }
        if (urlParam.contains("CTCache=1")) {
            return true;
        }

        return false;
    }
}
