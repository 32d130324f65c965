package com.mibetix.base.utils;

import android.os.Message;

import java.util.Map;

/**
 * Hands HttpRequestTask's result to its callback: what 0 is success with "data", any other a
 * failure with "error".
 */
final class ResultRunnable implements Runnable {

    private final Message msg;

    ResultRunnable(Message msg) {
        this.msg = msg;
    }

    @Override
    public void run() {
        // msg.obj must be a Map holding "callback" plus "data" or "error". Without a callback the
        // result is dropped.
        Map<?, ?> result = (Map<?, ?>) msg.obj;
        HttpRequester.Listener callback = (HttpRequester.Listener) result.get("callback");
        if (callback == null) {
            return;
        }
        if (msg.what == 0) {
            callback.onGetDataSucceed((byte[]) result.get("data"));
        } else {
            callback.onGetDataFailed((String) result.get("error"));
        }
    }
}
