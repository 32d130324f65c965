package com.mibetix.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.mibetix.base.MibeTixView;
import com.mibetix.base.SdkTest;
import com.mibetix.base.core.AdRequestParams;
import com.mibetix.base.core.RequestHandler;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.core.TemplateConfig;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.vo.AdsVO;

import org.junit.Test;
import org.robolectric.Robolectric;

import example.SdkHost;

public class PageAdTest extends SdkTest {

    private static final String IMAGE = "http://cdn.adsdk.example/creative/image.png";

    @Test
    public void displayAdShowsTheServersImage() throws Exception {
        Recorder recorder = load(request("3101", false), AdType.BANNER);

        PAImageView image = (PAImageView) recorder.ad.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(1, server.hits("/creative/image.png"));
    }

    @Test
    public void displayAdThatCannotRenderFails() throws Exception {
        AdsVO missing = new AdsVO();
        missing.bak_type = AdsVO.CREATIVE_TYPE.IMAGE;
        missing.bak_img_url = "http://cdn.adsdk.example/creative/missing.png";
        AdsVO preRendered = new AdsVO();
        preRendered.bak_type = AdsVO.CREATIVE_TYPE.IMAGE;
        preRendered.bak_img_url = IMAGE;
        preRendered.pre_type = AdsVO.CREATIVE_TYPE.HTML;

        for (AdsVO vo : new AdsVO[] {missing, preRendered}) {
            Recorder recorder = new Recorder();
            RequestHolder holder = new RequestHolder(app, request("3102", false), AdType.BANNER, recorder);
            new RequestHandler(holder);
            holder.setAdsVO(vo);
            holder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, TemplateConfig.AdSourceType.ct);
            await("the render failure", () -> recorder.failed != null);
            assertTrue(recorder.failed.getErrorsMsg().contains("1007"));
        }
        assertEquals(1, server.hits("/creative/missing.png"));
        assertEquals(0, server.hits("/creative/image.png"));
    }

    @Test
    public void pageBannerShowsTheServersPageAndHearsItsScript() throws Exception {
        AdRequestParams request = request("3201", false);
        request.adSize = new Size(300, 250);
        Recorder recorder = new Recorder();
        AdWebView page = loadPage(request, AdType.PAGE_BANNER, recorder);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("onclick=\"ct.open()\">Ad 3201-0-"));
        assertTrue(html.contains("300x250"));

        JsBridge ct = (JsBridge) shadowOf(page).getJavascriptInterface("ct");
        ct.open();
        await("the click", () -> recorder.events.contains("clicked") && server.hits("/track/clk/") == 1);
        assertTrue(recorder.events.contains("landing"));
        assertTrue(startedView().startsWith("http://www.adsdk.example/landing/3201-0-"));
        ct.close();
        await("the close", () -> recorder.events.contains("closed"));
    }

    @Test
    public void pageInterstitialShowsFullScreenClosedByItsControlOrBackKey() throws Exception {
        Recorder recorder = new Recorder();
        MibeTixView ad = (MibeTixView) loadPage(request("3202", false), AdType.PAGE_INTERSTITIAL, recorder).getParent();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        String html = shadowOf((AdWebView) ad.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(screen.widthPixels + "x" + screen.heightPixels));

        InterstitialActivity.show(ad);
        InterstitialActivity created = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        assertSame(created.getWindow().getDecorView(), ad.getRootView());
        created.onBackPressed();
        assertFalse(created.isFinishing());
        View close = ((ViewGroup) ad.getParent()).getChildAt(1);
        assertEquals("close", close.getContentDescription());
        close.performClick();
        assertTrue(created.isFinishing());
        await("the close", () -> recorder.events.contains("closed"));

        Recorder second = new Recorder();
        InterstitialActivity.show((MibeTixView) loadPage(request("3203", false), AdType.PAGE_INTERSTITIAL, second).getParent());
        InterstitialActivity resumed = SdkHost.<InterstitialActivity>launchStartedActivity().get();
        await("the impression", () -> second.events.contains("shown") && server.hits("/track/imp/") == 1);
        resumed.onBackPressed();
        assertTrue(resumed.isFinishing());
    }

    @Test
    public void pageAdServerErrorFails() throws Exception {
        server.errNo = "5";
        Recorder recorder = load(request("3204", false), AdType.PAGE_BANNER);

        assertTrue(recorder.failed.getErrorsMsg().contains("1099 other error: ADServer: stand-in told to fail"));
    }

    /**
     * Runs the request as MibeTixSDK.loadAd does, keeping its holder to reach the page, whose load
     * Robolectric's WebView leaves to the test; returns the page once the ad arrived.
     */
    private AdWebView loadPage(AdRequestParams request, AdType adType, Recorder recorder) throws InterruptedException {
        RequestHolder holder = new RequestHolder(app, request, adType, recorder);
        new RequestHandler(holder).dispatchMsg(MsgEnum.MSG_ID_START);
        await("the page ad's view", () -> holder.getAdView() != null);
        MibeTixView ad = (MibeTixView) holder.getAdView();
        AdWebView page = (AdWebView) ad.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        await("the page ad", () -> recorder.ad != null);
        assertSame(ad, recorder.ad.getChildAt(0));
        return page;
    }
}
