/*
 * Drives one ad request as a state machine on the main looper: each step posts the next MsgEnum
 * constant, by its ordinal, to this handler, and handleMessage acts on it. The flow runs from
 * MSG_ID_START through the optional template config check, advertising id loading, request
 * dispatch and app list loading, to ad data, view creation and rendering, then on to click,
 * landing page and deep link events. All steps share the RequestHolder and report to its client
 * listener. Most failures funnel into MSG_ID_AD_DATA_FAIL and then MSG_ID_ALL_ADSOURCE_FAIL, which
 * calls onError.
 */
package com.mibetix.base.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mibetix.base.MibeTixView;
import com.mibetix.base.config.Const;
import com.mibetix.base.request.AppListLoader;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.enums.TrackType;
import com.mibetix.base.manager.DeepLinkManager;
import com.mibetix.base.manager.RequestDispatcher;
import com.mibetix.base.manager.TemplateManager;
import com.mibetix.base.manager.TrackManager;
import com.mibetix.base.utils.LandingPageManager;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.Utils;
import com.mibetix.base.utils.VideoReflection;
import com.mibetix.base.utils.reflect.GpsHelper;
import com.mibetix.base.view.AdWebView;
import com.mibetix.base.view.PAImageView;
import com.mibetix.base.vo.AdsVO;
import com.mibetix.base.vo.RichMediaAdsVO;

/**
 * Handler for requests messages
 */
public final class RequestHandler extends Handler {

    /**
     * The request's shared state; it is package-visible so CidsHandler and ConfigCallback can
     * reach it through their handler reference.
     */
    RequestHolder holder;

