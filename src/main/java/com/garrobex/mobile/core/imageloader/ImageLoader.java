/*
 * Downloads images over HTTP on a shared thread pool, keeps them in ImageCache, and builds signed
 * DIMS resize and crop urls. A load method first checks ImageCache under a key that depends on the
 * sizing mode. On a miss it creates an ImageLoader whose execute registers the listener in the
 * static mImagesLoading map, and only the first loader for a request url submits its FutureTask.
 * The worker downloads with retries, optionally scales and caches the image, and FutureTask.done
 * posts the outcome to the static handler, which calls finish or onCancelled so that fireOnResult
 * notifies and drops every listener of that url. Signed url builders memoize their output in
 * mTimedHashMap, so repeated requests give the same string and therefore hit the same cache key.
 */
package com.garrobex.mobile.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.core.util.TimedHashMap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class can be used to load images from the network. Concurrent requests for the same
 * url share a single download and every listener is notified once it completes.
 * It uses a pool of threads to speed up the process. Use one of the static
 * <code>load()</code> methods:
 * <br><code>imageLoader = ImageLoader.load(imageURL, imageListener);</code>
 * <br><code>imageLoader.cancel(true);</code>
 * <br>Where imageLoader could be null if the image is in the memory cache.
 */
public class ImageLoader
{
    private static final String TAG = "libcore:ImageLoader";
    /**
     * Compared with the HTTP status line reason phrase in the worker to decide whether a
     * caller-supplied default image replaces the download.
     */
    private static final String IMAGE_NOT_FOUND_RESPONSE_REASON_PHRASE = "Not Found";

    /**
     * Values of Message.what that InternalHandler switches on: a finished download or a cancelled
     * task.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_CANCEL = 2;
    /**
     * Seconds added to the current epoch time when a signed url is built without an explicit
     * expiration, giving 86,400 seconds, one day.
     */
    private static final long DIMS_DEFAULT_TIMEOUT = 24 * 60 * 60L;

    /**
     * Base of the unsigned builders getDIMSUrlWithoutSignature and getDIMSCropUrlWithoutSignature.
     */
    private static final String DIMSv3_URL = "http://images.example/dims-shared/dims3/GLOB/";
    /**
     * Format string whose %s is filled with the developer code by buildDimsUrl and
     * buildDimsCropUrl.
     */
    private static final String DIMSv4_URL = "http://images.example/dims-shared/dims4/%s/";

    /**
     * Developer code used by every overload that takes no developerCode argument.
     */
    private static final String DIMSv4_GLOBAL_DEVELOPER_KEY = "GLOB";
    /**
     * Passed as the hashUrl argument by the short overloads; it is mixed into the signature input,
     * never into the url itself.
     */
    private static String DIMSv4_GLOBAL_SECRET_KEY = "YOUR_DIMS_SECRET_KEY";

    /**
     * Only thrown exceptions count as attempts; a request that completes ends the loop even if no
     * bitmap was decoded.
     */
    private static final int IMAGE_DOWNLOAD_ATTEMPTS = 3;

    /**
     * Appears in the url path, in the signature input and at the start of the memo key, so all
     * three must agree.
     */
    private static final String DIMS_RESIZE_PARAM = "resize";
    private static final String DIMS_CROP_PARAM = "crop";

    /**
     * Memoizes finished signed urls by their resize or crop key, so buildDimsUrl and
     * buildDimsCropUrl return the identical string, with the same embedded timeout and signature,
     * while the entry lives; the lifetime argument is 24*60*60*1000.
     */
    private static TimedHashMap<String, String> mTimedHashMap = new TimedHashMap<String, String>(24 * 60 * 60 * 1000L, new TimedHashMap.EvictionPolicy<String, String>() {
        @Override
        public void evict(final Map.Entry<String, String> entry) {
            mTimedHashMap.remove(entry);
        }
    });

    /**
     * Display density set by init; it stays 1.0 before init, so scaleToPixels returns its input
     * rounded until then.
     */
    private static float mScale = 1.0f;

    /**
     * An indicator of the current status of the task.
     * ImageLoader takes care of updating this value.
     */
    public enum Status {
        /**
         * Indicates that the task has never been executed.
         */
        PENDING,

        /**
         * Indicates that the task is running.
         */
        RUNNING,

        /**
         * Indicates that the task has finished and its listeners were notified.
         */
        FINISHED,
    }

    /**
     * Volatile so getStatus sees the value from any thread; execute moves it to RUNNING and finish
     * to FINISHED.
     */
    private volatile Status mStatus = Status.PENDING;

    /**
     * Listener that's designed to give the object requesting the image the url
     * where the image is located and the bitmap associated with that url.
     */
    public interface Listener {

        /**
         * Called with a null image on a miss, cancellation, rejection or failed download, so
         * implementations must accept null.
         */
        public void onResult(String url, Bitmap image);

    }

    /**
     * With a bounded queue, ThreadPoolExecutor keeps five threads and adds more, up to 32, only
     * once 512 tasks are waiting; extra threads exit after 10 idle seconds.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 32;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final int MAXIMUM_QUEUE_SIZE = 512;

    /**
     * When this queue is full and 32 threads are busy, the executor throws
     * RejectedExecutionException, which execute catches.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(MAXIMUM_QUEUE_SIZE);

    /**
     * Numbers threads from 1 across the whole process, so names stay unique in logs.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImagePool Thread #" + mCount.getAndIncrement());
            if (Logger.D)
            {
                Logger.d(TAG, thread.getName() + "  created");
            }
            return thread;
        }
    };

    /**
     * Shared by every ImageLoader; each loader submits at most one FutureTask to it.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    /**
     * Created during class initialization with no looper argument, so it is bound to the looper of
     * the thread that first initializes ImageLoader and listener callbacks run there.
     */
    private static final InternalHandler sHandler = new InternalHandler();
    /**
     * Maps each in-flight request url to the listeners waiting for it; execute adds to it on the
     * caller's thread and fireOnResult drains it on the handler thread.
     */
    private static HashMap<String, ArrayList<Listener>> mImagesLoading = new HashMap<String, ArrayList<Listener>>();

