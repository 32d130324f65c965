package com.mibetix.base.vo;

import android.support.annotation.Keep;

import com.mibetix.base.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * A page ad: its tracking data in commonInfo and its HTML in pageadInfo.
 */
@Keep
public class RichMediaAdsVO extends AdsVO {

    public static class AdsCommonInfo implements Serializable {
        public String adid;
        public String impid;
        public String channel;
        public String country;
        public String slot;
        public String clickUrl;
        public String final_url;
        public List<String> impTks;
        public List<String> clkTks;
    }

    public static class AdsPageadInfo implements Serializable {
        public String manifest;
        public String htmlTag;
        public String vastTag;
    }

    public AdsCommonInfo commonInfo;
    public AdsPageadInfo pageadInfo;

    /**
     * A page ad needs its common data and a page to show.
     */
    @Override
    public boolean isDataValid() {
        // Replaces the base check entirely: adid and the click URLs are not consulted. Only the
        // two info objects and a non-empty htmlTag count, and manifest and vastTag may be empty.
        return commonInfo != null && pageadInfo != null && Utils.isNotEmpty(pageadInfo.htmlTag);
    }
}
