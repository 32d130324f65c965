package com.mibetix.base.utils;

import com.mibetix.base.AdViewInfo;
import com.mibetix.base.SchedulerHolder;

/**
 * Runs GET requests off the main thread; the listener hears the result on the main thread.
 */
public final class HttpRequester {

    public interface Listener {
        void onGetDataSucceed(byte[] data);

        void onGetDataFailed(String error);
    }

    public static void executeAsync(String url, Listener listener) {
        // Every request runs on SchedulerHolder's executor and sends AdViewInfo.USER_AGENT.
        SchedulerHolder.getExecutor().execute(new HttpRequestTask(url, listener, AdViewInfo.USER_AGENT));
    }
}
