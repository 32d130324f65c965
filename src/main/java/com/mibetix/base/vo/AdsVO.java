package com.mibetix.base.vo;

import android.support.annotation.Keep;

import com.mibetix.base.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the server describes it; the fields keep the server's names where AdResponseParser
 * reads and writes them.
 */
@Keep
public class AdsVO implements Serializable {

    public enum CREATIVE_TYPE {
        UNKNOWN, IMAGE, HTML
    }

    /**
     * Sent as a number, the constant's ordinal.
     */
    public enum LANDING_TYPE {
        DEFAULT, BROWSER, MARKET;

        public static LANDING_TYPE getLandingType(String value) {
            return byOrdinal(values(), value, DEFAULT);
        }
    }

    /**
     * The app wall category, sent as a number, the constant's ordinal.
     */
    public enum APPWALL_TYPE {
        DEFAULT, APP, GAME;

        public static APPWALL_TYPE getAppwallType(String value) {
            return byOrdinal(values(), value, DEFAULT);
        }
    }

    /**
     * A tracker URL in clk_tks; its type tells which event fires it.
     */
    public static class QuickClickHelper implements Serializable {
        public String url;
        public int type;
    }

    public String adid;
    public String impid;
    /**
     * These defaults stand when the server value is absent or unreadable, matching byOrdinal's
     * fallback.
     */
    public LANDING_TYPE landingType = LANDING_TYPE.DEFAULT;
    /**
     * Seconds after createTime during which the ad may be shown.
     */
    public long expireTime = -1;
    public boolean preClick;
    public String clickUrl;
    public String final_url;
    public String url_schema;
    public String impAd_conf;
    public String clkAd_conf;
    public List<String> bak_clk_tk_url = new ArrayList<>();
    public List<String> bak_imp_tk_url = new ArrayList<>();
    public APPWALL_TYPE appwallType = APPWALL_TYPE.DEFAULT;
    public String bak_img_url;
    public CREATIVE_TYPE bak_type = CREATIVE_TYPE.UNKNOWN;
    public CREATIVE_TYPE pre_type = CREATIVE_TYPE.UNKNOWN;
    public List<QuickClickHelper> quickClickHelpers = new ArrayList<>();
    /**
     * Set at construction in milliseconds, so a parsed ad counts its age from parsing unless
     * createTime is overwritten.
     */
    public long createTime = System.currentTimeMillis();

    /**
     * An ad needs its id and somewhere for a click to go.
     */
    public boolean isDataValid() {
        // Either clickUrl or final_url is enough, but an empty adid fails whatever the URLs.
        return Utils.isNotEmpty(adid) && (Utils.isNotEmpty(clickUrl) || Utils.isNotEmpty(final_url));
    }

    /**
     * Maps a numeric string to values[ordinal]. Null, non-numeric or out-of-range input gives
     * fallback. For APPWALL_TYPE, "2" gives GAME while "3" or "-1" give DEFAULT.
     */
    static <T> T byOrdinal(T[] values, String value, T fallback) {
        try {
            int ordinal = Integer.parseInt(value);
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
