/*
 * Walks a list of WebCacheInterceptors for one request; each link holds the URL, the headers and
 * the position of the next interceptor to run.
 */
package com.mibetix.base.cache;

import android.webkit.WebResourceResponse;

import java.util.List;
import java.util.Map;

final class ResourceChain implements ResponseInterceptor.Chain {

    private List<WebCacheInterceptor> interceptors;
    private String url;
    private Map<String, String> headers;
    private int index;

    public ResourceChain(List<WebCacheInterceptor> interceptorList, String url, Map<String, String> headers, int index) {
        this.interceptors = interceptorList;
        this.url = url;
        this.headers = headers;
        this.index = index;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final Map<String, String> getRequestHeaders() {
        return headers;
    }

    @Override
    public final WebResourceResponse proceed() {
        // Past the last interceptor the chain ends with null. For example, with two interceptors,
        // a chain at 0 runs the first with a chain at 1; if that one proceeds, the second runs
        // with a chain at 2, whose proceed returns null.
        if(index >= interceptors.size()) {
            return null;
        }
        ResourceChain resourceChain = new ResourceChain(interceptors, url, headers, index + 1);
        WebCacheInterceptor interceptor = interceptors.get(index);
        return interceptor.intercept(resourceChain);
    }
}
