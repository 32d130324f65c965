/*
 * Fetches a slot's template config from the template URL, with the slot id as an encoded token,
 * parses the JSON into a TemplateConfig and caches it per slot. Only successful parses fill the
 * cache. Each call chooses cache or network. A failed request or a rejected response reaches
 * onConfigFailed and leaves any earlier cached config in place.
 */
package com.mibetix.base.manager;

import android.net.Uri;

import com.mibetix.base.config.ApiConfig;
import com.mibetix.base.core.TemplateConfig;
import com.mibetix.base.utils.HttpRequester;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the server's template config of a slot; used on the main thread.
 */
public enum TemplateManager {
    INSTANCE;

    public interface TemplateCallback {
        void onConfigLoaded(TemplateConfig templateConfig);

        void onConfigFailed();
    }

    /**
     * The map is not synchronized; it relies on loadConfig and HttpRequester's callbacks both
     * running on the main thread.
     */
    private final Map<String, TemplateConfig> configs = new HashMap<>();

    /**
     * With useCache, a config loaded before for the slot is given again without a request.
     */
    public void loadConfig(final String slotId, final TemplateCallback callback, boolean useCache) {
        TemplateConfig cached = configs.get(slotId);
        // Without useCache a request is always made, even when a config is cached, and a good
        // result replaces the cached one.
        if (useCache && cached != null) {
            callback.onConfigLoaded(cached);
            return;
        }
        // Uri.encode escapes characters such as '&' or spaces, so a slot id cannot break the
        // query.
        String url = ApiConfig.getTemplateUrl() + "?token=" + Uri.encode(slotId);
        HttpRequester.executeAsync(url, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                TemplateConfig config = parse(data);
                if (config == null) {
                    callback.onConfigFailed();
                    return;
                }
                // Caching happens only after a successful parse, so a failure never overwrites a
                // good entry.
                configs.put(slotId, config);
                callback.onConfigLoaded(config);
            }

            @Override
            public void onGetDataFailed(String error) {
                SLog.w("template config failed: " + error);
                callback.onConfigFailed();
            }
        });
    }

    /**
     * {"err_no":"0","subs_switch":"1","template":{"slotId":{"is_active":"1"}}}; null unless err_no
     * is "0".
     */
    private static TemplateConfig parse(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data));
            // err_no is compared as text, so a numeric 0 also passes, because optStringHelper
            // returns its toString, "0".
            if (!"0".equals(Utils.optStringHelper(json, "err_no"))) {
                return null;
            }
            TemplateConfig config = new TemplateConfig();
            // Only "1" or the number 1 turns the switch on; a missing value, "0" or true all leave
            // it off.
            config.subs_switch = "1".equals(Utils.optStringHelper(json, "subs_switch"));
            JSONObject slots = json.optJSONObject("template");
            if (slots != null) {
                for (Iterator<String> keys = slots.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    TemplateConfig.OneTemplate oneTemplate = new TemplateConfig.OneTemplate();
                    // A slot whose entry is not an object, or lacks is_active, is still listed,
                    // but as inactive.
                    oneTemplate.isActive = "1".equals(Utils.optStringHelper(slots, key, "is_active"));
                    config.template.put(key, oneTemplate);
                }
            }
            return config;
        } catch (JSONException e) {
            SLog.e(e);
            return null;
        }
    }
}
