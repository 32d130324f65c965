/*
 * Exercises the splash flow. Preloading puts an ad with its image and icon in AdCache's splash
 * queue, and showSplashAd starts SplashAdActivity. A click, a skip or the end of the countdown
 * reports to the listener, after which the next splash is preloaded. Other tests feed JSON
 * straight into saveSplashAd to check expiry, missing files, and that fields survive when the
 * queue is rewritten to the SPLASH_AD preference. The queue outlives a single test, so emptyQueue
 * drains it after each one.
 */
package com.mibetix.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mibetix.base.SdkTest;
import com.mibetix.base.cache.AdCache;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.request.AdResponseParser;
import com.mibetix.base.utils.PreferenceUtils;
import com.mibetix.base.view.SplashAdActivity;
import com.mibetix.base.vo.AdsSplashVO;
import com.mibetix.base.vo.AdsVO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import example.SdkHost;

public class SplashAdTest extends SdkTest {

    @After
    public void emptyQueue() {
        // getSplashAd leaves an unexpired head in place, so each pass removes it explicitly until
        // none is left. Without this, one test's ads would reach the next test.
        for (AdsSplashVO vo = AdCache.getSplashAd(); vo != null; vo = AdCache.getSplashAd()) {
            AdCache.removeSplashAd(vo);
        }
    }

    private AdsSplashVO preload(String slotId) throws InterruptedException {
        Recorder recorder = new Recorder();
        MibeTixSDK.preloadSplashAd(app, slotId, recorder);
        // Waits on vo rather than ad, because the preload hands over the splash VO.
        await("the splash preload", () -> recorder.vo != null || recorder.failed != null);
        return (AdsSplashVO) recorder.vo;
    }

    @Test
    public void preloadCachesTheSplashAndItsFiles() throws Exception {
        AdsSplashVO loaded = preload("4001");

        AdsSplashVO queued = AdCache.getSplashAd();
        assertEquals(loaded.adid, queued.adid);
        assertTrue(queued.isMaterialExists);
        assertEquals(1, server.hits("/creative/image.png"));
        assertEquals(1, server.hits("/creative/icon.png"));
        // The splash request must carry img_rule=3.
        assertTrue(requestTo("/api/v3/splash/get").contains("img_rule=3"));
        // Three acquisitions succeeding shows the preload gave its slot back. The three releases
        // then return them, so later tests start with the same slots.
        for (int i = 0; i < 3; i++) {
            assertTrue("the preload gave its request slot back", AdCache.acquireRequestSlot());
        }
        for (int i = 0; i < 3; i++) {
            AdCache.releaseRequestSlot();
        }
    }

    @Test
    public void shownSplashOpensItsLandingOnClickAndClosesOnSkip() throws Exception {
        AdsSplashVO ad = preload("4002");
        Recorder recorder = new Recorder();
        MibeTixSDK.showSplashAd("4002", recorder);
        ActivityController<SplashAdActivity> controller = SdkHost.launchStartedActivity();
        SplashAdActivity activity = controller.get();

        assertEquals("Title " + ad.adid, ((TextView) activity.findViewById(SplashView.ID_TITLE)).getText().toString());
        // Showing the splash in the activity fires one impression for its adid.
        await("the shown splash's impression", () -> server.hits("/track/imp/" + ad.adid) == 1);
        ((View) activity.findViewById(SplashView.ID_LARGE_IMAGE).getParent()).performClick();
        await("the click", () -> recorder.events.contains("clicked") && server.hits("/track/clk/" + ad.adid) == 1);
        // The click opens the ad's landing, whose URL ends with the adid.
        assertEquals("http://www.adsdk.example/landing/" + ad.adid, startedView());

        activity.findViewById(SplashView.ID_CLOSE).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // closed is checked after pause, stop and destroy have run the activity's teardown.
        assertTrue(recorder.events.contains("closed"));

        // A second icon hit marks the next preload's files. By then the queue head must be a
        // different ad from the one shown.
        await("the next splash preload", () -> server.hits("/creative/icon.png") == 2);
        AdsSplashVO next = AdCache.getSplashAd();
        assertFalse("the shown ad left the queue", ad.adid.equals(next.adid));
    }

