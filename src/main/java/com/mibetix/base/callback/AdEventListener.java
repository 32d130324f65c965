package com.mibetix.base.callback;

import com.mibetix.base.core.PANative;
import com.mibetix.base.vo.AdsVO;

/**
 * What an app hears of one ad request. getErrorsMsg() of the PANative given to
 * onReceiveAdFailed tells what went wrong.
 */
public abstract class AdEventListener {

    public AdEventListener() {
    }

    public abstract void onReceiveAdSucceed(PANative result);

    public abstract void onReceiveAdVoSucceed(AdsVO result);

    public abstract void onReceiveAdFailed(PANative result);

    public abstract void onShowSucceed(PANative result);

    public abstract void onLandPageShown(PANative result);

    public abstract void onAdClicked(PANative result);

    public abstract void onAdClosed(PANative result);

    /**
     * onSuccess and onError forward to the abstract callbacks, so callers of either reach what a
     * subclass overrides.
     */
    public void onSuccess(PANative result) {
        onReceiveAdSucceed(result);
    }

    /**
     * RequestHolder's fallback video listener reports failures through this.
     */
    public void onError(PANative result) {
        onReceiveAdFailed(result);
    }
}
