package com.mibetix.base.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mibetix.base.SdkTest;
import com.mibetix.base.config.Const;
import com.mibetix.base.core.AdvanceNative;
import com.mibetix.base.core.PAError;
import com.mibetix.base.core.RequestHandler;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.core.TemplateConfig;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.MsgEnum;

import org.junit.Test;

import java.util.Collections;

public class ErrorPathTest extends SdkTest {

    private String fail(String slotId) throws InterruptedException {
        Recorder recorder = load(request(slotId, true), AdType.NATIVE);
        assertNull(recorder.ad);
        return recorder.failed.getErrorsMsg();
    }

    private static void assertNames(PAError error, String errors) {
        assertTrue(errors, errors.contains(String.valueOf(error.getCode())));
    }

    @Test
    public void networkFailureIsReported() throws Exception {
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        assertNames(PAError.ERR_NETWORK, fail(Const.DEFAULT_SLOTID));
    }

    @Test
    public void templateProblemsStopTheRequest() throws Exception {
        server.unknownSlots.add("6101");
        assertNames(PAError.ERR_SLOT_TP_NULL, fail("6101"));
        server.closedSlots.add("6102");
        assertNames(PAError.ERR_SLOT_CLOSED, fail("6102"));
        server.templateFails = true;
        assertNames(PAError.ERR_GET_AD_CONFIG, fail("6103"));
        assertEquals(0, server.hits("/api/v3/native/get"));
    }

    @Test
    public void missingAdvertisingIdIsReported() throws Exception {
        AdvertisingIdClient.available = false;
        try {
            assertNames(PAError.ERR_GET_GAID, fail(Const.DEFAULT_SLOTID));
        } finally {
            AdvertisingIdClient.available = true;
        }
    }

    @Test
    public void serverErrorAndExpiredAdsAreReported() throws Exception {
        server.errNo = "5";
        assertTrue(fail(Const.DEFAULT_SLOTID).contains(PAError.ERR_OTHEHR.getCode() + " "
                + PAError.ERR_OTHEHR.getMsg() + ": ADServer: ErrCode= 5"));
        server.errNo = null;
        server.expireSeconds = 0;
        assertNames(PAError.ERR_INVALID_DATA, fail(Const.DEFAULT_SLOTID));
    }

    @Test
    public void encryptedAndGzippedBodiesAreRead() throws Exception {
        server.encryptKey = Const.commonPwd;
        server.encrypt = "hex";
        Recorder hex = load(request("6201", true), AdType.NATIVE);
        server.encrypt = "binary";
        server.gzipBody = true;
        Recorder binary = load(request("6201", true), AdType.NATIVE);

        for (Recorder recorder : new Recorder[]{hex, binary}) {
            assertEquals("Title " + recorder.vo.adid, ((AdvanceNative) recorder.ad).getTitle());
        }
    }

    @Test
    public void undecryptableBodyFails() throws Exception {
        server.encryptKey = "0123456789abcdef0123456789abcdef";
        server.encrypt = "binary";
        assertNames(PAError.ERR_NETWORK, fail("6202"));
    }

    @Test
    public void videoLoadsThroughTheVideoModule() throws Exception {
        Recorder recorder = load(request("6301", true), AdType.VIDEO);

        assertEquals(Collections.singletonList("succeed"), recorder.events);
        assertEquals(1, server.hits("/video/v4/native/get"));
    }

    @Test
    public void rewardVideoSendsTheHeldCreativeIds() throws Exception {
        load(request("6302", true), AdType.REWARD_VIDEO);
        assertNull(requestTo("/video/v4/ad/get", "cids=6302-0-"));
        load(request("6302", true), AdType.REWARD_VIDEO);

        assertEquals(2, server.hits("/video/v4/ad/get"));
        assertNotNull(requestTo("/video/v4/ad/get", "cids=6302-0-"));
    }

    @Test
    public void aStepThatThrowsEndsTheRequestWithAnError() throws Exception {
        Recorder recorder = new Recorder();
        RequestHolder holder = new RequestHolder(app, request("6401", false), AdType.BANNER, recorder);
        new RequestHandler(holder);
        holder.sendAdMsg(MsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, TemplateConfig.AdSourceType.ct);

        await("the error", () -> recorder.failed != null);
        assertNames(PAError.ERR_OTHEHR, recorder.failed.getErrorsMsg());
    }
}
