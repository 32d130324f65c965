package com.mibetix.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * Bitmaps from data URIs, and a cheap blur.
 */
public final class BitmapUtils {

    /**
     * Decodes a "data:image/...;base64," URI; null when it holds no image.
     */
    public static Drawable decodeBase64(String dataUri) {
        // Everything after the first comma is decoded. With no comma, indexOf gives -1 and the
        // whole string is decoded. Invalid base64 throws IllegalArgumentException instead of
        // returning null.
        byte[] bytes = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(ContextHolder.getGlobalAppContext().getResources(), bitmap);
    }

    /**
     * Blurs by scaling down to an eighth and back up with filtering; null when it cannot.
     */
    public static Bitmap blur(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Each side is divided by 8 but kept at least 1. For example, 100x5 becomes 12x1
            // before being scaled back to 100x5.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
            return Bitmap.createScaledBitmap(small, width, height, true);
        } catch (RuntimeException e) {
            SLog.e(e);
            return null;
        }
    }
}