    /**
     * Each loader owns one worker and one FutureTask; execute fills the worker's fields before the
     * task is handed to the pool.
     */
    private final WorkerRunnable mWorker = new WorkerRunnable() {

        public Bitmap call() throws Exception {

            // Lowers the pool thread's priority so downloads compete less with the thread that
            // draws the UI.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Bitmap image = null;
            HttpEntity entity = null;
            // Incremented only in the catch block, so it counts failed attempts, not requests
            // sent.
            int timesTried = 0;

            // retry the download up to 3 times when it throws
            while (timesTried < IMAGE_DOWNLOAD_ATTEMPTS)
            {
                InputStream instream = null;
                try
                {
                    if (Logger.D)
                    {
                        Logger.d(TAG, "Loading: " + mUrl);
                    }
                    // mUrl is either the signed DIMS url or the plain url, as chosen by
                    // loadImageWithSizeHelper.
                    HttpGet httpRequest = new HttpGet(mUrl);

                    // The Cookie header is sent only for a non-empty cookie; the overloads without
                    // one pass null.
                    if(!StringUtil.isNullOrEmpty(mCookie))
                    {
                        httpRequest.setHeader("Cookie", mCookie);
                    }

                    // A fresh client is created for every attempt, so no connection is reused
                    // between retries.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(httpRequest);
                    entity = response.getEntity();
                    // BufferedHttpEntity reads the whole body into memory, so decodeStream works
                    // on a repeatable in-memory stream rather than the live connection.
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                    instream = bufHttpEntity.getContent();
                    // decodeStream returns null when the body is not a decodable image, such as an
                    // error page, which the fallback checks below handle.
                    image = BitmapFactory.decodeStream(instream);

                    // Background resizing needs both sides non-zero and a decoded image;
                    // getScaledBitmap then caches the scaled copy under mUrl_WxH, the key
                    // loadImageWithSizeHelper checks, and the unscaled bitmap is not put in
                    // ImageCache in this branch.
                    if (mResizeImageInBackground && mWidth != 0 && mHeight != 0 && image != null)
                    {
                        image = ImageLoader.getScaledBitmap(mUrl, image, mWidth, mHeight);
                    }
                    else
                    {
                        // With a non-empty reason phrase, the default image is used only when the
                        // phrase equals "Not Found", even if a bitmap was decoded; with no phrase,
                        // the default replaces only a null decode.
                        if (response != null && response.getStatusLine() != null && !StringUtil.isNullOrEmpty(response.getStatusLine().getReasonPhrase()))
                        {
                            if (response.getStatusLine().getReasonPhrase().equals(IMAGE_NOT_FOUND_RESPONSE_REASON_PHRASE) &&
                                    mWorker.mDefaultImage != null)
                            {
                                image = mWorker.mDefaultImage;
                            }
                        }
                        else if (image == null && mWorker.mDefaultImage != null)
                        {
                            image = mWorker.mDefaultImage;
                        }

                        // Cached under mUrl, the same string loadImageWithSizeHelper looked up, so
                        // the next load of that request is answered from ImageCache; a default
                        // image used here is cached under that url too.
                        if (image != null && mCacheIt)
                        {
                            ImageCache.put(mUrl, image);
                        }
                    }
                    // Any attempt that gets this far without throwing ends the loop, whatever
                    // image holds.
                    break;
                }
                catch (Throwable e)
                {
                    if (Logger.D) {
                        Logger.d(ImageLoader.class.getSimpleName(), "download for " + mUrl + " failed"+" (attempt "+timesTried+") : exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // sleep 250 ms before re-attempting
                    try
                    {
                        // A 250 ms pause between attempts; an interrupt only cuts the pause short
                        // and the retry still happens.
                        Thread.sleep(250);
                    }
                    catch (InterruptedException ex) {}
                    // After the third failure the count reaches IMAGE_DOWNLOAD_ATTEMPTS and the
                    // while condition ends the loop.
                    timesTried++;
                }
                finally
                {
                    // Closed in finally so every attempt, failed or not, releases its stream
                    // before the next one opens another.
                    if (instream != null)
                    {
                        try
                        {
                            instream.close();
                        }
                        catch(Exception hide)
                        {
                        }
                    }
                }
            }
            // timesTried equals IMAGE_DOWNLOAD_ATTEMPTS only when all three attempts threw, so the
            // default stands in just for that case, not for a request that completed with no
            // image.
            if (image == null && timesTried == IMAGE_DOWNLOAD_ATTEMPTS && mWorker.mDefaultImage != null)
            {
                image = mWorker.mDefaultImage;
            }
            return image;
        }
    };

    private final FutureTask<Bitmap> mFuture = new FutureTask<Bitmap>(mWorker) {

        // FutureTask calls done once the worker returns, throws or is cancelled, on the thread
        // that completed or cancelled it, so this method only packages the outcome and hands it to
        // sHandler.
        @Override
        protected void done() {
           Message message;
           Bitmap result = null;
            try {
                // get does not block here because done runs only after the task has completed.
                result = get();
            } catch (InterruptedException e) {
                // An interrupt leaves result null and falls through, so listeners still receive a
                // null image through MESSAGE_POST_RESULT.
                Logger.d(TAG, e.toString());
            } catch (ExecutionException e) {
                // The worker catches every Throwable inside its loop, so this is reached only for
                // failures outside it, and it is rethrown on the thread running done.
                throw new RuntimeException("An error occured while retrieving the image", e.getCause());
            } catch (CancellationException e) {
                // Cancellation goes to the handler as MESSAGE_POST_CANCEL with no image;
                // onCancelled then gives every listener of the url null.
                message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
                        new ImageLoaderResult(ImageLoader.this, null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        t);
            }

            // Posting through sHandler moves listener callbacks off the pool thread onto the
            // handler's looper thread.
            message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new ImageLoaderResult(ImageLoader.this, result));
            message.sendToTarget();

        }
    };

    /**
     * Perform static initialization of Image memory cache
     * The caller is providing the instance of the <code>Context</code> that was used
     * when the application was first created. It should be called during the initialization of the application
     *
     * @param context - should be an instance of the Application object: <code>android.app.Application.context</code>
     */
    public static void init(Context context)
    {
        // ImageCache is initialized first, so the cache exists before any load call looks it up.
        ImageCache.init(context);
        // Build.VERSION.SDK is a string and is parsed here; below API level 4 mScale keeps 1.0 and
        // dip sizes are sent unscaled.
        if (Integer.parseInt(Build.VERSION.SDK) >= 4)
        {
            WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                // For example a density of 1.5 makes scaleToPixels(100) return 150.
                mScale = displayMetrics.density;
            }
        }
    }

    /**
     * Perform a query on memory cache and invokes onResult right away with the bitmap associated with
     * <code>url</code>, or with null if it is not in the cache.
     * <br>It is the caller responsibility to do whatever is needed (if needed) if no images where found.
     *
     * @param url        - a valid url
     * @param listener   - a valid listener
     */
    public static ImageLoader loadFromCache(String url, Listener listener)
    {
        // Always returns null: the lookup is synchronous and the listener is called before
        // returning, with null on a miss; with an empty url or null listener nothing is called.
        ImageLoader loader = null;
        Bitmap image = null;
        if ((!StringUtil.isNullOrEmpty(url)) && (listener != null))
        {
            url = url.trim();
            image = ImageCache.get(url);
            listener.onResult(url, image);
        }
        return loader;
    }

