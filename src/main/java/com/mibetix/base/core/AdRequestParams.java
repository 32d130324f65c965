package com.mibetix.base.core;

import android.util.Size;

import com.mibetix.base.enums.ImageType;
import com.mibetix.base.vo.AdsVO;

import java.util.List;

/**
 * What an app asks for in one request.
 */
public final class AdRequestParams {

    /**
     * Sent as its ordinal.
     */
    public enum AdCategory {
        /**
         * Reordering these changes the values sent.
         */
        ALL, APP, GAME
    }

    public String slotId;
    /**
     * One ad unless the app asks for more.
     */
    public int adNum = 1;
    /**
     * Native ads are delivered as data (AdvanceNative); the others as a rendered view.
     */
    public boolean isNative;
    /**
     * Hands every valid ad to a MultiAdsEventListener at once.
     */
    public boolean directDeliver;
    public boolean skipRender;
    /**
     * UNKNOWN unless the app sets a type.
     */
    public AdsVO.CREATIVE_TYPE creativeType = AdsVO.CREATIVE_TYPE.UNKNOWN;
    /**
     * The page banner's size.
     */
    public Size adSize = new Size(320, 50);
    public AdCategory adCategory = AdCategory.ALL;
    public ImageType imageType;
    public List<String> keywords;
}
