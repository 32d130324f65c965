/*
 * Parses page ad responses into RichMediaAdsVO objects, reading a numeric err_no, err_msg, and
 * each ad_list entry's common_obj and pagead_obj. Fields are read with opt methods, so missing
 * values become defaults rather than errors. A JSONException is printed, and the parser is
 * returned as filled so far.
 */
package com.mibetix.base.request;

import com.mibetix.base.utils.Utils;
import com.mibetix.base.vo.RichMediaAdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面广告解析器
 *
 */
public final class NativeResponseParser {
    /**
     * If the body is not valid JSON, parse never sets this, so it stays 0 and the empty ads list
     * makes the listener report invalid data rather than a server error.
     */
    int errCode;
    public String errMsg;
    List<RichMediaAdsVO> ads = new ArrayList<>();

    public static NativeResponseParser parse(byte[] data) {
        String dataStr = new String(data);
        NativeResponseParser parser = new NativeResponseParser();
        try {
            JSONObject responseJson = new JSONObject(dataStr);
            // 解析导数据数据, 识别错误
            parser.errMsg = Utils.optStringHelper(responseJson, "err_msg");
            // -1 when err_no is missing, so an absent code counts as an error.
            parser.errCode = responseJson.optInt("err_no", -1);
            JSONArray adObjList = responseJson.optJSONArray("ad_list");
            // Ads are collected whatever errCode holds; entries that are not JSON objects are
            // skipped.
            if (adObjList != null && adObjList.length() > 0) {
                for (int i = 0; i < adObjList.length(); i++) {
                    JSONObject adObj = adObjList.optJSONObject(i);
                    if (adObj == null) {
                        continue;
                    }
                    RichMediaAdsVO ads = new RichMediaAdsVO();
                    JSONObject commonobj = adObj.optJSONObject("common_obj");
                    // Without common_obj the ad's commonInfo is left unset, while pageadInfo below
                    // is always created, with empty fields if pagead_obj is absent.
                    if (commonobj != null) {
                        RichMediaAdsVO.AdsCommonInfo adsCommonInfo = new RichMediaAdsVO.AdsCommonInfo();
                        adsCommonInfo.adid = commonobj.optString("adid");
                        adsCommonInfo.impid = commonobj.optString("impid");
                        adsCommonInfo.channel = commonobj.optString("channel");
                        adsCommonInfo.country = commonobj.optString("country");
                        adsCommonInfo.slot = commonobj.optString("slot");
                        adsCommonInfo.clickUrl = commonobj.optString("clk_url");
                        adsCommonInfo.final_url = commonobj.optString("final_url");

                        JSONArray imp_tks = commonobj.optJSONArray("imp_tks");
                        // impTks and clkTks stay unset unless their arrays have entries; each
                        // entry is read with optString, which gives its text form.
                        if (imp_tks != null && imp_tks.length() > 0) {
                            adsCommonInfo.impTks = new ArrayList<>();
                            for (int j = 0; j < imp_tks.length(); j++) {
                                String tk = imp_tks.optString(j);
                                adsCommonInfo.impTks.add(tk);
                            }
                        }

                        JSONArray clk_tks = commonobj.optJSONArray("clk_tks");
                        if (clk_tks != null && clk_tks.length() > 0) {
                            adsCommonInfo.clkTks = new ArrayList<>();
                            for (int j = 0; j < clk_tks.length(); j++) {
                                String tk = clk_tks.optString(j);
                                adsCommonInfo.clkTks.add(tk);
                            }
                        }
                        ads.commonInfo = adsCommonInfo;
                    }

                    RichMediaAdsVO.AdsPageadInfo pageadInfo = new RichMediaAdsVO.AdsPageadInfo();
                    JSONObject pageadobj = adObj.optJSONObject("pagead_obj");
                    if (pageadobj != null) {
                        pageadInfo.manifest = pageadobj.optString("manifest");
                        pageadInfo.htmlTag = pageadobj.optString("html_tag");
                        pageadInfo.vastTag = pageadobj.optString("vast_tag");
                    }
                    ads.pageadInfo = pageadInfo;

                    parser.ads.add(ads);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parser;
    }
}
