package com.mibetix.base.core;

import android.content.Context;

import com.mibetix.base.cache.AdCache;
import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.config.Const;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.view.SplashAdActivity;
import com.mibetix.base.vo.AdsSplashVO;

/**
 * The SDK's starts: an app loads ads here and hears of them through its AdEventListener.
 */
public final class MibeTixSDK {

    public static final String TAG = "MibeTixSDK";

    /**
     * Loads one request of the given type; a request whose listener caches its ad needs one of
     * AdCache's request slots.
     */
    public static void loadAd(Context context, AdRequestParams request, AdType adType, AdEventListener listener) {
        // Stored first, so failure() below can build a PANative from it.
        ContextHolder.setGlobalAppContext(context);
        // Only caching listeners take a slot; the && skips the acquire for the others.
        if (listener instanceof AdCache.CacheAdListener && !AdCache.acquireRequestSlot()) {
            // No holder is made, so the listener hears the failure directly and nothing else
            // follows.
            listener.onReceiveAdFailed(failure("Too many ads are being cached"));
            return;
        }
        RequestHolder holder = new RequestHolder(context, request, adType, listener);
        new RequestHandler(holder).dispatchMsg(MsgEnum.MSG_ID_START);
    }

    /**
     * Loads a splash ad and caches its files; the listener hears onReceiveAdVoSucceed once both
     * files are on disk.
     */
    public static void preloadSplashAd(Context context, String slotId, AdEventListener listener) {
        AdRequestParams request = new AdRequestParams();
        request.slotId = slotId;
        // isNative makes the splash holder build an AdvanceNative.
        request.isNative = true;
        loadAd(context, request, AdType.SPLASH, new AdCache.CacheAdListener(slotId, AdType.SPLASH, listener));
    }

    /**
     * Shows the cached splash ad whose files are on disk, and takes it out of the queue.
     */
    public static void showSplashAd(String slotId, AdEventListener listener) {
        AdsSplashVO adsVO = AdCache.getSplashAd();
        // An ad whose files are not all on disk stays in the queue.
        if (adsVO == null || !adsVO.isMaterialExists) {
            SLog.w(TAG, "showSplashAd: no splash ad with its files is ready");
            if (listener != null) {
                // The listener may be null; then the failure is only logged.
                listener.onReceiveAdFailed(failure("No splash ad is ready"));
            }
            return;
        }
        // Taken out before launching, so the same ad is never shown twice.
        AdCache.removeSplashAd(adsVO);
        SplashAdActivity.launch(adsVO, slotId, listener);
    }

    /**
     * Preloads a splash ad and shows it if it is ready within timeoutMillis.
     */
    public static void loadSplashAd(Context context, String slotId, AdEventListener listener, long timeoutMillis) {
        // A one-element array, so the listener and the timeout task share one mutable flag.
        boolean[] flags = {false};
        preloadSplashAd(context, slotId, new SplashAdListener(listener, flags, slotId));
        // The timeout runs from the start of the preload, not from its success.
        Const.HANDLER.postDelayed(new SplashFlagTask(flags), timeoutMillis);
    }

    private static PANative failure(final String message) {
        // A bare PANative with no holder, so attaching it never counts as a show.
        return new PANative(ContextHolder.getGlobalAppContext()) {
            @Override
            public String getErrorsMsg() {
                return message;
            }
        };
    }
}
