package com.mibetix.base.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mibetix.base.AdViewInfo;
import com.mibetix.base.config.Const;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.LandingPageManager;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.utils.Utils;
import com.mibetix.base.vo.AdsVO;
import com.mibetix.base.vo.RichMediaAdsVO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens ads' landings and resolves their click URLs to where they lead.
 */
public final class DeepLinkManager {

    /**
     * Opens the landing the click URL was resolved to; else the ad's deep link when an app handles
     * it; else, for a pre-click ad, waits for its click URL to be resolved; else the final or the
     * click URL.
     */
    public static void openLanding(RequestHolder holder) {
        AdsVO adsVO = holder.getAdsVO();
        String landingUrl = LandingPageManager.getInstance().getLandingUrl(holder);
        // A landing found by an earlier parse wins over everything else. It is opened without
        // checking for a handler, and if it fails to open nothing else is tried.
        if (landingUrl != null) {
            if (startView(landingUrl, false)) {
                holder.sendAdMsg(MsgEnum.MSG_ID_LANDING_PAGE_SHOW);
            }
            return;
        }
        if (Utils.isNotEmpty(adsVO.url_schema)) {
            // A deep link opens only when an installed app resolves it. On failure the fail
            // message is sent and the flow falls through to the later steps.
            if (startView(adsVO.url_schema, true)) {
                holder.sendAdMsg(MsgEnum.MSG_ID_LANDING_DEEP_SUCCESSFUL);
                return;
            }
            holder.sendAdMsg(MsgEnum.MSG_ID_LANDING_DEEP_FAIL);
        }
        // A pre-click ad stops here: neither final_url nor clickUrl is opened, and the landing is
        // left to the parse that this message starts.
        if (adsVO.preClick) {
            holder.sendAdMsg(MsgEnum.MSG_ID_DEEP_PARSE_STARTED);
            return;
        }
        String finalUrl = adsVO.final_url;
        String clickUrl = adsVO.clickUrl;
        // Page ads keep their URLs in commonInfo. Those values replace the top-level ones even
        // when they are empty.
        if (adsVO instanceof RichMediaAdsVO && ((RichMediaAdsVO) adsVO).commonInfo != null) {
            finalUrl = ((RichMediaAdsVO) adsVO).commonInfo.final_url;
            clickUrl = ((RichMediaAdsVO) adsVO).commonInfo.clickUrl;
        }
        // final_url is used when it is non-empty. When both URLs are empty, startView returns
        // false and no message is sent.
        if (startView(Utils.isNotEmpty(finalUrl) ? finalUrl : clickUrl, false)) {
            holder.sendAdMsg(MsgEnum.MSG_ID_LANDING_PAGE_SHOW);
        }
    }

    /**
     * Follows the click URL's redirects off the main thread and reports the result; a click-time
     * parse whose landing is already known reports it at once.
     */
    public static void parseDeepLink(final RequestHolder holder, final boolean pre) {
        // Only a click-time parse may answer from a landing it already knows; a pre-parse always
        // follows the redirects again.
        if (!pre && LandingPageManager.getInstance().getLandingUrl(holder) != null) {
            holder.sendAdMsg(MsgEnum.MSG_ID_DEEP_PARSE_SUCCESSFUL);
            return;
        }
        // Captured before the thread starts; the thread uses this value rather than reading the
        // holder again.
        final String clickUrl = holder.getAdsVO().clickUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String landingUrl = followRedirects(clickUrl);
                if (landingUrl != null) {
                    // The URL is stored before the message is sent, so whoever handles the message
                    // can take it over with onDeepLinkParsed. Until then getLandingUrl does not
                    // see it.
                    LandingPageManager.getInstance().onDeepLinkFound(holder, landingUrl);
                    holder.sendAdMsg(pre ? MsgEnum.MSG_ID_DEEP_PRE_PARSE_SUCCESSFUL : MsgEnum.MSG_ID_DEEP_PARSE_SUCCESSFUL);
                } else {
                    holder.sendAdMsg(pre ? MsgEnum.MSG_ID_DEEP_PRE_PARSE_FAILED : MsgEnum.MSG_ID_DEEP_PARSE_FAILED);
                }
            }
        }, "deep-link-parse").start();
    }

    /**
     * Where the URL's redirects lead: the first URL that is not http(s), such as an app's deep
     * link, or the page that answers without redirecting. Null on an error status, a failure or
     * when DEEP_LINK_PARSE_TIMEOUT runs out.
     */
    static String followRedirects(String url) {
        // One deadline covers every hop, and each connection gets only the time left. For example,
        // with a 5000 ms limit and 3800 ms spent on earlier hops, the next hop has 1200 ms.
        long deadline = System.currentTimeMillis() + Const.DEEP_LINK_PARSE_TIMEOUT;
        try {
            // At most 10 hops. A chain still redirecting after that, or a redirect with no
            // Location header, gives null.
            for (int hop = 0; hop < 10 && Utils.isNotEmpty(url); hop++) {
                // Anything not starting with "http", such as an app scheme, ends the walk and is
                // returned as the landing.
                if (!url.startsWith("http")) {
                    return url;
                }
                int timeLeft = (int) (deadline - System.currentTimeMillis());
                if (timeLeft <= 0) {
                    return null;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed by hand so that a non-http Location is returned rather
                // than fetched.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(timeLeft);
                conn.setReadTimeout(timeLeft);
                conn.setRequestProperty("User-Agent", AdViewInfo.USER_AGENT);
                int status = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // Location is read before disconnecting.
                conn.disconnect();
                // Any status outside 3xx ends the walk. Below 400 (for example 200) the current
                // URL is the landing; 4xx and 5xx give null.
                if (status / 100 != 3) {
                    return status < 400 ? url : null;
                }
                // Location is used as given; a value not starting with "http" is returned on the
                // next pass.
                url = location;
            }
        } catch (IOException e) {
            SLog.w("followRedirects failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Starts an ACTION_VIEW of the URL; a deep link needs an installed app that handles it.
     */
    private static boolean startView(String url, boolean needsHandler) {
        // A null or empty URL opens nothing and counts as a failure.
        if (!Utils.isNotEmpty(url)) {
            return false;
        }
        Context context = ContextHolder.getGlobalAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the start comes from the application context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only deep links are checked up front. Web URLs go straight to startActivity and rely on
        // the catch below.
        if (needsHandler && intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            SLog.w("no activity opens " + url);
            return false;
        }
    }
}
