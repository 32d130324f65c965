/*
 * Pairs each way an ad request can fail with a code and a message. RequestHolder.addError joins
 * them as "code message" plus an optional detail, so ERR_NETWORK with the detail "timeout" becomes
 * "1005 network error: timeout".
 */
package com.mibetix.base.core;

/**
 * Errors a request can end with; the PANative given to onReceiveAdFailed lists them.
 */
public enum PAError {
    ERR_SLOT_TP_NULL(1001, "slot is not in the template config"),
    ERR_SLOT_CLOSED(1002, "slot is closed"),
    ERR_GET_AD_CONFIG(1003, "failed to get the template config"),
    ERR_GET_GAID(1004, "failed to get the advertising id"),
    ERR_NETWORK(1005, "network error"),
    ERR_INVALID_DATA(1006, "no valid ad returned"),
    ERR_RENDER_FAIL(1007, "failed to render the ad"),
    ERR_LANDING_URL(1008, "failed to parse the landing url"),
    ERR_OTHEHR(1099, "other error");

    private final int code;
    private final String msg;

    PAError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
