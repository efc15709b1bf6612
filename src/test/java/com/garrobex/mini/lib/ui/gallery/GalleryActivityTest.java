package com.garrobex.mini.lib.ui.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mini.lib.ui.ShareCardTest;
import com.garrobex.mini.lib.widget.AspectImageGestureControl;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends StandInTest {

    @Test
    public void theGalleryPagesItsImagesWithAThumbnailStripAndSharesTheShownOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> images = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) images.add(server.getUrl() + "feed/images/image-" + i + ".png");
        // The title and guid extras become the shared text; the image list is the galleryList
        // extra.
        Intent intent = new Intent(app, GalleryActivity.class).putStringArrayListExtra("galleryList", images)
                .putExtra("title", "Harbour lights").putExtra("guid", "http://mini.example/card/card-02-image");
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.articleViewPager);
        final AdapterView<?> strip = (AdapterView<?>) gallery.findViewById(R.id.gallery_horizontal);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, strip.getCount());

        // the shown page and the strip's thumbnails get the served images
        ShareCardTest.idleUntil(() -> hasImage((ImageView) pager.findViewById(R.id.slideshowImage))
                && hasImage((ImageView) strip.getChildAt(0)));
        assertTrue(pager.findViewById(R.id.slideshowImage) instanceof AspectImageGestureControl);
        // Thumbnails are 64 dp wide, converted with the screen density: 64 px at density 1, 128 px
        // at density 2.
        assertEquals(Math.round(64 * gallery.getResources().getDisplayMetrics().density), strip.getChildAt(0).getLayoutParams().width);

        // the strip follows the pages, and a thumbnail tap turns the page
        pager.setCurrentItem(2);
        assertEquals(2, strip.getSelectedItemPosition());
        // A tap on strip position 1 (null view, id 1) turns the pager to page 1, and the strip
        // keeps that selection.
        strip.performItemClick(null, 1, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, strip.getSelectedItemPosition());

        // share image saves the shown image and offers it to share
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.menu_shareimg));
        // After the tap the shown image is list index 1, image-2, saved under its URL's file name.
        final File saved = new File(Environment.getExternalStorageDirectory(), "Mini/Images/image-2.png");
        // Saving finishes off the main thread, so this waits for the chooser to start.
        ShareCardTest.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        assertTrue(saved.length() > 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries the saved file's URI as the stream and
        // title, blank line, guid, blank line as the text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Harbour lights\n\nhttp://mini.example/card/card-02-image\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
        // the new file goes to the media scanner
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // started without a list, share image has nothing to share
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)).setup().get();
        shadowOf(empty).clickMenuItem(R.id.menu_shareimg);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSavedImageIsScannedAndADownloadCutShortLeavesNoFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each slot starts as "none", a value the callback never sends. Waiting on it tells a
        // callback still to come apart from one that came with null.
        final String[] heard = {"none", "none"};
        NetworkCache.downloadAndSaveImage(app, server.getUrl() + "feed/images/anim.gif", path -> heard[0] = path);
        ShareCardTest.idleUntil(() -> !"none".equals(heard[0]));
        File saved = new File(Environment.getExternalStorageDirectory(), "Mini/Images/anim.gif");
        assertEquals("file://" + saved, heard[0]);
        // The saved file matches the stub's size, so the whole image was written.
        assertEquals(new File("stubs/data/feed/images/anim.gif").length(), saved.length());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // the connection drops after the first bytes of the image
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = socket.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nGIF89a".getBytes());
                } catch (IOException e) {
                }
            }).start();
            NetworkCache.downloadAndSaveImage(app, "http://127.0.0.1:" + socket.getLocalPort() + "/cut.gif", path -> heard[1] = path);
            // The wait stays inside the try block, so the socket is not closed before the download
            // ends.
            ShareCardTest.idleUntil(() -> !"none".equals(heard[1]));
        }
        assertNull(heard[1]);
        // The failed download reports null and leaves no partial file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mini/Images/cut.gif").exists());
    }

    /**
     * A null view counts as not loaded, so a wait can start before the view exists.
     */
    private static boolean hasImage(ImageView view) {
        return view != null && view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }
}
