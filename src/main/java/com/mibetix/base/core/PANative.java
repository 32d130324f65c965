package com.mibetix.base.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.mibetix.base.enums.MsgEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad an app receives: a view holding the rendered ad, and the errors of its request.
 */
public class PANative extends FrameLayout {

    /**
     * The request this ad belongs to; null for an ad made outside a request.
     */
    RequestHolder holder;
    /**
     * Package-private; RequestHolder.addError fills it.
     */
    final List<String> errors = new ArrayList<>();
    private boolean loaded;
    private boolean shown;

    public PANative(Context context) {
        super(context);
    }

    /**
     * The errors added to the request, or null when there are none.
     */
    public String getErrorsMsg() {
        // For example, "1005 network error; 1006 no valid ad returned".
        return errors.isEmpty() ? null : TextUtils.join("; ", errors);
    }

    public void setLoaded() {
        loaded = true;
    }

    /**
     * A loaded ad counts as shown the first time it is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An ad with no holder or not yet loaded never counts; the flag keeps a re-attach from
        // counting again.
        if (holder != null && loaded && !shown) {
            shown = true;
            holder.sendAdMsg(MsgEnum.MSG_ID_SHOW_SUCCESSFUL);
        }
    }
}
