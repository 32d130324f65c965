/*
 * Turns the HTTP result of an ad request into messages on the RequestHolder that made it. Video
 * types pass the raw bytes to VideoReflection, page banner and interstitial types go through
 * NativeResponseParser, and every other type goes through AdResponseParser. On success the chosen
 * ad is stored on the holder before the data-successful message. Most failures record a PAError
 * first and then send data-fail; server error codes instead send data-invalid carrying the code
 * and message. In direct-deliver mode each valid ad gets its own holder, and the whole list goes
 * to the client's multi-ad listener at once.
 */
package com.mibetix.base.request;

import android.text.TextUtils;

import com.mibetix.base.cache.AdCache;
import com.mibetix.base.callback.MultiAdsEventListener;
import com.mibetix.base.core.AdsResult;
import com.mibetix.base.core.AdvanceNative;
import com.mibetix.base.core.PAError;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.core.MibeTixSDKInternal;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.core.TemplateConfig;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.HttpRequester;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.VideoReflection;
import com.mibetix.base.vo.AdsVO;
import com.mibetix.base.vo.RichMediaAdsVO;

import java.util.ArrayList;
import java.util.List;

public final class AdResponseListener implements HttpRequester.Listener {
    private RequestHolder mHolder;

    public AdResponseListener(RequestHolder holder) {
        this.mHolder = holder;
    }

    @Override
    public void onGetDataSucceed(byte[] data) {
        // Decodes with the platform default charset; an empty body is reported as invalid data
        // instead of being parsed.
        String dataStr = new String(data);
        if (TextUtils.isEmpty(dataStr)) {
            mHolder.addError(PAError.ERR_INVALID_DATA);
            mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
            return;
        }
        // Re-encodes the decoded string, so every branch below receives bytes in the default
        // charset.
        data = dataStr.getBytes();

        final AdType adType = mHolder.getAdType();
        if (adType == AdType.REWARD_VIDEO || adType == AdType.VIDEO) {
            VideoReflection.reflectHandleResponse(mHolder, data);
        } else if (adType == AdType.PAGE_BANNER || adType == AdType.PAGE_INTERSTITIAL) {
            onPageAdResponse(data);
        } else {

            // 解析ADServer 返回的数据, 也包括一些验证工作
            AdResponseParser adResponseParser = AdResponseParser.parse(data, adType);
            // 错误检查
            if (adResponseParser.isError()) {
                mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_INVALID, "ADServer: ErrCode= "
                        + adResponseParser.errNo + "::ErrMsg=" + adResponseParser.errMsg);
                return;
            }

            // 验证广告数据是否过期
            List<AdsVO> ads = adResponseParser.getValidAds();
            // getValidAds keeps only native ads that have not reached their expiry, so a response
            // whose ads are all expired or non-native ends in the no-fill branch.
            if (ads.size() != 0) {
                // directDeliver hands back every valid ad at once; otherwise only the first valid
                // ad is kept on this holder.
                if (mHolder.getCtRequest().directDeliver) {
                    deliverAds(ads);
                } else {
                    AdsVO adsVO = adResponseParser.getFirstValidAd();

                    // 增加广告数据的验证步骤, 如果认为无效, 则认为没有填充
                    if (adsVO != null && adsVO.isDataValid()) {
                        SLog.i(MibeTixSDK.TAG, "AdResponse::" + adsVO.toString());

                        mHolder.setAdsVO(adsVO);
                        mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, TemplateConfig.AdSourceType.ct);
                    } else {
                        mHolder.addError(PAError.ERR_INVALID_DATA);
                        mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
                    }
                }
            } else {
                mHolder.addError(PAError.ERR_INVALID_DATA);
                mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
            }
        }
    }

    @Override
    public void onGetDataFailed(String error) {
        mHolder.addError(PAError.ERR_NETWORK);
        mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
    }

    /**
     * Builds one RequestHolder per usable ad through getAdByAdsVO, sends each its own success
     * message, applies cached files to its native object and collects it; null entries and those
     * failing isDataValid are skipped. If none remain, the shared holder reports invalid data;
     * otherwise the client listener receives all ads in one AdsResult.
     */
    private void deliverAds(List<AdsVO> ads) {
        // 根据adsVO生成RequestHolder
        List<AdvanceNative> nativeAds = new ArrayList<>();
        for (int k = 0; k < ads.size(); k++) {
            AdsVO adsVO = ads.get(k);
            if (adsVO == null || !adsVO.isDataValid()) {
                continue;
            }

            RequestHolder holder = MibeTixSDKInternal.getAdByAdsVO(adsVO, mHolder);
            holder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, TemplateConfig.AdSourceType.ct);

            // The holder built from an AdsVO is expected to expose an AdvanceNative, and the cast
            // relies on it.
            AdvanceNative advanceNative = (AdvanceNative) holder.getCTNative();

            AdCache.applyCachedFiles(advanceNative);

            nativeAds.add(advanceNative);
        }
        if (nativeAds.size() == 0) {
            // all ads invalid.
            mHolder.addError(PAError.ERR_INVALID_DATA);
            mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
        } else {
            // In direct-deliver mode the client listener must implement MultiAdsEventListener, or
            // this cast throws ClassCastException.
            MultiAdsEventListener multiAdsEventListener = (MultiAdsEventListener) mHolder.getOriginalClientEventListener();
            AdsResult result = new AdsResult();
            result.ads = nativeAds;
            multiAdsEventListener.onSuccess(result);
        }
    }

    /**
     * Page ads carry a numeric error code; anything but 0, including the -1 used when err_no is
     * missing, is reported as data-invalid. Only the first ad in the list is considered.
     */
    private void onPageAdResponse(byte[] data) {
        // 页面广告解析
        NativeResponseParser adResponseParser = NativeResponseParser.parse(data);
        // 错误检查
        if (adResponseParser.errCode != 0) {
            mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_INVALID,
                    "ADServer: " + adResponseParser.errMsg);
            return;
        }
        // 取第一个广告
        List<RichMediaAdsVO> list = adResponseParser.ads;
        RichMediaAdsVO adsVO = list.isEmpty() ? null : list.get(0);
        // 增加广告数据的验证步骤, 如果认为无效, 则认为没有填充
        if (adsVO != null && adsVO.isDataValid()) {
            mHolder.setAdsVO(adsVO);
            mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, TemplateConfig.AdSourceType.ct);
        } else {
            mHolder.addError(PAError.ERR_INVALID_DATA);
            mHolder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
        }
    }
}