    public RequestHandler(RequestHolder holder) {
        // Bound to the main looper, so every step, including the view creation and addView calls
        // below, runs on the UI thread whichever thread posts the message.
        super(Looper.getMainLooper());
        this.holder = holder;
        this.holder.setRequestHandler(this);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any throwable from a step is logged and ends the request with an error callback, unless
        // that callback itself threw.
        try {
            // The message code is the enum ordinal, so reordering MsgEnum constants breaks
            // messages posted with older ordinals; an out-of-range code throws like a failing step.
            MsgEnum msgEnum = MsgEnum.values()[msg.what];
            // Read once per message; the branches below compare against this local value.
            AdType adType = holder.getAdType();
            SLog.d("adType="+holder.getAdType()+":handleMessage::RequestId=" + holder.getRequestId() + "::MsgID=" + msgEnum.toString());
            switch (msgEnum) {
                case MSG_ID_START:
                    // The default slot id skips loading the template config and starts the ad load
                    // directly.
                    if (Const.DEFAULT_SLOTID.equals(holder.getSlotId())) {
                        dispatchMsg(MsgEnum.MSG_ID_START_LOAD_AD);
                    } else {
                        TemplateManager.INSTANCE.loadConfig(holder.getSlotId(), new ConfigCallback(this), true);
                    }
                    break;
                case MSG_ID_TMP_CONFIG_SUCCESSFUL:
                    // The config is looked up by slot id. A missing entry or an inactive template
                    // ends the request with an error callback right away, without going through
                    // MSG_ID_ALL_ADSOURCE_FAIL.
                    TemplateConfig.OneTemplate mTemplate = holder.getAdTemplateConfig().template.get(holder.getSlotId());
                    if (mTemplate == null) {
                        holder.addError(PAError.ERR_SLOT_TP_NULL);
                        holder.getClientEventListener().onError(holder.getBaseVO());
                        return;
                    }
                    if (!mTemplate.isActive) {
                        holder.addError(PAError.ERR_SLOT_CLOSED);
                        holder.getClientEventListener().onError(holder.getBaseVO());
                        return;
                    }
                    dispatchMsg(MsgEnum.MSG_ID_START_LOAD_AD);
                    break;
                case MSG_ID_TMP_CONFIG_FAIL:
                    holder.addError(PAError.ERR_GET_AD_CONFIG);
                    holder.getClientEventListener().onError(holder.getBaseVO());
                    break;
                case MSG_ID_START_LOAD_AD:
                    // Every request that reaches the ad load starts with source type ct; the
                    // MSG_ID_AD_DATA_SUCCESSFUL step may replace it from its message object.
                    holder.setAdSourceType(TemplateConfig.AdSourceType.ct);
                    dispatchMsg(MsgEnum.MSG_ID_START_LOAD_GAID);
                    break;
                case MSG_ID_START_LOAD_GAID:
                    // This handler is passed in and nothing is posted here, so the next step has
                    // to come from GpsHelper.
                    GpsHelper.loadAdvertisingId(this);
                    break;
                case MSG_ID_GAID_GOT_FINISHED:
                    // An empty id counts as a failure, which ends the request through
                    // MSG_ID_AD_DATA_FAIL and MSG_ID_ALL_ADSOURCE_FAIL.
                    if (Utils.isNotEmpty(GpsHelper.getAdvertisingId())) {
                        dispatchMsg(MsgEnum.MSG_ID_GAID_SUCCESSFUL);
                    } else {
                        dispatchMsg(MsgEnum.MSG_ID_GAID_FAILED);
                    }
                    break;
                case MSG_ID_GAID_FAILED:
                    holder.addError(PAError.ERR_GET_GAID);
                    dispatchMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
                    break;
                case MSG_ID_GAID_SUCCESSFUL:
                    // Nothing is posted here either; the later ad data messages have to come from
                    // the dispatcher side.
                    RequestDispatcher.dispatchRequest(holder);
                    break;
                case MSG_ID_LOAD_APPLIST_FINISHED:
                    // Reward video requests first look up the creative-id string; CidsHandler
                    // stores it and then sends the same app list request that other ad types send
                    // directly.
                    if (adType == AdType.REWARD_VIDEO) {
                        VideoReflection.reflectCreativeCidsStr(new CidsHandler(this));
                    } else {
                        AppListLoader.sendRequest(holder);
                    }
                    break;
                case MSG_ID_AD_DATA_SUCCESSFUL:
                    // The native is marked loaded before any of the returns below, so this holds
                    // even for reward video and skipRender requests.
                    holder.getCTNative().setLoaded();
                    // With preClick set, the pre-impression log is sent and deep link pre-parsing
                    // is queued; it runs after this step and sets the pre-parse flag when it ends.
                    if (holder.getAdsVO() != null && holder.getAdsVO().preClick) {
                        holder.sendPreImpTrackLog();
                        dispatchMsg(MsgEnum.MSG_ID_DEEP_PRE_PARSE_STARTED);
                    }
                    // Reward video and skipRender requests build no view here, so no render
                    // message follows from this step.
                    if (adType == AdType.REWARD_VIDEO || holder.getCtRequest().skipRender) {
                        return;
                    }
                    View view;
                    // Page banner and interstitial ads are rendered as rich media. The cast
                    // requires the holder's AdsVO to be a RichMediaAdsVO; a ClassCastException
                    // goes to the catch block and ends the request.
                    if (adType == AdType.PAGE_BANNER || adType == AdType.PAGE_INTERSTITIAL) {
                        RichMediaAdsVO adsVO = (RichMediaAdsVO) holder.getAdsVO();
                        Context context = holder.getCTNative().getContext();
                        MibeTixView mibeTix = adType == AdType.PAGE_BANNER ? new MibeTixView(context) : new MibeTixView(context, true);
                        mibeTix.setHolder(holder);
                        mibeTix.setZone(holder.getSlotId());
                        mibeTix.renderRichMedia(adsVO);
                        holder.setAdView(mibeTix);
                        return;
                    }
                    // Native requests skip view creation and report success through
                    // MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED.
                    if (holder.isNative()) {
                        dispatchMsg(MsgEnum.MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED);
                        return;
                    }
                    // The source type is taken from the message object, so the poster decides it
                    // through dispatchMsgWithObj; any value other than ct gets an AdWebView.
                    TemplateConfig.AdSourceType adSourceType = (TemplateConfig.AdSourceType) msg.obj;
                    holder.setAdSourceType(adSourceType);
                    if (holder.getAdSourceType() == TemplateConfig.AdSourceType.ct) {
                        // For ct ads a known pre_type builds no view and so fails rendering. Only
                        // an UNKNOWN pre_type falls back to bak_type: IMAGE gives a PAImageView,
                        // HTML gives an AdWebView, and any other type gives no view.
                        if (holder.getAdsVO().pre_type != AdsVO.CREATIVE_TYPE.UNKNOWN) {
                            view = null;
                        } else {
                            view = null;
                            switch (holder.getAdsVO().bak_type) {
                                case IMAGE:
                                    view = new PAImageView(holder);
                                    break;
                                case HTML:
                                    view = new AdWebView(holder);
                                    break;
                            }
                        }
                    } else {
                        view = new AdWebView(holder);
                    }

                    // A null view posts MSG_ID_RENDER_FAIL through the holder instead of setting
                    // an ad view.
                    if (view == null) {
                        holder.sendAdMsg(MsgEnum.MSG_ID_RENDER_FAIL);
                    } else {
                        holder.setAdView(view);
                    }
                    break;
                case MSG_ID_AD_DATA_INVALID:
                    // A null message object is recorded as an empty detail string. A non-String
                    // object throws ClassCastException into the catch block.
                    holder.addError(PAError.ERR_OTHEHR, (String) (msg.obj == null ? "" : msg.obj));
                    dispatchMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
                    break;
                case MSG_ID_AD_DATA_FAIL:
                    dispatchMsg(MsgEnum.MSG_ID_ALL_ADSOURCE_FAIL);
                    break;
                case MSG_ID_RENDER_SUCCESSFUL:
                    PANative ctNative = holder.getCTNative();
                    // The ad view fills the native container in both directions.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The view is attached before the client hears onSuccess, so the returned
                    // native already holds it.
                    ctNative.addView(holder.getAdView(), layoutParams);
                    holder.getClientEventListener().onSuccess(holder.getCTNative());
                    break;
                case MSG_ID_RENDER_FAIL:
                    holder.addError(PAError.ERR_RENDER_FAIL);
                    dispatchMsg(MsgEnum.MSG_ID_AD_DATA_FAIL);
                    break;
                case MSG_ID_LANDING_PAGE_SHOW:
                    holder.getClientEventListener().onLandPageShown(holder.getCTNative());
                    break;
                case MSG_ID_LANDING_PAGE_CLOSED:
                    // Closing the landing page needs no action in this flow.
                    break;
                case MSG_ID_LANDING_DEEP_FAIL:
                    TrackManager.track(holder.getAdsVO(), TrackType.DEEPLINK_FAIL_TRACK);
                    holder.addError(PAError.ERR_LANDING_URL);
                    break;
                case MSG_ID_LANDING_DEEP_SUCCESSFUL:
                    TrackManager.track(holder.getAdsVO(), TrackType.DEEPLINK_SUCC_TRACK);
                    break;
                case MSG_ID_DEEP_PARSE_STARTED:
                    // The click-time parse waits for the pre-parse: while isPreParseFinished is
                    // false, this message is posted again every 200 ms, with no limit on the
                    // number of retries.
                    if (holder.isPreParseFinished()) {
                        DeepLinkManager.parseDeepLink(holder, false);
                    } else {
                        dispatchMsgDelayed(MsgEnum.MSG_ID_DEEP_PARSE_STARTED, 200);
                    }
                    break;
                case MSG_ID_DEEP_PARSE_FAILED:
                    holder.addError(PAError.ERR_LANDING_URL);
                    break;
                case MSG_ID_DEEP_PARSE_SUCCESSFUL:
                    LandingPageManager.getInstance().onDeepLinkParsed(holder);
                    DeepLinkManager.openLanding(holder);
                    break;
                case MSG_ID_DEEP_PRE_PARSE_STARTED:
                    // Cleared before parsing starts, so a click-time parse posted in this window
                    // waits for the result; both pre-parse outcomes below set it back to true.
                    holder.setPreParseFinished(false);
                    DeepLinkManager.parseDeepLink(holder, true);
                    break;
                case MSG_ID_DEEP_PRE_PARSE_FAILED:
                    holder.setPreParseFinished(true);
                    holder.addError(PAError.ERR_LANDING_URL);
                    break;
                case MSG_ID_DEEP_PRE_PARSE_SUCCESSFUL:
                    holder.setPreParseFinished(true);
                    LandingPageManager.getInstance().onDeepLinkParsed(holder);
                    break;
                case MSG_ID_AD_CLICKED:
                    // The real-click flag is set before the landing page opens, the click is
                    // tracked and the client is told.
                    holder.setRealClick(true);
                    DeepLinkManager.openLanding(holder);
                    TrackManager.trackClickEvent(holder, holder.getAdsVO(), TrackType.BAK_CLK_TRACK);
                    holder.getClientEventListener().onAdClicked(holder.getCTNative());
                    break;
                // MRAID clicks set the same flag and notify the client, but open no landing page
                // and send no click track here.
                case MSG_ID_AD_CLICKED_MRAID:
                    holder.setRealClick(true);
                    holder.getClientEventListener().onAdClicked(holder.getCTNative());
                    break;
                case MSG_ID_SHOW_SUCCESSFUL:
                    // The opened flag is set before the client hears onShowSucceed.
                    holder.setAdOpened(true);
                    holder.getClientEventListener().onShowSucceed(holder.getCTNative());
                    break;
                case MSG_ID_AD_CLICK_CLOSED:
                    holder.getClientEventListener().onAdClosed(holder.getCTNative());
                    break;
                case MSG_ID_ALL_ADSOURCE_FAIL:
                    // End of the failure chain; the client receives the holder's base VO with the
                    // errors added along the way.
                    holder.getClientEventListener().onError(holder.getBaseVO());
                    break;
                case MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED:
                    // removeMessages drops any copies of this message still queued, so queued
                    // duplicates do not repeat the two success callbacks.
                    if (holder.isNative()) {
                        holder.getClientEventListener().onReceiveAdVoSucceed(holder.getAdsVO());
                        holder.getClientEventListener().onSuccess(holder.getCTNative());
                        removeMessages(MsgEnum.MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED.ordinal());
                    }
                    break;
            }
        } catch (Throwable throwable) {
            SLog.e("RequestHandler::handleMessage::" + Log.getStackTraceString(throwable));
            // A failure while handling MSG_ID_ALL_ADSOURCE_FAIL is only logged, so a throwing
            // onError cannot post the same message again in an endless loop.
            if (msg.what != MsgEnum.MSG_ID_ALL_ADSOURCE_FAIL.ordinal()) {
                holder.addError(PAError.ERR_OTHEHR, throwable.toString());
                dispatchMsg(MsgEnum.MSG_ID_ALL_ADSOURCE_FAIL);
            }
        }
    }

    /**
     * Codes are ordinals, matching the values() lookup in handleMessage; returns false when the
     * looper is quitting.
     */
    public final boolean dispatchMsg(MsgEnum msgEnum) {
        return super.sendEmptyMessage(msgEnum.ordinal());
    }

    public final boolean dispatchMsgWithObj(MsgEnum msgEnum, Object obj) {
        // obtainMessage takes a pooled Message whose target is this handler.
        Message dispatchMsg = obtainMessage(msgEnum.ordinal());
        dispatchMsg.obj = obj;
        return super.sendMessage(dispatchMsg);
    }

    public final boolean dispatchMsgDelayed(MsgEnum msgEnum, long delay) {
        // The delay is in milliseconds from now; the deep link retry above uses 200.
        return super.sendMessageDelayed(obtainMessage(msgEnum.ordinal()), delay);
    }

}
