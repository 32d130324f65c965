/*
 * Parses the ad server's JSON into AdsVO objects for ad types other than video and page ads, and
 * writes splash ads back to JSON. parse reads err_no and err_msg first and stops unless err_no is
 * exactly "0". Otherwise parseAds fills the list, and for splash requests the raw ad_list, with
 * createTime written into each element, is saved through AdCache. Callers then filter with
 * isValid, which keeps only native ads younger than their expire time. toJsonString writes splash
 * ads under the key names parseAds reads.
 */
package com.mibetix.base.request;

import android.text.TextUtils;

import com.mibetix.base.cache.AdCache;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.Utils;
import com.mibetix.base.vo.AdsNativeVO;
import com.mibetix.base.vo.AdsSplashVO;
import com.mibetix.base.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponseParser {
    private AdType adType;
    /**
     * Kept as strings; isError treats any errNo other than exactly "0", null included, as an
     * error.
     */
    String errNo;
    String errMsg;
    /**
     * Holds every parsed ad, expired or not; filtering happens only in getValidAds and
     * getFirstValidAd.
     */
    private List<AdsVO> ads = new ArrayList<>();

    public AdResponseParser(AdType adType) {
        this.adType = adType;
    }

    public List<AdsVO> getAds() {
        return ads;
    }

    /**
     * Returns a new list in parse order, so callers can change it without touching ads; an empty
     * list means nothing usable.
     */
    public List<AdsVO> getValidAds() {
        List<AdsVO> validAds = new ArrayList<>(ads.size());
        for (AdsVO ad : ads) {
            if (isValid(ad)) {
                validAds.add(ad);
            }
        }
        return validAds;
    }


    /**
     * Uses the same filter as getValidAds but stops at the first match, returning null if no ad
     * passes.
     */
    public AdsVO getFirstValidAd() {
        for (AdsVO ad : ads) {
            if (isValid(ad)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * An ad is valid only if it is an AdsNativeVO, which includes AdsSplashVO, and the
     * milliseconds since createTime are below expireTime seconds times 1000. Example: with
     * expireTime 3600 and createTime ten minutes ago, 600000 < 3600000, so the ad is valid; from
     * 3600000 ms on it is expired.
     */
    public static boolean isValid(AdsVO adsVO) {
        // 只有 Native 广告有效, 并且需要过期时间的判断
        if (!(adsVO instanceof AdsNativeVO)) {
            return false;
        }

        boolean valid = true;
        AdsNativeVO adsNativeVO = ((AdsNativeVO) adsVO);
        long time = System.currentTimeMillis() - adsNativeVO.createTime;
        if (time != -1) {
            // When ad_expire_time was missing, parseAds set -1, giving a limit of -1000 ms, so any
            // ad whose createTime is not in the future counts as expired.
            if (time >= (adsNativeVO.expireTime * 1000)) {
                valid = false;
            }
        } else {
            // 此时不能确定经过了多长时间
            valid = false;
        }

        return valid;
    }

    public boolean isError() {
        if (!"0".equals(errNo)) {
            return true;
        }
        return false;
    }

    /**
     * Throws no JSONException: one is logged and the parser is returned as filled so far. If
     * err_no was "0" but ad_list is missing or malformed, isError is false and ads holds only the
     * entries parsed before the failure.
     */
    public static AdResponseParser parse(byte[] data, AdType adType) {
        AdResponseParser adResponseParser = new AdResponseParser(adType);
        try {
            String str = new String(data);
            SLog.i(MibeTixSDK.TAG, "AdResponse==" + str);
            JSONObject jsonObject = new JSONObject(str);
            adResponseParser.errNo = Utils.optStringHelper(jsonObject, "err_no");
            adResponseParser.errMsg = Utils.optStringHelper(jsonObject, "err_msg");

            if (adResponseParser.isError()) {
                return adResponseParser;
            }
            // getJSONArray throws when ad_list is missing, and the catch below absorbs it.
            JSONArray adList = jsonObject.getJSONArray("ad_list");
            int length = adList.length();
            adResponseParser.parseAds(adList, length);
            // An empty ad_list leaves the splash cache untouched, so a response without ads does
            // not replace the saved list.
            if (length > 0) {
                if (adType == AdType.SPLASH) {
                    AdCache.saveSplashAd(adList.toString());
                }
            }
        } catch (JSONException e) {
            SLog.e(e.getMessage());
        }

        return adResponseParser;
    }

    /**
     * Reads the first length entries of adList into ads, building an AdsSplashVO for splash
     * requests and an AdsNativeVO otherwise, then filling the fields both share. Each entry must
     * be a JSON object; another type raises ClassCastException, which the JSONException handler in
     * parse does not catch.
     */
    public void parseAds(JSONArray adList, int length) throws JSONException {
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = (JSONObject) adList.get(i);
            AdsNativeVO vo;
            if (adType == AdType.SPLASH) {
                AdsSplashVO splashVO = new AdsSplashVO();
                splashVO.iconUrl = Utils.optStringHelper(jsonObject, "splash_adobj", "icon");
                splashVO.title = Utils.optStringHelper(jsonObject, "splash_adobj", "title");
                splashVO.imageUrl = Utils.optStringHelper(jsonObject, "splash_adobj", "image");
                splashVO.desc = Utils.optStringHelper(jsonObject, "splash_adobj", "desc");
                splashVO.buttonStr = Utils.optStringHelper(jsonObject, "splash_adobj", "button");
                splashVO.rate = Utils.optStringHelper(jsonObject, "splash_adobj", "star");
                splashVO.choicesLinkUrl = Utils.optStringHelper(jsonObject, "splash_adobj", "choices_link_url");

                // splash_stype "1" maps to 1; any other value, a missing one included, maps to 2.
                splashVO.splashType = "1".equals(Utils.optStringHelper(jsonObject, "splash_adobj", "splash_stype")) ? 1 : 2;
                splashVO.skip = Utils.optStringHelper(jsonObject, "splash_adobj", "skip");
                String countdown = Utils.optStringHelper(jsonObject, "splash_adobj", "countdown");
                // countdown keeps the AdsSplashVO default unless the field is present and parses
                // to a positive integer; "5" sets 5, while "0" or "-3" leaves it unchanged. Text
                // that is not a number throws NumberFormatException.
                if (!TextUtils.isEmpty(countdown)) {
                    int countdownInt = Integer.parseInt(countdown);
                    if (countdownInt > 0)
                        splashVO.countdown = countdownInt;
                }
                vo = splashVO;
            } else {
                vo = new AdsNativeVO();

                vo.iconUrl = Utils.optStringHelper(jsonObject, "native_adobj", "icon");
                vo.title = Utils.optStringHelper(jsonObject, "native_adobj", "title");
                vo.imageUrl = Utils.optStringHelper(jsonObject, "native_adobj", "image");
                vo.desc = Utils.optStringHelper(jsonObject, "native_adobj", "desc");
                vo.buttonStr = Utils.optStringHelper(jsonObject, "native_adobj", "button");
                vo.rate = Utils.optStringHelper(jsonObject, "native_adobj", "star");
                vo.choicesLinkUrl = Utils.optStringHelper(jsonObject, "native_adobj", "choices_link_url");

                // Same rule as splashType: only "1" gives 1, anything else gives 2.
                vo.offerType = "1".equals(Utils.optStringHelper(jsonObject, "native_adobj", "offer_type")) ? 1 : 2;
            }

            vo.adid = Utils.optStringHelper(jsonObject, "adid");
            vo.impid = Utils.optStringHelper(jsonObject, "impid");
            vo.landingType = AdsVO.LANDING_TYPE.getLandingType(Utils.optStringHelper(jsonObject, "landing_type"));
            // Seconds, or -1 when ad_expire_time is absent; isValid multiplies it by 1000.
            vo.expireTime = jsonObject.optLong("ad_expire_time", -1);
            vo.preClick = "1".equals(Utils.optStringHelper(jsonObject, "pre_click"));
            vo.clickUrl = Utils.optStringHelper(jsonObject, "clk_url");
            vo.final_url = Utils.optStringHelper(jsonObject, "final_url");
            vo.url_schema = Utils.optStringHelper(jsonObject, "url_schema");
            String conf = Utils.optStringHelper(jsonObject, "tbk");
            // tbk goes to impAd_conf when tbk_t is 2 and to clkAd_conf when it is 3; any other
            // tbk_t, the default 0 included, drops it. toJsonString writes the same pairing back.
            int t = jsonObject.optInt("tbk_t", 0);
            if (t == 2) {
                vo.impAd_conf = conf;
            } else if (t == 3) {
                vo.clkAd_conf = conf;
            }

            vo.bak_clk_tk_url = Utils.optStringArrayHelper(jsonObject, "clk_tk_url");
            vo.bak_imp_tk_url = Utils.optStringArrayHelper(jsonObject, "imp_tk_url");

            vo.appwallType = AdsVO.APPWALL_TYPE.getAppwallType(Utils.optStringHelper(jsonObject, "app_wall_cat"));

            String img_url = Utils.optStringHelper(jsonObject, "bak_creative", "img", "img_url");
            vo.bak_img_url = img_url;
            // bak_type is set to IMAGE only when a backup image URL is present; otherwise it keeps
            // its default.
            if (!TextUtils.isEmpty(img_url)) {
                vo.bak_type = AdsVO.CREATIVE_TYPE.IMAGE;
            }

            // Each clk_tks entry must be an object; a missing url reads as an empty string and a
            // missing type as 0 through optString and optInt.
            JSONArray clk_array = jsonObject.optJSONArray("clk_tks");
            if (clk_array != null && clk_array.length() > 0) {
                for (int j = 0, c = clk_array.length(); j < c; j++) {
                    AdsVO.QuickClickHelper helper = new AdsVO.QuickClickHelper();
                    JSONObject obj = (JSONObject) clk_array.get(j);
                    helper.url = obj.optString("url");
                    helper.type = obj.optInt("type");
                    vo.quickClickHelpers.add(helper);
                }
            }

            // Written back into the source element so the splash list saved by parse records each
            // ad's creation time, which a later parse of that list reads back.
            vo.createTime = jsonObject.optLong("createTime", vo.createTime);
            jsonObject.put("createTime", vo.createTime);
            ads.add(vo);
        }
    }

    /**
     * Serializes splash ads into a JSON array under the keys parseAds reads, createTime included,
     * and returns null if any put fails. Enums are written by ordinal, and tbk is written only
     * when one of the two conf fields is set, impAd_conf taking precedence.
     */
    public static String toJsonString(List<AdsSplashVO> validAds) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (AdsSplashVO ads : validAds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adid", ads.adid);
                jsonObject.put("impid", ads.impid);
                jsonObject.put("landing_type", ads.landingType.ordinal());
                jsonObject.put("ad_expire_time", ads.expireTime);
                // 2 stands for false; parseAds treats only "1" as true.
                jsonObject.put("pre_click", ads.preClick ? 1 : 2);
                jsonObject.put("clk_url", ads.clickUrl);
                jsonObject.put("final_url", ads.final_url);
                jsonObject.put("url_schema", ads.url_schema);
                if (ads.impAd_conf != null) {
                    jsonObject.put("tbk", ads.impAd_conf);
                    jsonObject.put("tbk_t", 2);
                } else if (ads.clkAd_conf != null) {
                    jsonObject.put("tbk", ads.clkAd_conf);
                    jsonObject.put("tbk_t", 3);
                }
                jsonObject.put("app_wall_cat", ads.appwallType.ordinal());
                // The backup image is nested as bak_creative.img.img_url, the same path parseAds
                // reads.
                jsonObject.put("bak_creative", new JSONObject().put("img", new JSONObject().put("img_url", ads.bak_img_url)));

                jsonObject.put("createTime", ads.createTime);

                JSONArray array_tks = new JSONArray();
                for (AdsVO.QuickClickHelper helper : ads.quickClickHelpers) {
                    JSONObject obj = new JSONObject();
                    obj.put("url", helper.url);
                    obj.put("type", helper.type);
                    array_tks.put(obj);
                }
                jsonObject.put("clk_tks", array_tks);

                jsonObject.put("imp_tk_url", new JSONArray(ads.bak_imp_tk_url));
                jsonObject.put("clk_tk_url", new JSONArray(ads.bak_clk_tk_url));

                JSONObject adobj = new JSONObject();
                adobj.put("icon", ads.iconUrl);
                adobj.put("title", ads.title);
                adobj.put("image", ads.imageUrl);
                adobj.put("desc", ads.desc);
                adobj.put("button", ads.buttonStr);
                adobj.put("star", ads.rate);
                adobj.put("choices_link_url", ads.choicesLinkUrl);

                adobj.put("splash_stype", ads.splashType);
                adobj.put("skip", ads.skip);
                adobj.put("countdown", ads.countdown);

                jsonObject.put("splash_adobj", adobj);

                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
