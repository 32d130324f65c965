package com.mibetix.base.callback;

import com.mibetix.base.core.PAError;

/**
 * Hears the video module's load result.
 */
public interface VideoAdLoadListener {

    /**
     * RequestHolder uses the app's listener as this only when it implements the interface.
     */
    void onError(PAError error);
}
