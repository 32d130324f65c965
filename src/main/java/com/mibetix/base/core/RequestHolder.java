/*
 * Carries the state of one ad request between its RequestHandler's steps. This covers the request
 * parameters, the ad type, the app's listener, and the PANative (an AdvanceNative for native
 * requests) that collects errors and is handed to the listener. Later steps store the template
 * config, source type, VO and view here. sendAdMsg forwards to the handler, so a handler must be
 * set before any message is sent. Impression trackers fire either when the data arrives, for
 * pre-click ads, or the first time the ad is opened.
 */
package com.mibetix.base.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.callback.EmptyAdEventListener;
import com.mibetix.base.callback.VideoAdLoadListener;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.enums.TrackType;
import com.mibetix.base.enums.VideoLoadType;
import com.mibetix.base.manager.TrackManager;
import com.mibetix.base.vo.AdsNativeVO;
import com.mibetix.base.vo.AdsSplashVO;
import com.mibetix.base.vo.AdsVO;
import com.mibetix.base.vo.RichMediaAdsVO;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state of one ad request, shared by its RequestHandler's steps.
 */
public final class RequestHolder {

    /**
     * Incremented atomically, so ids start at 1 and stay distinct even when holders are built on
     * several threads.
     */
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger();
    /**
     * One shared do-nothing listener, used when the app gives none so callers never need a null
     * check.
     */
    private static final AdEventListener EMPTY_LISTENER = new EmptyAdEventListener();

    private final int requestId = NEXT_REQUEST_ID.incrementAndGet();
    private final AdType adType;
    private final AdRequestParams ctRequest;
    private final AdEventListener clientEventListener;
    private final PANative ctNative;
    private RequestHandler requestHandler;
    private TemplateConfig adTemplateConfig;
    private TemplateConfig.AdSourceType adSourceType;
    private AdsVO adsVO;
    private View adView;
    private VideoLoadType videoLoadType;
    /**
     * No pre-parse runs until one starts.
     */
    private volatile boolean preParseFinished = true;
    private boolean realClick;
    /**
     * Remembers an earlier open so the impression trackers fire on the first open only.
     */
    private boolean adOpened;

    public RequestHolder(Context context, AdRequestParams request, AdType adType, AdEventListener listener) {
        this.ctRequest = request;
        this.adType = adType;
        this.clientEventListener = listener;
        // Native requests get an AdvanceNative, which setAdsVO fills with the VO's title,
        // description, images and files.
        this.ctNative = request.isNative ? new AdvanceNative(context) : new PANative(context);
        // The back-reference lets the ad send its show message when it is first attached to a
        // window.
        this.ctNative.holder = this;
    }

    /**
     * The holder of a native ad made from a VO outside any request.
     */
    RequestHolder(AdvanceNative nativeAd, AdsNativeVO nativeVO, AdEventListener listener) {
        // A fresh request whose slotId is null, so getSlotId returns null for holders built this
        // way.
        this.ctRequest = new AdRequestParams();
        this.ctRequest.isNative = true;
        // A splash VO makes this a splash holder, and any other native VO makes it a native one.
        this.adType = nativeVO instanceof AdsSplashVO ? AdType.SPLASH : AdType.NATIVE;
        this.clientEventListener = listener;
        this.ctNative = nativeAd;
        this.ctNative.holder = this;
        // Because ctNative is an AdvanceNative, this also copies the VO's fields into the ad.
        setAdsVO(nativeVO);
    }

