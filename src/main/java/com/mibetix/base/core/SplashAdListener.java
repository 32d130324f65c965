/*
 * Wraps a client AdEventListener for a splash ad request. Each callback is forwarded when a
 * listener was given. A loaded ad is shown at once unless the shared flag has been set. The
 * one-element flags array is shared by reference with SplashFlagTask, whose run sets flags[0] to
 * true, so it works as a mutable flag that both objects see.
 */
package com.mibetix.base.core;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.callback.EmptyAdEventListener;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.vo.AdsVO;

final class SplashAdListener extends EmptyAdEventListener {

    final AdEventListener listener;
    final boolean[] flags;
    final String slotId;

    SplashAdListener(AdEventListener adEventListener, boolean[] flags, String slotId) {
        this.listener = adEventListener;
        this.flags = flags;
        this.slotId = slotId;
    }

    @Override
    public final void onReceiveAdSucceed(PANative paNative) {
        SLog.d("Splash Ad Loaded.");
        if (this.listener != null) {
            this.listener.onReceiveAdSucceed(paNative);
        }
        // The flag is read when the ad arrives; once SplashFlagTask has run, the ad is no longer
        // shown from here. The show call gets the original listener, which may be null.
        if (!this.flags[0]) {
            MibeTixSDK.showSplashAd(this.slotId, this.listener);
        }
    }

    @Override
    public final void onReceiveAdVoSucceed(AdsVO adsVO) {
        if (this.listener != null) {
            this.listener.onReceiveAdVoSucceed(adsVO);
        }
    }

    @Override
    public final void onReceiveAdFailed(PANative paNative) {
        if (this.listener != null) {
            this.listener.onReceiveAdFailed(paNative);
        }
        // Only logs when both the native and its error message are non-null.
        if (paNative != null && paNative.getErrorsMsg() != null) {
            SLog.d("onReceiveAdFailed errorMsg=" + paNative.getErrorsMsg());
        }
    }

}
