package com.mibetix.base.enums;

/**
 * Tracker kinds; a clk_tks entry belongs to the deep-link kind whose ordinal is its type.
 */
public enum TrackType {
    /**
     * The order is part of the wire format: TrackManager matches a clk_tks entry's type against
     * the ordinal, so DEEPLINK_SUCC_TRACK must stay 2 and DEEPLINK_FAIL_TRACK 3.
     */
    BAK_IMP_TRACK,
    BAK_CLK_TRACK,
    DEEPLINK_SUCC_TRACK,
    DEEPLINK_FAIL_TRACK
}
