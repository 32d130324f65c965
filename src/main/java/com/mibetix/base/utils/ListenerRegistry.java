package com.mibetix.base.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Listeners handed to the SDK's Activities, which cannot carry them in an Intent.
 */
public enum ListenerRegistry {
    INSTANCE;

    /**
     * Not synchronized; entries stay until a caller removes them.
     */
    public final Map<String, Object> listeners = new HashMap<>();
}