    public RequestHandler getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public int getRequestId() {
        return requestId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getSlotId() {
        return ctRequest.slotId;
    }

    public AdRequestParams getCtRequest() {
        return ctRequest;
    }

    public boolean isNative() {
        return ctRequest.isNative;
    }

    public TemplateConfig getAdTemplateConfig() {
        return adTemplateConfig;
    }

    public void setAdTemplateConfig(TemplateConfig adTemplateConfig) {
        this.adTemplateConfig = adTemplateConfig;
    }

    public TemplateConfig.AdSourceType getAdSourceType() {
        return adSourceType;
    }

    public void setAdSourceType(TemplateConfig.AdSourceType adSourceType) {
        this.adSourceType = adSourceType;
    }

    public void addError(PAError error) {
        addError(error, null);
    }

    public void addError(PAError error, String detail) {
        // For example, ERR_SLOT_CLOSED becomes "1002 slot is closed", and a non-empty detail is
        // added after a colon.
        String text = error.getCode() + " " + error.getMsg();
        ctNative.errors.add(TextUtils.isEmpty(detail) ? text : text + ": " + detail);
    }

    /**
     * The app's listener, or one that does nothing; an ad's second listener comes first.
     */
    public AdEventListener getClientEventListener() {
        // A second listener set on the ad takes over from the request's listener.
        if (ctNative instanceof AdvanceNative && ((AdvanceNative) ctNative).secondListener != null) {
            return ((AdvanceNative) ctNative).secondListener;
        }
        // Never returns null, unlike getOriginalClientEventListener.
        return clientEventListener != null ? clientEventListener : EMPTY_LISTENER;
    }

    /**
     * Can be null. MibeTixSDKInternal.getAdByAdsVO passes this raw value on, so the new holder
     * gets the app's listener rather than a second listener or the empty one.
     */
    public AdEventListener getOriginalClientEventListener() {
        return clientEventListener;
    }

    /**
     * The ad the listener receives; its getErrorsMsg() tells this request's errors.
     */
    public PANative getBaseVO() {
        // The same object as getCTNative, so its getErrorsMsg() reflects every addError call on
        // this holder.
        return ctNative;
    }

    public PANative getCTNative() {
        return ctNative;
    }

    public AdsVO getAdsVO() {
        return adsVO;
    }

    public void setAdsVO(AdsVO adsVO) {
        this.adsVO = adsVO;
        // Only an AdvanceNative copies fields, and it ignores a VO that is not an AdsNativeVO.
        if (ctNative instanceof AdvanceNative) {
            ((AdvanceNative) ctNative).copyValueFromAdsVO(adsVO);
        }
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void sendAdMsg(MsgEnum msgEnum) {
        // Needs a handler set first; with none set, this throws NullPointerException.
        requestHandler.dispatchMsg(msgEnum);
    }

    public void sendAdMsg(MsgEnum msgEnum, Object obj) {
        requestHandler.dispatchMsgWithObj(msgEnum, obj);
    }

    /**
     * A pre-click ad is counted as seen as soon as its data arrives.
     */
    public void sendPreImpTrackLog() {
        // Fires without checking or setting adOpened. setAdOpened skips pre-click ads, so the
        // trackers do not fire twice.
        TrackManager.track(adsVO, TrackType.BAK_IMP_TRACK);
    }

    /**
     * The first time the ad is shown fires its impression trackers, unless its data already did.
     */
    public void setAdOpened(boolean adOpened) {
        // With preClick false, the first setAdOpened(true) fires the trackers and a second does
        // not. A call with false in between lets the next true fire them again, and with no VO set
        // nothing fires.
        if (adOpened && !this.adOpened && adsVO != null && !adsVO.preClick) {
            TrackManager.track(adsVO, TrackType.BAK_IMP_TRACK);
        }
        this.adOpened = adOpened;
    }

    public void setRealClick(boolean realClick) {
        this.realClick = realClick;
    }

    public boolean isPreParseFinished() {
        return preParseFinished;
    }

    /**
     * The field is volatile, so a value set on one thread is seen by isPreParseFinished on
     * another.
     */
    public void setPreParseFinished(boolean preParseFinished) {
        this.preParseFinished = preParseFinished;
    }

    /**
     * The HTML a web view shows for this ad.
     */
    public String getH5String() {
        // Null for any VO that is not a RichMediaAdsVO, including a null VO.
        return adsVO instanceof RichMediaAdsVO ? ((RichMediaAdsVO) adsVO).pageadInfo.htmlTag : null;
    }

    public VideoLoadType getVideoLoadType() {
        return videoLoadType;
    }

    /**
     * Set by the video module for the loads it starts.
     */
    public void setVideoLoadType(VideoLoadType videoLoadType) {
        this.videoLoadType = videoLoadType;
    }

    /**
     * The app's listener when it hears video loads; else errors end the request as failed.
     */
    public VideoAdLoadListener getVideoAdLoadListener() {
        // An app listener that also implements VideoAdLoadListener receives video errors directly.
        if (clientEventListener instanceof VideoAdLoadListener) {
            return (VideoAdLoadListener) clientEventListener;
        }
        // A new adapter on each call. It records the error on the request, then calls onError,
        // which by default passes the ad to onReceiveAdFailed.
        return new VideoAdLoadListener() {
            @Override
            public void onError(PAError error) {
                addError(error);
                getClientEventListener().onError(getBaseVO());
            }
        };
    }
}
