/*
 * Loads native and app-wall ads from the server and checks what reaches the caller. The cases are
 * the material on AdvanceNative, a direct-deliver batch handed over in a single callback, and a
 * cached ad whose image and icon are stored under the code cache dir and which can be taken only
 * once. A last case checks the app-wall request path and flag.
 */
package com.mibetix.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mibetix.base.SdkTest;
import com.mibetix.base.cache.AdCache;
import com.mibetix.base.callback.MultiAdsEventListener;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.vo.AdsNativeVO;

import org.junit.Test;

import java.io.File;

public class NativeAdTest extends SdkTest {

    @Test
    public void nativeAdArrivesWithTheServersMaterial() throws Exception {
        Recorder recorder = load(request("3001", true), AdType.NATIVE);

        AdvanceNative ad = (AdvanceNative) recorder.ad;
        AdsNativeVO vo = (AdsNativeVO) recorder.vo;
        // The server builds title, description and creative URLs from the adid, so comparing them
        // with vo.adid ties the shown material to the VO that came with it.
        assertEquals("Title " + vo.adid, ad.getTitle());
        assertEquals("Description of " + vo.adid, ad.getDesc());
        assertEquals("http://cdn.adsdk.example/creative/image.png?ad=" + vo.adid, ad.getImageUrl());
        assertEquals("http://cdn.adsdk.example/creative/icon.png?ad=" + vo.adid, ad.getIconUrl());
        assertTrue(requestTo("/api/v3/native/get") != null);
    }

    @Test
    public void directDeliverHandsOverEveryAdAtOnce() throws Exception {
        AdRequestParams request = request("3002", true);
        request.directDeliver = true;
        request.adNum = 3;
        // One-element arrays let the anonymous listener write values, since it can only capture
        // effectively final locals.
        final AdsResult[] results = new AdsResult[1];
        final int[] calls = {0};
        MibeTixSDK.loadAd(app, request, AdType.NATIVE, new MultiAdsEventListener() {
            @Override
            public void onSuccess(AdsResult result) {
                results[0] = result;
                calls[0]++;
            }

            // the per-ad events are not what this test is about
            @Override public void onReceiveAdSucceed(PANative result) { }
            @Override public void onReceiveAdVoSucceed(com.mibetix.base.vo.AdsVO result) { }
            @Override public void onReceiveAdFailed(PANative result) { }
            @Override public void onShowSucceed(PANative result) { }
            @Override public void onLandPageShown(PANative result) { }
            @Override public void onAdClicked(PANative result) { }
            @Override public void onAdClosed(PANative result) { }
        });
        await("the delivered ads", () -> results[0] != null);

        // With adNum 3 and directDeliver set, onSuccess fires exactly once with all three ads, and
        // each ad has its own title and holder.
        assertEquals(1, calls[0]);
        assertEquals(3, results[0].ads.size());
        assertNotEquals(results[0].ads.get(0).getTitle(), results[0].ads.get(1).getTitle());
        assertNotEquals(results[0].ads.get(0).holder, results[0].ads.get(1).holder);
    }

    @Test
    public void cachedAdIsDeliveredOnceWithItsFiles() throws Exception {
        // A CacheAdListener for the slot keeps the loaded ad. The two folders under suib/ each
        // holding one file marks when its image and icon have been saved.
        MibeTixSDK.loadAd(app, request("3003", true), AdType.NATIVE, new AdCache.CacheAdListener("3003"));
        final File images = new File(app.getCodeCacheDir(), "suib/image");
        final File icons = new File(app.getCodeCacheDir(), "suib/icon");
        await("the cached files", () -> images.list() != null && images.list().length == 1
                && icons.list() != null && icons.list().length == 1);

        Recorder first = new Recorder();
        // The recorder is read straight after loadCachedAd with no await, so the cached ad is
        // reported before the call returns.
        AdCache.loadCachedAd("3003", first);
        AdvanceNative ad = (AdvanceNative) first.ad;
        assertTrue(ad.getImageFile().exists());
        assertTrue(ad.getIconFile().exists());
        assertTrue(first.vo != null);

        Recorder second = new Recorder();
        AdCache.loadCachedAd("3003", second);
        // The first call took the only cached ad, so the second gets the no-ads failure.
        assertEquals("No ads information returned", second.failed.getErrorsMsg());
    }

    @Test
    public void appWallIsRequestedAsSuchAndDeliveredLikeANativeAd() throws Exception {
        Recorder recorder = load(request("3004", true), AdType.APP_WALL);

        assertTrue(recorder.ad instanceof AdvanceNative);
        // APP_WALL uses the appwall path and adds integral_wall=1 to the query, yet the result is
        // the same AdvanceNative type a native load gives.
        assertTrue(requestTo("/api/v3/appwall/get").contains("integral_wall=1"));
    }
}
