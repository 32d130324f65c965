package com.mibetix.base.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's configuration of the app's slots, keyed by slot id.
 */
public final class TemplateConfig {

    /**
     * Filled only by TemplateManager.parse; a slot absent from the server's "template" object has
     * no entry here.
     */
    public Map<String, OneTemplate> template = new HashMap<>();
    /**
     * True only when the server sent subs_switch as "1".
     */
    public boolean subs_switch;

    public static final class OneTemplate {
        public boolean isActive;
    }

    public enum AdSourceType {
        ct
    }
}
