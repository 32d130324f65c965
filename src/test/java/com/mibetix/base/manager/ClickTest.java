/*
 * Checks what a click on a native ad does: impression and click tracking, opening the landing,
 * resolving a pre-click URL ahead of time, deep links with and without an app to handle them, and
 * a click URL that cannot be resolved. Most tests load through the server and call
 * notifySdkAdClicked. The last one builds a RequestHolder by hand and sends it the click message.
 */
package com.mibetix.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibetix.base.SdkTest;
import com.mibetix.base.core.AdvanceNative;
import com.mibetix.base.core.PAError;
import com.mibetix.base.core.RequestHandler;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.vo.AdsNativeVO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClickTest extends SdkTest {

    private static final String LANDING = "http://www.adsdk.example/landing/";

    @Test
    public void shownAdCountsItsImpressionOnceAndItsClickOpensTheLanding() throws Exception {
        Recorder recorder = load(request("7001", true), AdType.NATIVE);
        final String adid = recorder.vo.adid;
        AdvanceNative ad = (AdvanceNative) recorder.ad;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ad);
        // Putting the ad view into an activity's content shows it, which reports shown and fires
        // the impression.
        await("the impression", () -> recorder.events.contains("shown") && server.hits("/track/imp/" + adid) == 1);
        // Detaching and reattaching the ad shows it again. The final impression count of 1 proves
        // the impression is counted once per ad.
        activity.setContentView(new android.view.View(activity));
        activity.setContentView(ad);

        ad.notifySdkAdClicked();
        await("the click", () -> recorder.events.contains("clicked") && recorder.events.contains("landing")
                && server.hits("/track/clk/" + adid) == 1);
        assertEquals(LANDING + adid, startedView());
        assertEquals(1, server.hits("/track/imp/" + adid));
    }

    @Test
    public void preClickAdResolvesItsClickUrlBeforeTheClick() throws Exception {
        // With preClick, the click URL is resolved after the load and before any click: the server
        // sees one impression and one request to /click/ first.
        server.preClick = true;
        Recorder recorder = load(request("7002", true), AdType.NATIVE);
        final String adid = recorder.vo.adid;
        await("the pre-impression and the pre-parse", () -> server.hits("/track/imp/" + adid) == 1
                && server.hits("/click/" + adid) == 1);

        ((AdvanceNative) recorder.ad).notifySdkAdClicked();
        await("the click", () -> recorder.events.contains("landing"));
        // The landing with from=click comes from that earlier resolution. The /click/ count still
        // at 1 shows the click reused it instead of resolving again.
        assertEquals(LANDING + adid + "?from=click", startedView());
        assertEquals("the click used the resolved landing", 1, server.hits("/click/" + adid));
    }

    @Test
    public void deepLinkOpensTheAppThatHandlesItElseFallsBack() throws Exception {
        // On the first load no app handles the scheme, so the click falls back to the landing,
        // reports deeplink_fail, and adds ERR_LANDING_URL's code to the ad's errors.
        server.urlSchema = "exampleapp://open";
        Recorder noApp = load(request("7003", true), AdType.NATIVE);
        ((AdvanceNative) noApp.ad).notifySdkAdClicked();
        await("the fallback", () -> noApp.events.contains("landing") && server.hits("/track/deeplink_fail/") == 1);
        assertEquals(LANDING + noApp.vo.adid, startedView());
        assertTrue(noApp.ad.getErrorsMsg().contains(String.valueOf(PAError.ERR_LANDING_URL.getCode())));

        ComponentName handler = new ComponentName("com.example.app", "com.example.app.Open");
        // Registering an activity with a VIEW filter for the scheme lets the second ad's click
        // open the deep link itself and report deeplink_succ.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("exampleapp");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        Recorder withApp = load(request("7004", true), AdType.NATIVE);
        ((AdvanceNative) withApp.ad).notifySdkAdClicked();
        await("the deep link", () -> server.hits("/track/deeplink_succ/") == 1);
        assertEquals("exampleapp://open", startedView());
    }

    @Test
    public void clickUrlThatFailsToResolveReportsTheLandingError() throws Exception {
        Recorder recorder = new Recorder();
        RequestHolder holder = new RequestHolder(app, request("7005", true), AdType.NATIVE, recorder);
        // The RequestHandler is created for the holder and not kept, since the test only talks to
        // the holder.
        new RequestHandler(holder);
        AdsNativeVO vo = new AdsNativeVO();
        // A preClick VO whose click URL the server does not resolve, so parsing the click fails.
        vo.preClick = true;
        vo.clickUrl = "http://click.adsdk.example/nowhere";
        holder.setAdsVO(vo);

        holder.sendAdMsg(MsgEnum.MSG_ID_AD_CLICKED);
        await("the parse failure", () -> holder.getBaseVO().getErrorsMsg() != null);
        // The errors message starts with ERR_LANDING_URL's code and no view was started, so a
        // failed parse opens nothing.
        assertTrue(holder.getBaseVO().getErrorsMsg().startsWith(String.valueOf(PAError.ERR_LANDING_URL.getCode())));
        assertNull(startedView());
    }
}
