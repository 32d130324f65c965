/*
 * Builds and sends the HTTP request for an ad. It copies the holder's values into an
 * AdRequestContext, picks a base URL from ApiConfig by ad type, fills a query-parameter map and
 * appends it to the URL. Device and network details are added only when SdkConfig.gdprAgreed is
 * set and SdkConfig.childDirected is not. The request runs asynchronously with an
 * AdResponseListener bound to the same holder, so every result comes back through that holder's
 * messages.
 */
package com.mibetix.base.request;

import android.content.Context;
import android.os.Build;

import com.mibetix.base.config.ApiConfig;
import com.mibetix.base.config.Const;
import com.mibetix.base.config.SdkConfig;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.core.MibeTixSDKInternal;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.ImageType;
import com.mibetix.base.enums.VideoLoadType;
import com.mibetix.base.manager.RequestDispatcher;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.HttpRequester;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 广告请求处理类,促成请求URL的拼装
 */
public final class AppListLoader {

    /**
     * Every ad type reads ctRequest fields such as adNum, slotId and creativeType, so the holder
     * must carry its request params before this runs.
     */
    public static void sendRequest(RequestHolder holder) {
        // 创建广告请求上下文, 包括了广告请求所有必要的参数
        AdRequestContext requestContext = new AdRequestContext(holder);

        Context globalAppContext = ContextHolder.getGlobalAppContext();

        StringBuilder urlBuilder;
        // Rewarded video uses the creative URL for INIT and COMPLETE loads and the video ad URL
        // for other load types; any type not listed falls through to the native or generic ad URL,
        // chosen by ctRequest.isNative.
        switch (requestContext.adType) {
            case REWARD_VIDEO:
                if (requestContext.videoLoadType == VideoLoadType.INIT
                        || requestContext.videoLoadType == VideoLoadType.COMPLETE) {
                    urlBuilder = new StringBuilder(ApiConfig.getCreativeUrl());
                } else {
                    urlBuilder = new StringBuilder(ApiConfig.getVideoAdUrl());
                }
                break;
            case VIDEO:
                urlBuilder = new StringBuilder(ApiConfig.getVideoNativeUrl());
                break;
            case APP_WALL:
                urlBuilder = new StringBuilder(ApiConfig.getAppwallUrl());
                break;
            case SPLASH:
                urlBuilder = new StringBuilder(ApiConfig.getSplashUrl());
                break;
            case PAGE_BANNER:
            case PAGE_INTERSTITIAL:
                urlBuilder = new StringBuilder(ApiConfig.getPageAdUrl());
                break;
            default:
                if (requestContext.ctRequest.isNative) {
                    urlBuilder = new StringBuilder(ApiConfig.getNativeUrl());
                } else {
                    urlBuilder = new StringBuilder(ApiConfig.getAdUrl());
                }
                break;
        }

        // Parameter order in the final URL follows HashMap iteration, not the order of the puts
        // below.
        Map<String, String> param = new HashMap<>();
        param.put("adnum", String.valueOf(requestContext.ctRequest.adNum));
        param.put("token", requestContext.ctRequest.slotId);
        param.put("creativetype", requestContext.ctRequest.creativeType.toString());

        param.put("os", "Android");

        // 设备屏幕宽、高像素
        int[] deviceWH = Utils.getDeviceScreenSizeWithInt(ContextHolder.getGlobalAppContext());
        // MRAID types send the slot's ad size for page banners and the full screen size for page
        // interstitials; a 1080x1920 screen gives ad_w=1080 and ad_h=1920.
        if (AdType.isMraid(requestContext.adType)) {
            param.put("request_origin", "sdk");
            if (requestContext.adType == AdType.PAGE_BANNER) {
                param.put("ad_w", String.valueOf(requestContext.ctRequest.adSize.getWidth()));
                param.put("ad_h", String.valueOf(requestContext.ctRequest.adSize.getHeight()));
            }
            if (requestContext.adType == AdType.PAGE_INTERSTITIAL) {
                param.put("ad_w", String.valueOf(deviceWH[0]));
                param.put("ad_h", String.valueOf(deviceWH[1]));
            }
        }

        param.put("adtype", String.valueOf(requestContext.adType.getTypeId()));
        param.put("sv", Const.getVersionNumber());
        if (requestContext.adType == AdType.SPLASH) {
            param.put("img_rule", "3");
        }

        // isdebug is "2" when SdkConfig.optOut is set and "0" otherwise.
        param.put("isdebug", requestContext.isDebug ? "2" : "0");
        param.put("adcat", String.valueOf(requestContext.ctRequest.adCategory.ordinal()));
        // Image height is always 500; width is 500 for SQUARE, 950 for RECTANGLE, and left out for
        // any other image type.
        param.put("imgh", "500");
        if (requestContext.ctRequest.imageType == ImageType.SQUARE) {
            param.put("imgw", "500");
        }
        if (requestContext.ctRequest.imageType == ImageType.RECTANGLE) {
            param.put("imgw", "950");
        }
        param.put("keywords", Utils.appendKeywordsStr(requestContext.ctRequest.keywords));
        if (requestContext.adType == AdType.APP_WALL) {
            param.put("integral_wall", "1"); // 注意:请求adwall, 此参数值为1，其他广告类型没有此参数
        }

        param.put("pn", Utils.getAppPackageName(globalAppContext));
        param.put("msv", String.valueOf(Utils.getAppVersionCode(globalAppContext)));

        // Identifiers and device details are sent only with GDPR consent and when the app is not
        // child-directed; otherwise the request carries just the ad and app parameters.
        if (SdkConfig.gdprAgreed && !SdkConfig.childDirected) {
            param.put("gaid", requestContext.advertisingId);
            param.put("aid", Utils.getAndroidId(globalAppContext)); // aid
            param.put("osv", String.valueOf(Build.VERSION.RELEASE)); // osv
            param.put("dt", Utils.isPad(globalAppContext) ? "tablet" : "phone"); // dt
            param.put("icc", Utils.getNetworkCountryIso(ContextHolder.getGlobalAppContext()));
            param.put("nt", String.valueOf(Utils.getNetworkType(globalAppContext)));
            param.put("gp", Utils.isGooglePlayInstalled(globalAppContext) ? "1" : "2"); // gp
            param.put("dmf", Build.MANUFACTURER); // dmf
            param.put("dml", Build.MODEL); // dml
            param.put("dpd", Build.PRODUCT); // dpd
            param.put("so", String.valueOf(globalAppContext.getResources().getConfiguration().orientation));
            param.put("ds", String.valueOf(globalAppContext.getResources().getDisplayMetrics().density));
            param.put("mcc", Utils.getMcc(globalAppContext));
            param.put("mnc", Utils.getMnc(globalAppContext));
            param.put("cn", Utils.getNetworkOperatorName(globalAppContext));
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("screen_w", String.valueOf(deviceWH[0]));
            param.put("screen_h", String.valueOf(deviceWH[1]));
            param.put("ctbf", RequestDispatcher.getCtbfValue());
            param.put("bast", Utils.getBatteryStatus(globalAppContext));
            param.put("srnc", String.valueOf(Utils.getSystemRootNotifyCollection(globalAppContext)));
            param.put("country", Const.COUNTRY);
            param.put("avail", String.valueOf(Utils.getAvailMemory(globalAppContext)));
            param.put("total", String.valueOf(Utils.getTotalMemory(globalAppContext)));
            param.put("soc", Build.HARDWARE);
        }

        // Rewarded video adds cids and cust; ispre is 1 for INIT, 2 for COMPLETE and absent for
        // other load types, matching the URL choice above.
        if (requestContext.adType == AdType.REWARD_VIDEO) {
            param.put("cids", MibeTixSDKInternal.cidsStr);
            param.put("cust", MibeTixSDKInternal.getCodedUserID());
            if (requestContext.videoLoadType == VideoLoadType.INIT) {
                param.put("ispre", "1");
            } else if (requestContext.videoLoadType == VideoLoadType.COMPLETE) {
                param.put("ispre", "2");
            }
        }

        // The map is appended only once it is complete, so the URL that is logged is the one
        // requested.
        Utils.appendUrlParameter(urlBuilder, param);

        String url = urlBuilder.toString();

        SLog.i(MibeTixSDK.TAG, url);

        // Returns at once; the response arrives later in AdResponseListener, which reports through
        // the same holder.
        HttpRequester.executeAsync(url, new AdResponseListener(holder));
    }
}
