/*
 * Base for the SDK tests. Before each test it starts a StubAdServer through SdkHost, and after the
 * test it stops that server. Subclasses drive the SDK by loading requests, polling with await, and
 * then checking what the server recorded and which activity was started. Recorder is the listener
 * most tests pass in: it logs each callback by name and keeps the last ad, VO or failure.
 */
package com.mibetix.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.core.AdRequestParams;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.core.PANative;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.vo.AdsVO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;
import example.SdkHost;

/**
 * Runs each test under Robolectric with the ad server stand-in in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected StubAdServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The server field is reassigned before every test and stopped after it, so each test
        // reads the server SdkHost started for that test.
        server = SdkHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        SdkHost.waitFor(what, condition);
    }

    /**
     * Loads one request and waits until it succeeds or fails.
     */
    protected Recorder load(AdRequestParams request, AdType adType) throws InterruptedException {
        Recorder recorder = new Recorder();
        MibeTixSDK.loadAd(app, request, adType, recorder);
        // Returns once onReceiveAdSucceed or onReceiveAdFailed has fired. It does not wait for
        // onReceiveAdVoSucceed.
        await("the load of " + adType, () -> recorder.ad != null || recorder.failed != null);
        return recorder;
    }

    protected static AdRequestParams request(String slotId, boolean isNative) {
        AdRequestParams request = new AdRequestParams();
        request.slotId = slotId;
        request.isNative = isNative;
        return request;
    }

    /**
     * The URL of the last ACTION_VIEW the SDK started, or null.
     */
    protected String startedView() {
        // Robolectric's getNextStartedActivity takes the recorded intent off the list, so a second
        // call for the same start returns null or the next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * The first request the ad server received whose URI holds all the texts, or null.
     */
    protected String requestTo(String... texts) {
        // Every text must appear in the same URI, and the first match in server.requests() order
        // is returned. With no texts, all stays true and the first request is returned.
        for (String uri : server.requests()) {
            boolean all = true;
            for (String text : texts) {
                all &= uri.contains(text);
            }
            if (all) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Records what a listener hears.
     */
    public static class Recorder extends AdEventListener {
        /**
         * Callbacks may come from other threads while the test reads, hence the copy-on-write list
         * and the volatile fields. The events list keeps every callback in order; the fields keep
         * only the latest.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile PANative ad;
        public volatile AdsVO vo;
        public volatile PANative failed;

        @Override
        public void onReceiveAdSucceed(PANative result) {
            events.add("succeed");
            ad = result;
        }

        @Override
        public void onReceiveAdVoSucceed(AdsVO result) {
            events.add("vo");
            vo = result;
        }

        @Override
        public void onReceiveAdFailed(PANative result) {
            events.add("failed");
            failed = result;
        }

        @Override
        public void onShowSucceed(PANative result) {
            events.add("shown");
        }

        @Override
        public void onLandPageShown(PANative result) {
            events.add("landing");
        }

        @Override
        public void onAdClicked(PANative result) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(PANative result) {
            events.add("closed");
        }
    }
}
