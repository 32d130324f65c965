/*
 * Receives the creative-id string found by VideoReflection for a reward video request, stores it
 * in the static MibeTixSDKInternal.cidsStr field and then sends the app list request for the
 * handler's holder.
 */
package com.mibetix.base.core;

import com.mibetix.base.request.AppListLoader;
import com.mibetix.base.utils.VideoReflection;

final class CidsHandler implements VideoReflection.CidsListener {

    final RequestHandler handler;

    CidsHandler(RequestHandler requestHandler) {
        this.handler = requestHandler;
    }

    @Override
    public final void existCidsStr(String cidsStr) {
        MibeTixSDKInternal.cidsStr = cidsStr;
        AppListLoader.sendRequest(this.handler.holder);
    }

}
