package com.mibetix.base.utils;

import com.mibetix.base.core.RequestHolder;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The landing URLs found by following ads' click URLs, kept per request.
 */
public final class LandingPageManager {

    private static final LandingPageManager INSTANCE = new LandingPageManager();

    /**
     * Written by the parse thread; taken over on the main thread once the parse is reported.
     */
    private final Map<RequestHolder, String> found = Collections.synchronizedMap(new WeakHashMap<RequestHolder, String>());
    /**
     * Used only on the main thread, so it is not synchronized. Weak keys let a request's entries
     * go once the holder is no longer referenced.
     */
    private final Map<RequestHolder, String> landingUrls = new WeakHashMap<>();

    public static LandingPageManager getInstance() {
        return INSTANCE;
    }

    public void onDeepLinkFound(RequestHolder holder, String url) {
        // Called from the parse thread; the synchronized map makes the hand-over safe across
        // threads.
        found.put(holder, url);
    }

    /**
     * Keeps what the parse found for this holder, so its landing opens that URL.
     */
    public void onDeepLinkParsed(RequestHolder holder) {
        // Removed so a found URL is taken over once. A later take-over for the same holder
        // replaces the landing.
        String url = found.remove(holder);
        if (url != null) {
            landingUrls.put(holder, url);
        }
    }

    public String getLandingUrl(RequestHolder holder) {
        return landingUrls.get(holder);
    }
}
