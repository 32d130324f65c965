/*
 * Contract for an in-memory store of bitmaps keyed by string, implemented by LruBitmapCache.
 */
package com.mibetix.base.cache;

import android.graphics.Bitmap;

public interface BitmapCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void clear();
}
