/*
 * Fetches images from the test server through ImageFetcher and waits for its callback. It checks
 * that a known PNG arrives as a 64x36 Bitmap and that a missing one reports failure with no image.
 */
package com.mibetix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

public class ImageFetcherTest extends SdkTest {

    private static class Result implements ImageFetcher.Callback {
        /**
         * The fields are volatile because the callback may run on another thread while the test
         * thread polls them in await.
         */
        volatile Object image;
        volatile boolean failed;

        @Override
        public void onSuccess(Object obj) {
            image = obj;
        }

        @Override
        public void onFailure(Exception exc) {
            failed = true;
        }
    }

    private Result fetch(String url) throws InterruptedException {
        Result result = new Result();
        new ImageFetcher(url, "ua", result).fetch();
        // Either callback ends the wait, so missingImageFails can see failed set while image stays
        // null.
        await("the fetch of " + url, () -> result.image != null || result.failed);
        return result;
    }

    @Test
    public void fetchGivesTheBitmap() throws Exception {
        Bitmap image = (Bitmap) fetch("http://cdn.adsdk.example/creative/image.png").image;
        assertEquals(64, image.getWidth());
        assertEquals(36, image.getHeight());
    }

    @Test
    public void missingImageFails() throws Exception {
        Result result = fetch("http://cdn.adsdk.example/creative/missing.png");
        assertTrue(result.failed);
        assertNull(result.image);
    }
}
