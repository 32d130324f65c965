/*
 * Checks that AdWebViewClient answers a WebView's image requests by fetching them from the server,
 * and leaves both a redirect without Location and a non-image page to the WebView. It also checks
 * how ImageInterceptor.shouldCache decides which URLs count as images.
 */
package com.mibetix.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.mibetix.base.SdkTest;
import com.mibetix.base.view.AdWebViewClient;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageInterceptorTest extends SdkTest {

    @Test
    public void webViewImagesLoadThroughTheInterceptor() {
        // Neither the client nor shouldInterceptRequest is given a WebView, so these calls show
        // that interception works from the WebResourceRequest alone.
        AdWebViewClient client = new AdWebViewClient(null);

        WebResourceResponse image = client.shouldInterceptRequest(null, get("http://cdn.adsdk.example/creative/image.png"));
        assertEquals("image/png", image.getMimeType());
        assertEquals(200, image.getStatusCode());
        // One hit on the image path shows the image was fetched once to build the response.
        assertEquals(1, server.hits("/creative/image.png"));
        assertNull("a redirect with no Location is left to the WebView",
                client.shouldInterceptRequest(null, get("http://cdn.adsdk.example/creative/moved.png")));
        // A landing page is not intercepted, and zero hits under /landing/ show the client did not
        // fetch it either.
        assertNull(client.shouldInterceptRequest(null, get("http://www.adsdk.example/landing/x")));
        assertEquals(0, server.hits("/landing/"));
    }

    @Test
    public void imagesAreKnownByExtensionThenAcceptHeaderThenCacheFlag() {
        ImageInterceptor interceptor = new ImageInterceptor();
        Map<String, String> none = Collections.emptyMap();

        assertTrue(interceptor.shouldCache("http://cdn.adsdk.example/a/pic.webp?v=2", null));
        assertTrue(interceptor.shouldCache("http://cdn.adsdk.example/a/pic", Collections.singletonMap("Accept", "image/*")));
        assertFalse(interceptor.shouldCache("http://cdn.adsdk.example/a/pic?CTCache=1", Collections.singletonMap("Accept", "text/html")));
        assertTrue(interceptor.shouldCache("http://cdn.adsdk.example/a/pic?CTCache=1", none));
        assertFalse(interceptor.shouldCache("http://cdn.adsdk.example/a/page.html?CTCache=0", none));
    }

    /**
     * A minimal GET request with empty headers, which is enough for shouldInterceptRequest here.
     */
    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
