/*
 * Volley ImageLoader memory cache keyed by URL, counting each bitmap's byte size against a cap of
 * an eighth of the heap.
 */
package com.garrobex.mini.lib.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's memory cache of decoded images, bounded to an eighth of the heap.
 */
public class BitImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitImageCache() {
        // The cap is in bytes, matching sizeOf; a 64 MB heap allows 8 MB of bitmaps.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows, so entries are weighed in the same unit as the cap.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
