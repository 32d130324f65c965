package com.mibetix.base.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibetix.base.SdkTest;
import com.mibetix.base.config.SdkConfig;
import com.mibetix.base.core.PAError;
import com.mibetix.base.core.RequestHandler;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.vo.AdsNativeVO;
import com.mibetix.base.vo.AdsVO;

import org.junit.Test;

public class AdRequestTest extends SdkTest {

    @Test
    public void withoutConsentOrForChildrenTheDeviceFieldsAreLeftOut() throws Exception {
        load(request("5001", true), AdType.NATIVE);
        assertTrue(requestTo("/native/get", "token=5001").contains("gaid="));
        try {
            SdkConfig.gdprAgreed = false;
            load(request("5002", true), AdType.NATIVE);
            SdkConfig.gdprAgreed = true;
            SdkConfig.childDirected = true;
            load(request("5003", true), AdType.NATIVE);
        } finally {
            SdkConfig.gdprAgreed = true;
            SdkConfig.childDirected = false;
        }
        for (String slot : new String[]{"5002", "5003"}) {
            String url = requestTo("/native/get", "token=" + slot);
            assertFalse(url.contains("gaid=") || url.contains("aid=") || url.contains("screen_w="));
            assertTrue(url.contains("pn="));
        }
    }

    @Test
    public void adExpiresExpireTimeSecondsAfterItIsMade() {
        AdsNativeVO ad = new AdsNativeVO();
        ad.expireTime = 600;
        assertTrue(AdResponseParser.isValid(ad));
        ad.createTime = System.currentTimeMillis() - 600_000;
        assertFalse(AdResponseParser.isValid(ad));
        ad.createTime = System.currentTimeMillis();
        ad.expireTime = -1;
        assertFalse("no expiry means expired", AdResponseParser.isValid(ad));
        assertFalse("only native ads are valid", AdResponseParser.isValid(new AdsVO()));
    }

    @Test
    public void adWithoutAClickTargetCountsAsNoFill() throws Exception {
        Recorder recorder = new Recorder();
        RequestHolder holder = new RequestHolder(app, request("5006", true), AdType.NATIVE, recorder);
        new RequestHandler(holder);
        new AdResponseListener(holder).onGetDataSucceed(
                "{\"err_no\":\"0\",\"ad_list\":[{\"adid\":\"a\",\"ad_expire_time\":600}]}".getBytes());
        await("the failure", () -> recorder.failed != null);

        assertTrue(recorder.failed.getErrorsMsg().startsWith(String.valueOf(PAError.ERR_INVALID_DATA.getCode())));
    }
}