    /**
     * Invokes load(url, true, 0, 0, listener)
     *
     * @param url
     * @param listener
     */
    public static ImageLoader load(String url, Listener listener)
    {
        // Size 0 means no DIMS url and no background resize, so the plain url is fetched and
        // cached under itself.
        return load(url, true, 0, 0, listener);
    }

    /**
     * Equivalent to load(url, true, 0, 0, cookie, listener)
     * @param url
     * @param cookie
     * @param listener
     * @return
     */
    public static ImageLoader load(String url, String cookie, Listener listener)
    {
        return load(url, true, 0, 0, cookie, listener);
    }

    /**
     * Same as load(url, true, 0, 0, listener) but will return the Bitmap defaultImage
     * if the image at url was not found.
     * @param url
     * @param defaultImage
     * @param listener
     * @return
     */
    public static ImageLoader load(String url, Bitmap defaultImage, Listener listener)
    {
        // The default image is used by the worker when the server answers "Not Found" or when all
        // three attempts throw.
        return loadImageWithSizeHelper(url, true, 0, 0, listener, false, false, defaultImage);
    }

    /**
     * Alternative to call the {@link load} method with url, cookie, defaultImage, listener arguments
     * @param url
     * @param defaultImage
     * @param cookie
     * @param listener
     * @return
     */
    public static ImageLoader load(String url, Bitmap defaultImage, String cookie, Listener listener)
    {
        return loadImageWithSizeHelper(url, true, 0, 0, cookie, listener, false, false, defaultImage);
    }

    /**
     * Invokes load(url, cacheIt, 0, 0, listener)
     *
     * @param url
     * @param cacheIt   - set to true (cache the image) or false (do not cache the image)
     * @param listener
     */
    public static ImageLoader load(String url, boolean cacheIt, Listener listener)
    {
        return load(url, cacheIt, 0, 0, listener);
    }

    /**
     * Alternative to call the {@link load} method with url, cacheIt, cookie, listener arguments
     * @param url
     * @param cacheIt
     * @param cookie
     * @param listener
     * @return
     */
    public static ImageLoader load(String url, boolean cacheIt, String cookie, Listener listener)
    {
        return load(url, cacheIt, 0, 0, cookie, listener);
    }

    /**
     * Invokes load(url, true, w, h, listener);
     *
     * @param url
     * @param width    - ignored if 0
     * @param height   - ignored if 0
     * @param listener
     */
    public static ImageLoader load(String url, int width, int height, Listener listener)
    {
        return load(url, true, width, height, listener);
    }

    /***
     * Will tell the load function to build an url to the DIMS server.
     * @param url
     * @param width
     * @param height
     * @param cookie
     * @param listener
     * @return
     */
    public static ImageLoader load(String url, int width, int height, String cookie, Listener listener)
    {
        return load(url, true, width, height, cookie, listener);
    }

    /**
     * Checks if a bitmap associated with a width, height and url is already cached. If the bitmap is not
     * cached it downloads the image through a signed DIMS url resized to width x height.
     * If both width and height are 0 the image is downloaded as-is.
     *
     * @param url
     * @param cacheIt   - set to true (cache the image) or false (do not cache the image)
     * @param width     - ignored if 0
     * @param height    - ignored if 0
     * @param listener
     */
    public static ImageLoader load(String url, boolean cacheIt, int width, int height, Listener listener)
    {
        // isPixelSize false means a positive width or height is treated as dips and scaled by
        // mScale before the DIMS url is signed.
        return loadImageWithSizeHelper(url, cacheIt, width, height, listener, false, false, null);
    }

