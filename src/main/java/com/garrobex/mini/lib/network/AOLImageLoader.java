package com.garrobex.mini.lib.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Helper class for a volley image loader
 *
 */
public class AOLImageLoader {

    // ***************************************
    // private members
    // ***************************************
    private static ImageLoader mImageLoader;
    /**
     * Both fields stay null until init is called. Until then the getters throw
     * IllegalStateException.
     */
    private static RequestQueue mRequestQueue;

    // ***************************************
    // constructor
    // ***************************************
    private AOLImageLoader() {
    }

    /**
     * To initialise the ImageLoader and  RequestQueue
     *
     * @param pContext : the context
     */
    public static void init(Context pContext) {
        // Each call replaces the queue and loader with new instances. Loaders handed out earlier
        // keep the old queue.
        mRequestQueue = Volley.newRequestQueue(pContext);
        mImageLoader = new ImageLoader(mRequestQueue, new BitImageCache());
    }

    /**
     * getRequestQueue
     *
     * @return request queue handle
     */
    public static RequestQueue getRequestQueue() {
        // Fails fast rather than returning null when init has not run yet.
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * getImageLoader
     *
     * @return ImageLoader handle
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

}
