/*
 * Exposes methods to JavaScript in an ad page. open and close forward click events to the
 * RequestHolder as ad messages, getPlatformType returns a fixed value, and openChoicesLink opens a
 * URL in an external activity.
 */
package com.mibetix.base.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.SLog;

/**
 * JavaScript interface that forwards ad page events to the request holder.
 */
public final class JsBridge {
    RequestHolder requestHolder;

    public JsBridge(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    @JavascriptInterface
    public int getPlatformType() {
        return 0;
    }

    /**
     * Called when click and open ad
     */
    @JavascriptInterface
    public void open() {
        requestHolder.sendAdMsg(MsgEnum.MSG_ID_AD_CLICKED);
    }

    /**
     * Called when you click a close button
     */
    @JavascriptInterface
    public void close() {
        requestHolder.sendAdMsg(MsgEnum.MSG_ID_AD_CLICK_CLOSED);
    }

    @JavascriptInterface
    public void openChoicesLink(String url) {
        try {
            SLog.i("openChoicesLink: url >> " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity starts only when some activity resolves the intent, so an unhandled URL
            // does nothing; any exception on the way is logged and dropped.
            if (intent.resolveActivity(ContextHolder.getGlobalAppContext().getPackageManager()) != null) {
                ContextHolder.getGlobalAppContext().startActivity(intent);
            }
        } catch (Exception ex) {
            SLog.i("openChoicesLink failed::" + ex.getMessage());
        }
    }
}