    /**
     * Equivalent to load(url, cacheIt, width, height, cookie, listener)
     * @param url A url which can possibly be passed to a dims server
     * @param cacheIt Flag to set the cacheIt flag
     * @param width width
     * @param height height
     * @param cookie cookie
     * @param listener A callback for the result
     * @return
     */
    public static ImageLoader load(String url, boolean cacheIt, int width, int height, String cookie, Listener listener)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, cookie, listener, false, false, null);
    }

    /**
     * Checks if a bitmap associated with a width, height and url is already cached. If the bitmap
     * is not cached and resizeImageInBackground is set to true the function downloads the image
     * and resizes it in the background thread according to the values passed in width
     * and height parameters.
     * If resizeImageInBackground is set to false the function downloads the image at the passed in
     * url passed in the width and height as server parameters. In this case the width and height
     * value should be in dips.
     *
     * @param url
     * @param cacheIt                  - set to true (cache the image) or false (do not cache the image)
     * @param width                    - ignored if 0
     * @param height                   - ignored if 0
     * @param listener
     * @param resizeImageInBackground  - if set to true we download the image and resize it
     *                                   in background thread to fit width and height
     *                                   if set to false we pass in the width and height as part of the
     *                                   url sent to the DIMS server which returns a resized image
     */
    public static ImageLoader load(String url, boolean cacheIt, int width, int height, Listener listener, boolean resizeImageInBackground)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, listener, false, resizeImageInBackground, null);
    }

    /**
     * Same as {@link #load(String, boolean, int, int, Listener, boolean)} but
     * we can pass in a cookie to be added to the image request. If resizeImageInBackground is set to true,
     * then the image does not get forwarded to the DIMS server and we resize
     * the image in a background thread based on the content size width and height
     * The width and height will be passed to DIMS if resizeImageInBackground is
     * set to false and they will represent dips (pixel size will be calculated
     * by multiplying dips by the device density). If that's not what you intend
     * to do then use {@link #loadImageWithPixelSize(String, boolean, int, int, String, Listener, boolean)} instead
     * @param url A url which can possibly be passed to a dims server
     * @param cacheIt Flag to set the cacheIt flag
     * @param width dip width
     * @param height dip height
     * @param cookie cookie
     * @param listener A callback for the result
     * @param resizeImageInBackground
     * @return
     */
    public static ImageLoader load(String url, boolean cacheIt, int width, int height, String cookie, Listener listener, boolean resizeImageInBackground)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, cookie, listener, false, resizeImageInBackground, null);
    }

    /**
     * Same as {@link #load(String, boolean, int, int, Listener)} but width and height
     * are pixels and are passed to DIMS without being scaled.
     * @param url The image url which can possibly be handled by the DIMS server
     * @param cacheIt Flag to indicate if we want the image to be cached
     * @param width pixel width. if 0 then no resizing computation will be done
     * @param height pixel height. if 0 then no resizing computation will be done
     * @param listener A callback for the result
     * @return the image loader
     */
    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, Listener listener)
    {
        // isPixelSize true sends width and height to DIMS as given, without mScale.
        return loadImageWithSizeHelper(url, cacheIt, width, height, listener, true, false, null);
    }

    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, String cookie, Listener listener)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, cookie, listener, true, false, null);
    }

    /**
     * Same as {@link #loadImageWithPixelSize(String, boolean, int, int, Listener)}
     * but we can specify the resizeImageInBackground parameter. If that parameter is set to
     * true then we download the image and resize it in the background thread based on
     * width and height values.
     * @param url
     * @param cacheIt
     * @param width
     * @param height
     * @param listener
     * @param resizeImageInBackground
     * @return
     */
    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, Listener listener, boolean resizeImageInBackground)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, listener, true, resizeImageInBackground, null);
    }

    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, String cookie, Listener listener, boolean resizeImageInBackground)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, cookie, listener, true, resizeImageInBackground, null);
    }

    /**
     * Same as {@link #loadImageWithPixelSize(String, boolean, int, int, Listener, boolean)}
     * but we can pass in a Bitmap parameter in which case this default Bitmap will be returned in case the
     * requested image was not found.
     *
     * @param url
     * @param cacheIt
     * @param width
     * @param height
     * @param listener
     * @param resizeImageInBackground
     * @param defaultImage
     * @return
     */
    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, Listener listener, boolean resizeImageInBackground, Bitmap defaultImage)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, listener, true, resizeImageInBackground, defaultImage);
    }

    public static ImageLoader loadImageWithPixelSize(String url, boolean cacheIt, int width, int height, String cookie, Listener listener, boolean resizeImageInBackground, Bitmap defaultImage)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, cookie, listener, true, resizeImageInBackground, defaultImage);
    }

    /**
     * Same as the helper taking a cookie, without a cookie.
     * @param url
     * @param cacheIt
     * @param width if 0 then no resizing computation will be done
     * @param height if 0 then no resizing computation will be done
     * @param listener
     * @param isPixelSize flag to indicate if the width and height are in pixels already or dips (and therefore need to be scaled).
     * @param resizeImageInBackground flag to indicate if we need to resize the image in a background thread based on the parameters
     * @return
     */
    private static ImageLoader loadImageWithSizeHelper(String url, boolean cacheIt, int width, int height, Listener listener, boolean isPixelSize, boolean resizeImageInBackground, Bitmap defaultImage)
    {
        return loadImageWithSizeHelper(url, cacheIt, width, height, null, listener, isPixelSize, resizeImageInBackground, defaultImage);
    }

    /**
     * Checks if a bitmap associated with a width, height and url is already cached. If the bitmap
     * is not cached it starts a download; when a size is given without background resizing the
     * request goes through a signed DIMS url.
     */
    private static ImageLoader loadImageWithSizeHelper(String url, boolean cacheIt, int width, int height,
            String cookie, Listener listener, boolean isPixelSize, boolean resizeImageInBackground, Bitmap defaultImage)
    {
        // Returns null when url is empty or listener is null, and in that case the listener is
        // never called.
        ImageLoader loader = null;
        StringBuilder resizedHashMapKey = null;

        if ((!StringUtil.isNullOrEmpty(url)) && (listener != null))
        {
            url = url.trim();
            String requestUrl = url;
            Bitmap image = null;

            // The DIMS path needs at least one positive side; for example width 100 and height 0
            // produces a resize segment of "100x" with the height left out.
            if (resizeImageInBackground == false && (width > 0 || height > 0))
            {
                requestUrl = getSignedDimsUrl(requestUrl, width, height, isPixelSize, 0L);
                Logger.d(TAG, requestUrl);
            }
            else if (resizeImageInBackground && width != 0 && height != 0)
            {
                // Background resizing uses the url_WxH key, the same one getScaledBitmap stores
                // the scaled result under; for example "img", 100, 50 gives "img_100x50".
                resizedHashMapKey = new StringBuilder();
                resizedHashMapKey.append(buildScaledBitmapUrl(requestUrl, width, height));
                requestUrl = resizedHashMapKey.toString();
            }

            // For the DIMS path the key is the memoized signed url, which stays the same string
            // between calls, so a cached download is found again.
            image = ImageCache.get(requestUrl);

            if (image == null)
            {
                // if image retrieved from the cache was null and resizeImageInBackground is true
                // we pass down the regular url to the imageLoader so that the url without the resize
                // parameter is the one used as a key to lookup bitmaps in cache (and not the resized key)
                if (resizeImageInBackground && width != 0 && height != 0)
                {
                    // The worker must download the plain url; its getScaledBitmap call rebuilds
                    // the url_WxH key from it.
                    requestUrl = url;
                }

                // A fresh loader per miss because execute refuses to run a loader twice.
                loader = new ImageLoader();
                loader.execute(requestUrl, cacheIt, cookie, listener, resizeImageInBackground, width, height, defaultImage);
            }
            else
            {
                // A cache hit calls the listener synchronously with the trimmed original url and
                // returns null, so a null return means a hit or invalid input, not a failure.
                listener.onResult(url, image);
            }
        }
        return loader;
    }

    /**
     * Removes from cache  the Bitmap associated with the url location.
     *
     * @param imageUrl
     */
    public static Bitmap clear(String imageUrl)
    {
        // Removes only the exact key given; scaled copies stored under url_WxH are left in
        // ImageCache.
        return ImageCache.remove(imageUrl);
    }

    /**
     * Clear the Bitmap cache.
     */
    public static void clearCache()
    {
        ImageCache.clear(true);
    }

    public final Status getStatus() {
        return mStatus;
    }


    public final ImageLoader execute(String url, boolean cacheIt, String cookie, Listener listener, boolean resizeImageInBackground, int width, int height, Bitmap defaultImage)
    {
        // A loader runs at most once: RUNNING or FINISHED throws IllegalStateException, which is
        // why every load call creates a new ImageLoader.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute : the task is already " +
                            "running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute : the task has already " +
                            "been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        mStatus = Status.RUNNING;
        // These writes happen before the task is handed to sExecutor, and that hand-off makes them
        // visible to the pool thread running call.
        mWorker.mUrl = url;
        mWorker.mResizeImageInBackground = resizeImageInBackground;
        mWorker.mWidth = width;
        mWorker.mHeight = height;
        mWorker.mDefaultImage = defaultImage;
        mWorker.mCookie = cookie;
        mWorker.mCacheIt = cacheIt;

        if (listener != null)
        {
            // Keyed by the request url, the signed DIMS url or the plain url, so concurrent loads
            // of the same request share one download.
            ArrayList<Listener> listeners = mImagesLoading.get(url);
            if (listeners == null)
            {
                listeners = new ArrayList<Listener>();
                // The list is registered before submitting, so a load for the same url arriving
                // while the task runs joins it instead of starting another download.
                mImagesLoading.put(url, listeners);
                listeners.add(listener);
                if (mFuture != null)
                {
                    try
                    {
                        // Only the loader that created the list submits its task; a rejection from
                        // a full pool is caught below.
                        sExecutor.execute(mFuture);
                    }
                    catch(Exception ex)
                    {
                        if (Logger.D)
                        {
                            Logger.d(TAG, ex.toString());
                        }
                        // not queued: the listener hears null and the url is free for a later load
                        fireOnResult(url, null);
                    }
                }
            }
            else
            {
                // A later loader for an in-flight url never submits its own task; its listener is
                // served when the first loader's fireOnResult drains this shared list.
                listeners.add(listener);
            }
        }

        // Returned so load callers can cancel or poll the status of the request.
        return this;
    }

    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling makes FutureTask call done, which posts MESSAGE_POST_CANCEL; with
        // mayInterruptIfRunning true a running download thread is also interrupted.
        return mFuture.cancel(mayInterruptIfRunning);
    }

    private void finish(String url, Bitmap result) {
        // A task cancelled after the worker returned still reports null rather than the downloaded
        // bitmap.
        fireOnResult(url, isCancelled() ? null : result);
        // FINISHED is set only after the listeners have run, so getStatus still reads RUNNING
        // inside a callback.
        mStatus = Status.FINISHED;
    }

    private void onCancelled(String url)
    {
        // Notifies every listener waiting on the url, including those added by other loaders that
        // joined this download.
        fireOnResult(url, null);
    }


    private void fireOnResult(String url, Bitmap result)
    {
        if (Logger.D)
        {
            Logger.d(TAG, "fireOnResult: url="+url);
        }
        // Uses the same key execute registered under; a missing list means the url was already
        // drained and nothing is fired.
        ArrayList<Listener> listeners = mImagesLoading.get(url);
        if (listeners != null)
        {
            // Listeners receive extractUrl(url), the decoded request key passed through
            // StringUtil.extractLastURL, rather than the raw key itself.
            String realUrl = extractUrl(url);
            if (Logger.D)
            {
                Logger.d(TAG, "fireOnResult: listeners.size()="+listeners.size());
            }
            // Takes listeners from the front, so they are called in the order they registered.
            while (listeners.size() > 0 )
            {
                Listener listener = listeners.get(0);
                if (listener != null)
                {
                    listener.onResult(realUrl, result);
                }
                listeners.remove(0);
            }
            // Removing the entry frees the url, so the next load starts a new download instead of
            // joining a finished one.
            mImagesLoading.remove(url);
        }
    }

    private String extractUrl(String url)
    {
        try
        {
            // If utf-8 is unsupported the exception is ignored and the url is returned unchanged.
            url = StringUtil.extractLastURL(URLDecoder.decode(url, "utf-8"));
        }
        catch(UnsupportedEncodingException ex)
        {}

        return url;
    }

    /**
     * Scale a Bitmap to a specific width and height (in pixels) and cache it under the key
     * built by {@link #buildScaledBitmapUrl(String, int, int)}. A cached scaled bitmap is
     * returned if there is one.
     *
     * @param imageUrl
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getScaledBitmap(String imageUrl, Bitmap bitmap, int width, int height)
    {
        StringBuilder resizedHashMapKey = null;
        Bitmap scaledBitmap = null;

        if (!StringUtil.isNullOrEmpty(imageUrl))
        {
            // Same key layout as loadImageWithSizeHelper's background-resize lookup, so a scaled
            // image stored here is found by later loads.
            resizedHashMapKey = buildScaledBitmapUrl(imageUrl, width, height);
            scaledBitmap = ImageCache.get(resizedHashMapKey.toString());

            if (scaledBitmap == null)
            {
                // createScaledBitmap stretches to exactly width x height without keeping the
                // aspect ratio; filtering is on for smoother output.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaledBitmap != null)
                {
                    ImageCache.put(resizedHashMapKey.toString(), scaledBitmap);
                }
            }
        }

        return scaledBitmap;
    }

    /***
     * Build the key which will be used to access the cache. This string is made of the imageUrl + _[width]x[height]
     * @param imageUrl
     * @param width
     * @param height
     * @return
     */
    public static StringBuilder buildScaledBitmapUrl(String imageUrl, int width, int height)
    {
        StringBuilder resizedKeyUrl = null;

        if (!StringUtil.isNullOrEmpty(imageUrl))
        {
            // Underscore, width, 'x', height are appended to the url, so "img", 100, 50 becomes
            // "img_100x50"; an empty url gives null.
            resizedKeyUrl = new StringBuilder(imageUrl);
            resizedKeyUrl.append('_');
            resizedKeyUrl.append(width);
            resizedKeyUrl.append('x');
            resizedKeyUrl.append(height);
        }

        return resizedKeyUrl;
    }

    /**
     * Decode the InputStream is as a Bitmap, resize it according to parameters derived
     * from width and height and store it in cache with a key derived from resourceName concatenated
     * with width and height.
     *
     * @param is
     * @param resourceName
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getScaledBitmapFromStream(InputStream is, String resourceName, int width, int height)
    {
        StringBuilder resizedHashMapKey = null;
        Bitmap scaledBitmap = null;

        if (!StringUtil.isNullOrEmpty(resourceName))
        {
            // An empty resourceName gives null without reading the stream.
            resizedHashMapKey = buildScaledBitmapUrl(resourceName, width, height);
            scaledBitmap = ImageCache.get(resizedHashMapKey.toString());
            if (scaledBitmap == null)
            {
                // The stream is decoded only on a cache miss, so on a hit it is left unread for
                // the caller to close.
                scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), width, height, true);
                if (scaledBitmap != null)
                {
                    ImageCache.put(resizedHashMapKey.toString(), scaledBitmap);
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * Decode the InputStream is as a Bitmap, resize it according to parameters derived
     * from width and height and store it in cache with a key derived from resourceName concatenated
     * with width and height.
     *
     * @param is
     * @param resourceName
     * @param width
     * @param height
     * @param keepAspectRatio    - flag to indicate if we need to keep the aspect ratio
     *                              (cuts the image to 3:4 from its top left corner)
     * @return
     */
    public static Bitmap getScaledBitmapFromStream(InputStream is, String resourceName, int width, int height, boolean keepAspectRatio)
    {
        StringBuilder resizedHashMapKey = null;
        Bitmap scaledBitmap = null;

        // Without keepAspectRatio this defers to the overload above, including its cache check.
        if (!keepAspectRatio)
        {
            scaledBitmap = ImageLoader.getScaledBitmapFromStream(is, resourceName, width, height);
        }
        else
        {
            if (!StringUtil.isNullOrEmpty(resourceName))
            {
                // This branch never consults ImageCache first; it always decodes and then stores
                // the result under resourceName_WxH.
                resizedHashMapKey = buildScaledBitmapUrl(resourceName, width, height);
                if (scaledBitmap == null)
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Integer division makes this check loose: 300x400 gives 1200/400 = 3, and
                    // 310x400 gives 1240/400 = 3 as well, so both are scaled directly.
                    if (((bitmapWidth*4)/bitmapHeight) == 3)
                    {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                    else
                    {
                        // the largest 3:4 part from the top left corner
                        int newHwight = Math.min((bitmapWidth*4)/3, bitmapHeight);
                        // For 800x600: 3200/600 = 5, height min(1066, 600) = 600, width min(800,
                        // 450) = 450, so the top-left 450x600 is kept; for 300x600 the top-left
                        // 300x400 is kept.
                        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(bitmapWidth, (bitmapHeight*3)/4), newHwight, null, true);
                        scaledBitmap = Bitmap.createScaledBitmap(newbitmap, width, height, true);

                    }
                    if (scaledBitmap != null)
                    {
                        ImageCache.put(resizedHashMapKey.toString(), scaledBitmap);
                    }
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * Method to get a Bitmap that corresponds to an entry in the HashMap that is called name
     * and has been resized according to parameters width and height.
     *
     * @param resourceName  - @see getScaledBitmapFromStream
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getScaledBitmapByName(String resourceName, int width, int height)
    {
        StringBuilder resizedHashMapKey = null;
        Bitmap scaledBitmap = null;

        if (!StringUtil.isNullOrEmpty(resourceName))
        {
            // Only a lookup; it finds an image only when one was stored with the same name, width
            // and height through the scaling helpers.
            resizedHashMapKey = buildScaledBitmapUrl(resourceName, width, height);
            scaledBitmap = ImageCache.get(resizedHashMapKey.toString());
        }

        return scaledBitmap;
    }

    /**
     * Get a bitmap corresponding to an entry in the Image cache
     * @param resourceName
     * @return
     */
    public static Bitmap getCachedBitmapByName(String resourceName)
    {
        Bitmap bitmap = null;

        if (!StringUtil.isNullOrEmpty(resourceName))
        {
            // The name is used as the raw ImageCache key, with no trimming or size suffix.
            bitmap = ImageCache.get(resourceName);
        }

        return bitmap;
    }

    /**
     * Dispatches on msg.what and always passes the loader's worker url, the key execute registered
     * the listeners under.
     */
    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            if(msg != null)
            {
                // The payload carries the loader so the handler can reach its worker url and
                // notify its listeners.
                ImageLoaderResult result = (ImageLoaderResult) msg.obj;
                if(result != null && result.mImageLoader != null &&
                        result.mImageLoader.mWorker != null)
                {
                    switch (msg.what) {
                        case MESSAGE_POST_RESULT:
                            result.mImageLoader
                                    .finish(result.mImageLoader.mWorker.mUrl, result.mImage);
                            break;
                        case MESSAGE_POST_CANCEL:
                            result.mImageLoader.onCancelled(result.mImageLoader.mWorker.mUrl);
                            break;
                    }

                }
            }

        }
    }

    /**
     * Pairs the loader with its image because a Message has one obj slot; the image is null for
     * cancellation.
     */
    private static class ImageLoaderResult {
        final ImageLoader mImageLoader;
        final Bitmap mImage;

        ImageLoaderResult(ImageLoader imageLoader, Bitmap image) {
            mImageLoader = imageLoader;
            mImage = image;
        }
    }

    /**
     * Holds the request settings for one call; execute overwrites them all, and mCacheIt defaults
     * to true.
     */
    private static abstract class WorkerRunnable implements Callable<Bitmap> {
        String mUrl;
        String mCookie;
        int mWidth;
        int mHeight;
        boolean mCacheIt = true;
        Bitmap mDefaultImage;
        boolean mResizeImageInBackground = false;
    }

    /**
     * Perform the md5 hash computation of a specific imageURL and convert
     * it to a string.
     *
     * @param string  - imageURL
     * @return
     */
    public static String stringToMD5(String string)
    {
        String hashedString = null;
        // getBytes uses the platform default charset, so non-ASCII input is hashed as that charset
        // encodes it.
        byte[] defaultBytes = string.getBytes();
        try
        {
            // reset clears any earlier state before the single update and digest.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i=0;i<messageDigest.length;i++)
            {
                // Masking with 0xFF turns the signed byte into 0 to 255; byte -1 gives "ff" and
                // byte 10 gives "a", padded below to "0a", so the result is always 32 hex
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            hashedString = hexString.toString();
        }
        catch(NoSuchAlgorithmException e)
        {}
        // Null when the MD5 algorithm is unavailable.
        return hashedString;
    }

    /**
     * Takes a url and saves locally a file which keys is the MD5 version
     * of the url.
     *
     * @param context
     * @param iconURL
     */
    public static void saveImageLocally(final Context context, final String iconURL)
    {
        // Loads at size 0 with caching; if the image is already cached the callback runs
        // synchronously inside this call.
        ImageLoader.load(iconURL, new Listener() {

            @Override
            public void onResult(String requestUrl, Bitmap image) {
                if(image != null)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    try
                    {
                        // The file name comes from StringUtil.oldStringToMD5, not stringToMD5
                        // above; an empty name skips writing.
                        String fileID = StringUtil.oldStringToMD5(iconURL);
                        if (!StringUtil.isNullOrEmpty(fileID))
                        {
                            // MODE_PRIVATE writes into the app's private storage and replaces any
                            // earlier file with the same name.
                            FileOutputStream fos = context.openFileOutput(fileID, Context.MODE_PRIVATE);
                            bos.writeTo(fos);
                            fos.close();
                        }
                        bos.close();
                    }
                    catch (FileNotFoundException ex)
                    {
                        Log.d(TAG, "ImageLoader: imageId=" + iconURL + " not found on a device");
                    }
                    catch(IOException ex)
                    {
                        Log.d(TAG, "ImageLoader.getLocalImage: imageId=" + iconURL + " failed to write to file");
                    }
                }
            }
        });
    }

    /**
     * Convert a size in dip to pixels
     * @param size - size in dips
     * @return the converted size in pixels
     */
    public static int scaleToPixels(int size)
    {
        // Adding 0.5 before truncating rounds to nearest: at density 1.5, 15 dips is 22.5, plus
        // 0.5 gives 23.0, so 23 pixels.
        return (int) (size * mScale + 0.5);
    }

    /**
     * Get a signed DIMS url based on parameters width, height, expiration date and developerCode and 'hashUrl'
     * it will generate the signature and append it to the url
     * @param url
     * @param width
     * @param height
     * @param isPixelSize
     * @param expirationTimeInSeconds
     * @return
     */
    public static String getSignedDimsUrl(String url, int width, int height, boolean isPixelSize, long expirationTimeInSeconds)
    {
        // Uses the default developer code and DIMSv4_GLOBAL_SECRET_KEY as hashUrl.
        return getSignedDimsUrl(url, width, height, isPixelSize, expirationTimeInSeconds, DIMSv4_GLOBAL_DEVELOPER_KEY, DIMSv4_GLOBAL_SECRET_KEY);
    }

    /**
     * Returns an empty string for an empty url, and that empty string is then used as the request
     * url by loadImageWithSizeHelper.
     */
    public static String getSignedDimsUrl(String url, int width, int height, boolean isPixelSize, long expirationTimeInSeconds, String developerCode, String hashUrl)
    {

        String dimsUrl = "";

        if (!StringUtil.isNullOrEmpty(url))
        {
            String requestUrl = url.trim();
            long timeout;

            // Dip sizes are scaled here, before the memo key is built, so the key and signature
            // use pixel sizes.
            if (!isPixelSize)
            {
                width = ImageLoader.scaleToPixels(width);
                height = ImageLoader.scaleToPixels(height);
            }

            if (expirationTimeInSeconds == 0L)
            {
                // The default expiration is now plus 86,400 seconds, as an absolute epoch-seconds
                // value.
                timeout = System.currentTimeMillis()/1000 + DIMS_DEFAULT_TIMEOUT;
            }
            else
            {
                timeout = expirationTimeInSeconds;
            }

            // If this url and size were built before and are still memoized, the earlier url with
            // its older timeout is returned instead.
            dimsUrl = ImageLoader.buildDimsUrl(requestUrl, width, height, timeout, developerCode, hashUrl);
        }
        return dimsUrl;
    }

    public static String buildDimsUrl(String requestUrl, int width, int height, long timeoutStamp)
    {
        return buildDimsUrl(requestUrl, width, height, timeoutStamp, DIMSv4_GLOBAL_DEVELOPER_KEY, DIMSv4_GLOBAL_SECRET_KEY);
    }

    public static String buildDimsUrl(String requestUrl, int width, int height, long timeoutStamp, String developerCode, String hashUrl)
    {
        String url = null;

        String dimsUrl;
        String timeoutValue;
        String hashMapKey;
        String signature;

        // The key holds only size and url, so on a hit the timeout, developerCode and hashUrl
        // passed in are not used.
        hashMapKey = buildResizedHashMapKey(requestUrl, width, height);
        dimsUrl = mTimedHashMap.get(hashMapKey);

        // An empty memo value is treated as a miss and rebuilt.
        if (!StringUtil.isNullOrEmpty(dimsUrl))
        {
            url = dimsUrl;
        }
        else
        {
            timeoutValue = String.valueOf(timeoutStamp);

            // The signature is computed over the raw requestUrl, while the url path below carries
            // it URL-encoded.
            signature = buildDimsResizeSignature(hashUrl, requestUrl, width, height, timeoutStamp);

            // The path is base/signature/timeout/resize/WxH/encoded-url.
            dimsUrl = String.format(DIMSv4_URL, developerCode);
            StringBuilder dimsUrlSB = new StringBuilder(dimsUrl);
            dimsUrlSB.append(signature);
            dimsUrlSB.append('/');
            dimsUrlSB.append(timeoutValue);
            dimsUrlSB.append('/');
            dimsUrlSB.append(DIMS_RESIZE_PARAM);
            dimsUrlSB.append('/');
            // A side of 0 is omitted, so width 0 and height 50 give "x50", matching the signature
            // input.
            if (width > 0)
            {
                dimsUrlSB.append(width);
            }
            dimsUrlSB.append('x');
            if (height > 0)
            {
                dimsUrlSB.append(height);
            }
            dimsUrlSB.append('/');

            try
            {
                // Encoding keeps the source url's slashes and query from being read as extra path
                // segments; if utf-8 is unsupported the url is left out of the path.
                dimsUrlSB.append(URLEncoder.encode(requestUrl, "utf-8"));
            }
            catch(UnsupportedEncodingException ex)
            {}

            url = dimsUrlSB.toString();
            // Stored only after a successful build, so the next call with the same size and url
            // returns this exact string.
            mTimedHashMap.put(hashMapKey, url);
        }
        return url;
    }


    /**
     * Build the signature used for the DIMS 4.0 url
     * @param hashUrl
     * @param requestUrl
     * @param width
     * @param height
     * @param timeoutStamp
     * @return
     */
    public static String buildDimsResizeSignature(String hashUrl, String requestUrl, int width, int height, long timeoutStamp)
    {
        String timeoutValue = String.valueOf(timeoutStamp);

        // For timeout T, key K, 100x50 and url U the input is "TKresize/100x50/U"; hashUrl comes
        // right after the timeout with no separator.
        StringBuilder toSignDimsUrl = new StringBuilder(timeoutValue);
        toSignDimsUrl.append(hashUrl);
        toSignDimsUrl.append(DIMS_RESIZE_PARAM);
        toSignDimsUrl.append("/");
        // a side of 0 is left out, as in the url
        if (width > 0)
        {
            toSignDimsUrl.append(width);
        }
        toSignDimsUrl.append('x');
        if (height > 0)
        {
            toSignDimsUrl.append(height);
        }
        toSignDimsUrl.append("/");
        toSignDimsUrl.append(requestUrl);
        // Keeps the first 7 hex characters of the 32-character MD5 string.
        return stringToMD5(toSignDimsUrl.toString()).substring(0, 7);
    }

    /**
     * A cached key for the resize query
     * @param requestUrl
     * @param width
     * @param height
     * @return
     */
    public static String buildResizedHashMapKey(String requestUrl, int width, int height)
    {
        StringBuilder hashedUrlSB = new StringBuilder();
        // Layout is resize, width, "x", height, url, so "img" at 100x50 gives "resize100x50img"; a
        // 0 side is kept here, unlike in the url.
        hashedUrlSB.append(DIMS_RESIZE_PARAM).append(width).append("x").append(height).append(requestUrl);
        return hashedUrlSB.toString();
    }

    /**
     * A cached key for the crop query
     * @param requestUrl
     * @param width
     * @param height
     * @param xPos
     * @param yPos
     * @return
     */
    public static String buildCroppedHashMapKey(String requestUrl, int width, int height, int xPos, int yPos)
    {
        StringBuilder hashedUrlSB = new StringBuilder();
        // Layout is crop, size, x, "+", y, url, so "img", 100x50 at 10,20 gives
        // "crop100x5010+20img".
        hashedUrlSB.append(DIMS_CROP_PARAM).append(width).append("x").append(height).append(xPos).append("+").append(yPos).append(requestUrl);
        return hashedUrlSB.toString();
    }

    public static String getDIMSUrlWithoutSignature(String requestUrl, int width, int height)
    {
        // No signature or timeout, and width and height are appended as given, so a zero side
        // appears as "0" rather than being omitted.
        return DIMSv3_URL + DIMS_RESIZE_PARAM + '/' + width + 'x' + height + '/' + "100/" + requestUrl.trim();
    }

    public static String getSignedDimsCropUrl(String url, int width, int height, int xPos, int yPos, boolean isPixelSize, long expirationTimeInSeconds)
    {
        return getSignedDimsCropUrl(url, width, height, xPos, yPos, isPixelSize, expirationTimeInSeconds, DIMSv4_GLOBAL_DEVELOPER_KEY, DIMSv4_GLOBAL_SECRET_KEY);
    }

    /**
     * Same steps as getSignedDimsUrl, but the offsets xPos and yPos are never scaled by mScale,
     * even when isPixelSize is false.
     */
    public static String getSignedDimsCropUrl(String url, int width, int height, int xPos, int yPos, boolean isPixelSize, long expirationTimeInSeconds, String developerCode, String hashUrl)
    {

        String dimsUrl = "";

        if (!StringUtil.isNullOrEmpty(url))
        {
            String requestUrl = url.trim();
            long timeout;

            if (!isPixelSize)
            {
                width = ImageLoader.scaleToPixels(width);
                height = ImageLoader.scaleToPixels(height);
            }

            if (expirationTimeInSeconds == 0L)
            {
                // The default expiration is now plus 86,400 seconds, as in getSignedDimsUrl.
                timeout = System.currentTimeMillis() / 1000L + DIMS_DEFAULT_TIMEOUT;
            }
            else
            {
                timeout =  expirationTimeInSeconds;
            }

            // As with resize, a memoized url for the same key is returned regardless of the
            // timeout passed.
            dimsUrl = ImageLoader.buildDimsCropUrl(requestUrl, width, height, xPos, yPos, timeout, developerCode, hashUrl);
        }
        return dimsUrl;
    }

    public static String buildDimsCropUrl(String requestUrl, int width, int height, int xPos, int yPos, long timeoutStamp)
    {
            return buildDimsCropUrl(requestUrl, width, height, xPos, yPos, timeoutStamp, DIMSv4_GLOBAL_DEVELOPER_KEY, DIMSv4_GLOBAL_SECRET_KEY);
    }

    public static String buildDimsCropUrl(String requestUrl, int width, int height, int xPos, int yPos, long timeoutStamp, String developerCode, String hashUrl)
    {
        String url = null;
        String dimsUrl;
        String timeoutValue;
        // The memo key includes the offsets, so crops of the same size at different positions are
        // kept apart.
        String hashMapKey = buildCroppedHashMapKey(requestUrl, width, height, xPos, yPos);
        dimsUrl = mTimedHashMap.get(hashMapKey);

        if (!StringUtil.isNullOrEmpty(dimsUrl))
        {
            url = dimsUrl;
        }
        else
        {
            timeoutValue = String.valueOf(timeoutStamp);

            String signature = buildDimsCropSignature(hashUrl, requestUrl, width, height, xPos, yPos, timeoutStamp);

            dimsUrl = String.format(DIMSv4_URL, developerCode);
            StringBuilder dimsUrlSB = new StringBuilder(dimsUrl);
            dimsUrlSB.append(signature);
            dimsUrlSB.append('/');
            dimsUrlSB.append(timeoutValue);
            dimsUrlSB.append('/');
            dimsUrlSB.append(DIMS_CROP_PARAM);
            dimsUrlSB.append('/');
            if (width > 0)
            {
                dimsUrlSB.append(width);
            }
            dimsUrlSB.append('x');
            if (height > 0)
            {
                dimsUrlSB.append(height);
            }
            // Offsets follow the size as "+x+y", so 100x50 at 10,20 gives "100x50+10+20".
            dimsUrlSB.append('+');
            dimsUrlSB.append(xPos);
            dimsUrlSB.append('+');
            dimsUrlSB.append(yPos);
            dimsUrlSB.append('/');
            // The source url is appended as is here, unlike the resize builder, which encodes it.
            dimsUrlSB.append(requestUrl);
            url = dimsUrlSB.toString();
            mTimedHashMap.put(hashMapKey, url);
        }
        return url;
    }

    public static String buildDimsCropSignature(String hashUrl, String requestUrl, int width, int height, int xPos, int yPos, long timeoutStamp)
    {
        String timeoutValue = String.valueOf(timeoutStamp);

        // Same layout as the resize signature with "crop/" and "+x+y" after the size; the url is
        // raw, matching the path above.
        StringBuilder toSignDimsUrl = new StringBuilder(timeoutValue);
        toSignDimsUrl.append(hashUrl);
        toSignDimsUrl.append(DIMS_CROP_PARAM);
        toSignDimsUrl.append('/');
        if (width > 0)
        {
            toSignDimsUrl.append(width);
        }
        toSignDimsUrl.append('x');
        if (height > 0)
        {
            toSignDimsUrl.append(height);
        }
        toSignDimsUrl.append('+');
        toSignDimsUrl.append(xPos);
        toSignDimsUrl.append('+');
        toSignDimsUrl.append(yPos);
        toSignDimsUrl.append('/');
        toSignDimsUrl.append(requestUrl);
        return stringToMD5(toSignDimsUrl.toString()).substring(0, 7);
    }

    public static String getDIMSCropUrlWithoutSignature(String requestUrl, int width, int height, int xPos, int yPos)
    {
        // Unsigned crop url; the size and offsets are appended as given and the source url is only
        // trimmed.
        return DIMSv3_URL + DIMS_CROP_PARAM + '/' + width + 'x' + height + '+' + xPos + '+' + yPos + '/'  + requestUrl.trim();
    }

}
