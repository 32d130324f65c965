package com.mibetix.base.core;

import android.util.Base64;

import com.mibetix.base.utils.PreferenceUtils;
import com.mibetix.base.vo.AdsVO;

import java.util.UUID;

/**
 * SDK state and helpers its own parts share.
 */
public final class MibeTixSDKInternal {

    /**
     * The reward video module's creative ids, sent with the next reward video request.
     */
    public static String cidsStr;

    /**
     * A holder with its own RequestHandler for one of the ads a request delivered together; it
     * shares that request's parameters and listener.
     */
    public static RequestHolder getAdByAdsVO(AdsVO adsVO, RequestHolder requestHolder) {
        // The new holder makes its own ad from the original ad's context and shares the same
        // request object and listener, so changes to either request show in both.
        RequestHolder holder = new RequestHolder(requestHolder.getCTNative().getContext(),
                requestHolder.getCtRequest(), requestHolder.getAdType(),
                requestHolder.getOriginalClientEventListener());
        new RequestHandler(holder);
        // Set after the handler exists; for a native request this copies the VO's material into
        // the new ad.
        holder.setAdsVO(adsVO);
        return holder;
    }

    /**
     * This install's user id, made once and kept, encoded for the request URL.
     */
    public static String getCodedUserID() {
        // The first call makes and stores a random UUID; later calls reuse it while the preference
        // is kept.
        String userId = PreferenceUtils.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            PreferenceUtils.putString("user_id", userId);
        }
        // A 36-character UUID is 36 bytes and encodes to 48 characters with no padding; NO_WRAP
        // adds no newline and URL_SAFE uses - and _ so the id fits a URL.
        return Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
