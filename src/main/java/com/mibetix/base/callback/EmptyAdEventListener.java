/*
 * Implements each AdEventListener callback as an empty method, so a subclass overrides only the
 * events it needs. RequestHolder falls back to a shared instance when an app gives no listener.
 */
package com.mibetix.base.callback;

import com.mibetix.base.core.PANative;
import com.mibetix.base.vo.AdsVO;

/**
 * Hears everything and does nothing; extend it to handle only some events.
 */
public class EmptyAdEventListener extends AdEventListener {

    @Override
    public void onReceiveAdSucceed(PANative result) {
    }

    @Override
    public void onReceiveAdVoSucceed(AdsVO result) {
    }

    @Override
    public void onReceiveAdFailed(PANative result) {
    }

    @Override
    public void onShowSucceed(PANative result) {
    }

    @Override
    public void onLandPageShown(PANative result) {
    }

    @Override
    public void onAdClicked(PANative result) {
    }

    @Override
    public void onAdClosed(PANative result) {
    }
}
