/*
 * Copies the values an ad request needs from a RequestHolder, together with the advertising ID and
 * a global SDK flag, so the URL builder reads one fixed set of fields captured when the
 * constructor runs.
 */
package com.mibetix.base.request;

import com.mibetix.base.config.SdkConfig;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.VideoLoadType;
import com.mibetix.base.utils.reflect.GpsHelper;

import com.mibetix.base.core.AdRequestParams;

/**
 * CT Request 上下文
 */
public final class AdRequestContext {
    AdRequestParams ctRequest;

    boolean isDebug;

    String advertisingId;
    AdType adType;
    VideoLoadType videoLoadType;
    private boolean subs_switch;

    public AdRequestContext(RequestHolder holder) {
        advertisingId = GpsHelper.getAdvertisingId();

        ctRequest = holder.getCtRequest();

        // isDebug is copied from SdkConfig.optOut; the URL builder sends it as the isdebug
        // parameter.
        isDebug = SdkConfig.optOut;

        adType = holder.getAdType();
        videoLoadType = holder.getVideoLoadType();
        // Without a template config subs_switch defaults to true; otherwise it copies the config's
        // value.
        if (holder.getAdTemplateConfig() == null) {
            subs_switch = true;
        } else {
            subs_switch = holder.getAdTemplateConfig().subs_switch;
        }
    }
}
