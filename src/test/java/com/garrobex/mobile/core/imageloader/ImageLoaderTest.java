/*
 * Exercises the static image loader against a local HTTP server. It covers two loads sharing one
 * download, the memory cache answering synchronously, saving to internal storage, scaling, and
 * fallbacks on failure. It also covers loads routed through a resizing server on port 80 and
 * signed resize and crop urls. Each test starts a fresh server and clears the cache, and every
 * answer goes to one listener that records the url and bitmap in step, which awaitResults polls.
 */
package com.garrobex.mobile.core.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garrobex.mobile.core.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private final List<Bitmap> results = new ArrayList<Bitmap>();
    private final List<String> urls = new ArrayList<String>();
    /**
     * urls and results grow together, one entry per callback, so index i in both lists belongs to
     * the same answer.
     */
    private final ImageLoader.Listener listener = new ImageLoader.Listener() {
        @Override
        public void onResult(String url, Bitmap image) {
            urls.add(url);
            results.add(image);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; getUrl then reports the one in use.
        server = new StandInServer(0).start();
        ImageLoader.init(context);
        // The cache is static, so a bitmap left by an earlier test would answer from memory and
        // skip the download.
        ImageLoader.clearCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitResults(int count) throws InterruptedException {
        // Callbacks are posted to the main thread, so each pass sleeps 20 ms for the background
        // download and then idles the looper; after 10 s it stops and the assert reports the
        // shortfall.
        for (long end = System.currentTimeMillis() + 10000; results.size() < count && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void loadsAnImageOnceThenFromTheCache() throws Exception {
        String url = server.getUrl() + "files/sample.png";
        // two callers at once share one download
        assertNotNull(ImageLoader.load(url, listener));
        // A non-null return marks a load still in flight; both calls get the same bitmap from one
        // fetch.
        assertNotNull(ImageLoader.load(url, listener));
        awaitResults(2);
        Bitmap image = results.get(0);
        assertEquals(24, image.getWidth());
        assertSame(image, results.get(1));
        assertEquals(url, urls.get(0));

        // Now cached, the call returns null and the listener has already run by the time it
        // returns, which is why results.get(2) needs no wait.
        assertNull(ImageLoader.load(url, listener));
        assertSame(image, results.get(2));

        ImageLoader.saveImageLocally(context, url);
        // The saved file sits in the app's files directory under oldStringToMD5 of the url.
        assertTrue(new File(context.getFilesDir(), StringUtil.oldStringToMD5(url)).length() > 0);
    }

    @Test
    public void scalesInTheBackgroundAndFallsBackToTheDefaultImage() throws Exception {
        String url = server.getUrl() + "files/sample.png";
        // The 24-pixel sample is scaled to 12 by 12 and kept under the url and that size, which
        // getScaledBitmapByName reads back.
        ImageLoader.loadImageWithPixelSize(url, true, 12, 12, listener, true);
        awaitResults(1);
        assertEquals(12, results.get(0).getWidth());
        assertSame(results.get(0), ImageLoader.getScaledBitmapByName(url, 12, 12));
        // from the cache it is heard under the same url
        assertNull(ImageLoader.loadImageWithPixelSize(url, true, 12, 12, listener, true));
        assertEquals(url, urls.get(1));

        Bitmap fallback = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The file is not on the server, so the listener is given the fallback bitmap passed in.
        ImageLoader.load(server.getUrl() + "files/missing.png", fallback, listener);
        awaitResults(3);
        assertSame(fallback, results.get(2));
        // without a default image a failed download is still heard, with null
        ImageLoader.load("http://127.0.0.1:1/files/sample.png", listener);
        awaitResults(4);
        assertNull(results.get(3));

        // a landscape 4:3 image kept at 3:4
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 40 by 30 PNG asked for 30 wide and 40 high comes back 40 high.
        Bitmap portrait = ImageLoader.getScaledBitmapFromStream(new ByteArrayInputStream(png.toByteArray()), "landscape", 30, 40, true);
        assertEquals(40, portrait.getHeight());
    }

    @Test
    public void loadsASizedImageThroughTheResizingServer() throws Exception {
        String url = server.getUrl() + "files/sample.png";
        // The finally block frees port 80 even when the wait fails, so later tests can bind it
        // again.
        StandInServer dims = new StandInServer(80).start(); // images.example, see stubs/hosts
        try {
            // Without the trailing flag the size is asked of the resizing server, which returns
            // exactly 16 by 8; the listener still hears the original url.
            ImageLoader.loadImageWithPixelSize(url, true, 16, 8, listener);
            awaitResults(1);
        } finally {
            dims.stop();
        }
        assertEquals(16, results.get(0).getWidth());
        assertEquals(8, results.get(0).getHeight());
        assertEquals(url, urls.get(0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void signsDimsUrls() throws Exception {
        String url = "http://media.example/a b.jpg";
        // At xhdpi, density 2, with the flag false, 50 by 25 becomes 100x50. The signature is the
        // first seven hex characters of the MD5 of expiry, key and operation path followed by the
        // raw url. The url in the path is URL-encoded, so its space becomes a plus.
        String resize = ImageLoader.getSignedDimsUrl(url, 50, 25, false, 1400000000L);
        String signature = ImageLoader.stringToMD5("1400000000YOUR_DIMS_SECRET_KEYresize/100x50/" + url).substring(0, 7);
        assertEquals("http://images.example/dims-shared/dims4/GLOB/" + signature + "/1400000000/resize/100x50/"
                + URLEncoder.encode(url, "utf-8"), resize);
        // a url stays the same while it is cached, whatever expiry is asked for later
        assertEquals(resize, ImageLoader.getSignedDimsUrl(url, 100, 50, true, 0L));
        // a zero side is left out of the url and of what is signed
        signature = ImageLoader.stringToMD5("1400000000YOUR_DIMS_SECRET_KEYresize/x25/" + url).substring(0, 7);
        // With the flag true the sizes are used as given, so 0 by 25 gives x25 and not x50.
        assertTrue(ImageLoader.getSignedDimsUrl(url, 0, 25, true, 1400000000L).endsWith(signature + "/1400000000/resize/x25/" + URLEncoder.encode(url, "utf-8")));

        // Crop takes width, height and the x and y offsets, written as 30x20+5+6; unlike resize,
        // the url is appended without encoding.
        String crop = ImageLoader.getSignedDimsCropUrl(url, 30, 20, 5, 6, true, 1400000000L);
        signature = ImageLoader.stringToMD5("1400000000YOUR_DIMS_SECRET_KEYcrop/30x20+5+6/" + url).substring(0, 7);
        assertEquals("http://images.example/dims-shared/dims4/GLOB/" + signature + "/1400000000/crop/30x20+5+6/" + url, crop);
    }
}
