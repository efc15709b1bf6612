/*
 * Static LRU memory cache of bitmaps keyed by URL, measured in bytes. Its first size limit is an
 * eighth of the VM's maximum heap. init changes it to an eighth of the app's memory class,
 * evicting the oldest entries if the new limit is smaller. get, put, remove and clear act on that
 * one shared cache.
 */
package com.garrobex.mobile.core.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of ImageLoader: bitmaps by url, least recently used dropped first, sized to
 * an eighth of the memory an app may use.
 */
public class ImageCache
{
    /**
     * Used until init runs; the cap is in bytes, matching sizeOf.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String url, Bitmap image)
        {
            // The bitmap's pixel byte count, so the cap limits memory and not the number of
            // images.
            return image.getByteCount();
        }
    };

    public static void init(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes: 64 gives 64 * 1024 * 1024 / 8, about 8 MB.
        sCache.resize(am.getMemoryClass() * 1024 * 1024 / 8);
    }

    public static Bitmap get(String url)
    {
        return sCache.get(url);
    }

    public static void put(String url, Bitmap image)
    {
        sCache.put(url, image);
    }

    public static Bitmap remove(String url)
    {
        return sCache.remove(url);
    }

    /**
     * @param gc - also ask the VM to collect the dropped bitmaps
     */
    public static void clear(boolean gc)
    {
        // Empties the cache; bitmaps still used elsewhere stay in memory.
        sCache.evictAll();
        if (gc)
        {
            System.gc();
        }
    }
}
