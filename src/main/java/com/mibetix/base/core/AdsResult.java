package com.mibetix.base.core;

import java.util.List;

/**
 * The ads of one directDeliver request.
 */
public final class AdsResult {
    /**
     * Typed as AdvanceNative, so every ad here arrives as data rather than as a rendered view.
     */
    public List<AdvanceNative> ads;
}
