/*
 * Holds a page ad's web view, shown either as a banner or inside a full-screen interstitial layout
 * with a close button. setHolder must come before renderRichMedia and before any lifecycle call,
 * because those steps send messages through the holder. The Activity forwards its resume, pause
 * and destroy events. The first resume reports the show once, and the destroy of the Activity
 * given to setContext releases the listener and the web view.
 */
package com.mibetix.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetix.base.config.Const;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.BitmapUtils;
import com.mibetix.base.utils.Utils;
import com.mibetix.base.view.AdWebView;
import com.mibetix.base.vo.RichMediaAdsVO;

/**
 * A page ad: the server's HTML in an AdWebView, as a banner or as a full-screen interstitial.
 */
public class MibeTixView extends FrameLayout {

    /**
     * Fixed at construction. For a banner, getInterstitialLayout returns null.
     */
    private final boolean interstitial;
    private RequestHolder holder;
    private String zone;
    private AdWebView webView;
    private RelativeLayout interstitialLayout;
    private Context activityContext;
    private AdEvents.Listener listener;
    /**
     * Makes sure the show message goes out on the first resume and never again.
     */
    private boolean shown;

    public MibeTixView(Context context) {
        this(context, false);
    }

    public MibeTixView(Context context, boolean interstitial) {
        super(context);
        this.interstitial = interstitial;
    }

    public void setHolder(RequestHolder holder) {
        this.holder = holder;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Shows the page ad's HTML; its web view client reports the render result to the request.
     */
    public void renderRichMedia(RichMediaAdsVO adsVO) {
        // The web view is built from the request's holder, so setHolder must already have run.
        webView = new AdWebView(holder);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The interstitial's full-screen layout: this view with a close control; null for a banner.
     */
    public View getInterstitialLayout() {
        if (!interstitial) {
            return null;
        }
        // Built on the first call and reused after that, so repeated calls return the same layout.
        if (interstitialLayout == null) {
            // A view can have only one parent, and adding it to the new layout while it is still
            // attached elsewhere would throw IllegalStateException.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            interstitialLayout = new RelativeLayout(getContext());
            interstitialLayout.setBackgroundColor(Color.BLACK);
            interstitialLayout.addView(this, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            ImageView close = new ImageView(getContext());
            close.setImageDrawable(BitmapUtils.decodeBase64(Const.CLOSE));
            close.setContentDescription("close");
            // A 30dp square close control in the top-right corner, 12dp from the top and right
            // edges.
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(Utils.dpToPx(30), Utils.dpToPx(30));
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.setMargins(0, Utils.dpToPx(12), Utils.dpToPx(12), 0);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request hears of the close before the app's listener does.
                    holder.sendAdMsg(MsgEnum.MSG_ID_AD_CLICK_CLOSED);
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
            interstitialLayout.addView(close, closeParams);
        }
        return interstitialLayout;
    }

    /**
     * The Activity showing the interstitial.
     */
    public void setContext(Context context) {
        this.activityContext = context;
    }

    public void setListener(AdEvents.Listener listener) {
        this.listener = listener;
    }

    /**
     * The first resume shows the ad, and from then on the back key may close it.
     */
    public void onActivityResumed(Activity activity) {
        // webView is null before renderRichMedia and after onActivityDestroy.
        if (webView != null) {
            webView.onResume();
        }
        if (!shown) {
            shown = true;
            holder.sendAdMsg(MsgEnum.MSG_ID_SHOW_SUCCESSFUL);
            if (listener != null) {
                listener.onBackEnabled();
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onActivityDestroy(Activity activity) {
        // Destroy events from other Activities are ignored. The check is by identity against the
        // value given to setContext.
        if (activity != activityContext) {
            return;
        }
        // Drops the references so this view keeps neither the Activity nor its listener.
        activityContext = null;
        listener = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
