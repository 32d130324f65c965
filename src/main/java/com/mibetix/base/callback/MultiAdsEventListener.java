package com.mibetix.base.callback;

import com.mibetix.base.core.AdsResult;

/**
 * Listener of a directDeliver request: all valid ads arrive at once.
 */
public abstract class MultiAdsEventListener extends AdEventListener {

    /**
     * An overload beside onSuccess(PANative), not an override; the argument's static type picks
     * which runs.
     */
    public abstract void onSuccess(AdsResult result);
}
