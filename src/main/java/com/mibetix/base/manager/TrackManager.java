/*
 * Picks an ad's tracker URLs for a TrackType and fires each one as a GET through HttpRequester.
 * Only failures are logged. Page ads (RichMediaAdsVO) take their impression and click lists from
 * commonInfo and have no deep-link trackers. Other ads use the bak_ lists for impressions and
 * clicks, and for deep-link types the quick-click helpers whose type equals the TrackType's
 * ordinal.
 */
package com.mibetix.base.manager;

import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.TrackType;
import com.mibetix.base.utils.HttpRequester;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.vo.AdsVO;
import com.mibetix.base.vo.RichMediaAdsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Fires ads' tracker URLs.
 */
public final class TrackManager {

    /**
     * One listener is shared by every tracker request, and the response body is ignored.
     */
    private static final HttpRequester.Listener LOG_LISTENER = new HttpRequester.Listener() {
        @Override
        public void onGetDataSucceed(byte[] data) {
        }

        @Override
        public void onGetDataFailed(String error) {
            SLog.w("tracker failed: " + error);
        }
    };

    /**
     * Impression: imp_tk_url; click: clk_tk_url; deep-link success and failure: the clk_tks
     * entries of their type. Page ads keep theirs in common_obj.
     */
    public static void track(AdsVO adsVO, TrackType type) {
        for (String url : trackerUrls(adsVO, type)) {
            HttpRequester.executeAsync(url, LOG_LISTENER);
        }
    }

    public static void trackClickEvent(RequestHolder holder, AdsVO adsVO, TrackType type) {
        SLog.d("trackClickEvent requestId=" + holder.getRequestId() + " type=" + type);
        track(adsVO, type);
    }

    private static List<String> trackerUrls(AdsVO adsVO, TrackType type) {
        List<String> urls = new ArrayList<>();
        if (adsVO instanceof RichMediaAdsVO) {
            RichMediaAdsVO.AdsCommonInfo info = ((RichMediaAdsVO) adsVO).commonInfo;
            // Deep-link types map to null here, so a page ad fires nothing for them, and neither
            // does one without commonInfo.
            List<String> tks = info == null ? null
                    : type == TrackType.BAK_IMP_TRACK ? info.impTks
                    : type == TrackType.BAK_CLK_TRACK ? info.clkTks : null;
            if (tks != null) {
                urls.addAll(tks);
            }
        } else if (adsVO != null) {
            if (type == TrackType.BAK_IMP_TRACK) {
                urls.addAll(adsVO.bak_imp_tk_url);
            } else if (type == TrackType.BAK_CLK_TRACK) {
                urls.addAll(adsVO.bak_clk_tk_url);
            } else {
                for (AdsVO.QuickClickHelper helper : adsVO.quickClickHelpers) {
                    // Matching is by ordinal: a helper with type 2 fires for DEEPLINK_SUCC_TRACK
                    // and 3 for DEEPLINK_FAIL_TRACK, so reordering TrackType changes which
                    // trackers fire.
                    if (helper.type == type.ordinal()) {
                        urls.add(helper.url);
                    }
                }
            }
        }
        return urls;
    }
}
