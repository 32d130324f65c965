package com.mibetix.base.manager;

import com.mibetix.base.config.SdkConfig;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;

/**
 * Hands a request on to loading its ads.
 */
public final class RequestDispatcher {

    public static void dispatchRequest(RequestHolder holder) {
        // Nothing is loaded here; the request moves on only through this message.
        holder.sendAdMsg(MsgEnum.MSG_ID_LOAD_APPLIST_FINISHED);
    }

    /**
     * The device flags sent as ctbf: 1 for an emulator, 2 for a restricted user.
     */
    public static String getCtbfValue() {
        // The bits combine: an emulator under a restricted user gives "3", and neither gives "0".
        int flags = (SdkConfig.isEmulator ? 1 : 0) | (SdkConfig.restricted ? 2 : 0);
        return String.valueOf(flags);
    }
}