    @Test
    public void fullScreenSplashClosesWhenItsCountdownEnds() throws Exception {
        // With splashType 2 the splash has no title view but still shows the large image.
        server.splashType = "2";
        preload("4003");
        Recorder recorder = new Recorder();
        MibeTixSDK.showSplashAd("4003", recorder);
        ActivityController<SplashAdActivity> controller = SdkHost.launchStartedActivity();
        assertNull(controller.get().findViewById(SplashView.ID_TITLE));
        assertTrue(((android.widget.ImageView) controller.get().findViewById(SplashView.ID_LARGE_IMAGE)).getDrawable() != null);
        await("the next splash preload", () -> server.hits("/creative/icon.png") == 2);

        // Advancing the main looper by 5 seconds runs the countdown to its end, which finishes the
        // activity and reports closed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(recorder.events.contains("closed"));
    }

    @Test
    public void loadSplashAdShowsOnlyASplashLoadedInTime() throws Exception {
        Recorder late = new Recorder();
        // With a limit of 0 the splash arrives after the limit: the VO is still delivered, but no
        // activity starts. With 10000 ms the load is in time and SplashAdActivity starts.
        MibeTixSDK.loadSplashAd(app, "4004", late, 0);
        await("the late splash", () -> late.vo != null);
        assertNull("a splash loaded after the limit is not shown", shadowOf(app).getNextStartedActivity());

        Recorder inTime = new Recorder();
        MibeTixSDK.loadSplashAd(app, "4005", inTime, 10_000);
        // peek leaves the intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        await("the splash Activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SplashAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String splash(String adid, long createTime) {
        String creative = "http://cdn.adsdk.example/creative/";
        // ad_expire_time is 3600 seconds. For old, createTime is 3,600,000 ms, an hour, before
        // now, so by the time it is read it has expired.
        return "{\"adid\":\"" + adid + "\",\"ad_expire_time\":3600,\"createTime\":" + createTime
                + ",\"clk_url\":\"http://click.adsdk.example/click/" + adid + "\",\"splash_adobj\":{\"image\":\""
                + creative + "image.png?ad=" + adid + "\",\"icon\":\"" + creative + "icon.png?ad=" + adid + "\"}}";
    }

    @Test
    public void savedSplashKeepsItsAgeAndIsDroppedFromTheQueueOnceExpired() {
        long now = System.currentTimeMillis();
        AdCache.saveSplashAd("[" + splash("old", now - 3_600_000) + "," + splash("new", now) + "]");
        // This first call drops the expired old head, leaving new at the front for the next call.
        AdCache.getSplashAd();

        assertEquals("new", AdCache.getSplashAd().adid);
    }

    @Test
    public void splashWithoutItsFilesIsNotShown() {
        // Saved straight from JSON, the ad has no downloaded image or icon, so showSplashAd
        // reports failed and starts no activity.
        AdCache.saveSplashAd("[" + splash("nofiles", System.currentTimeMillis()) + "]");
        Recorder recorder = new Recorder();
        MibeTixSDK.showSplashAd("4006", recorder);

        assertTrue(recorder.events.contains("failed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedSplashKeepsItsConfigWhenTheQueueIsRewritten() throws Exception {
        long now = System.currentTimeMillis();
        String kept = splash("kept", now);
        // Drops the closing brace and appends tracking config, an app-wall category and a backup
        // creative. Removing the head, shown, then rewrites the queue with only kept.
        kept = kept.substring(0, kept.length() - 1) + ",\"tbk\":\"conf\",\"tbk_t\":2,\"app_wall_cat\":\"2\","
                + "\"bak_creative\":{\"img\":{\"img_url\":\"http://cdn.adsdk.example/creative/image.png?bak\"}}}";
        AdCache.saveSplashAd("[" + splash("shown", now) + "," + kept + "]");
        AdCache.removeSplashAd(AdCache.getSplashAd());

        // Reads the rewritten queue back from SPLASH_AD and parses it the way a server response is
        // parsed, so each field must survive the save. tbk becomes impAd_conf, app_wall_cat 2
        // becomes GAME by ordinal, and the backup img_url becomes bak_img_url.
        JSONArray saved = new JSONArray(PreferenceUtils.getString("SPLASH_AD", null));
        AdResponseParser parser = new AdResponseParser(AdType.SPLASH);
        parser.parseAds(saved, saved.length());
        AdsVO vo = parser.getAds().get(0);
        assertEquals("kept", vo.adid);
        assertEquals("conf", vo.impAd_conf);
        assertEquals(AdsVO.APPWALL_TYPE.GAME, vo.appwallType);
        assertEquals("http://cdn.adsdk.example/creative/image.png?bak", vo.bak_img_url);
    }

    @Test
    public void splashActivityStartedWithoutAnAdOnlyFinishes() {
        // Started without an ad to show, the activity finishes during create.
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
