/*
 * Keeps bitmaps in memory up to a byte budget and evicts the least recently used first. Sizes come
 * from Utils.getBitmapBytes and are summed in size. get and put update the map and counters under
 * the object's lock, and put trims the map after each insert.
 */
package com.mibetix.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.mibetix.base.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruBitmapCache implements BitmapCache {

    final LinkedHashMap<String, Bitmap> map;

    private final int maxSize;
    private int size;
    private int putCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    /**
     * Creates a cache whose maximum size is derived from the context.
     */
    public LruBitmapCache(@NonNull Context context) {
        // The budget comes from CacheUtils.getMaxSize and must be positive, or construction
        // throws.
        this(CacheUtils.getMaxSize(context));
    }

    /**
     * 自定义最大内存大小
     *
     * @param maxSize {@link LinkedHashMap} 最大内存
     */
    private LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive.");
        }
        this.maxSize = maxSize;
        // Access order (the true flag) moves each entry read by get to the end, so the first entry
        // in iteration is the least recently used one and is evicted first.
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    @Override
    public final Bitmap get(@NonNull String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        Bitmap mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        return null;
    }

    @Override
    public final void put(@NonNull String key, @NonNull Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        // A bitmap larger than the whole budget is not stored, and any existing entry under the
        // same key stays.
        int valueBytes = Utils.getBitmapBytes(bitmap);
        if (valueBytes > maxSize) {
            return;
        }

        Bitmap previous;
        synchronized (this) {
            putCount++;
            // Adding the new size and subtracting the size of a replaced bitmap keeps size equal
            // to the sum of stored entries.
            size += valueBytes;
            previous = map.put(key, bitmap);
            if (previous != null) {
                size -= Utils.getBitmapBytes(previous);
            }
        }

        // evict least recently used entries until the size fits
        trimToSize(maxSize);
    }

    /**
     * 逐出内存，直到
     * 给定的最大内存大小
     *
     * @param maxSize 最大内存大小
     */
    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // size must match the stored entries. A negative total, or a nonzero total with no
                // entries, means the sizes read at put and at eviction differed.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // The lock is taken once per eviction, so other threads can run between evictions.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                String key = toEvict.getKey();
                Bitmap value = toEvict.getValue();
                map.remove(key);
                size -= Utils.getBitmapBytes(value);
                evictionCount++;
            }
        }
    }

    @Override
    public final synchronized void clear() {
        trimToSize(-1); // -1 evicts every entry
    }
}
