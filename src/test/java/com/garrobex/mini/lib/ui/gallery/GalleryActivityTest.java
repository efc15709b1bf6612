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
import com.garrobex.mini.lib.ui.ShareCardTest;
import com.garrobex.mini.lib.widget.AspectImageGestureControl;

import java.io.File;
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
        assertEquals(Math.round(64 * gallery.getResources().getDisplayMetrics().density), strip.getChildAt(0).getLayoutParams().width);

        // the strip follows the pages, and a thumbnail tap turns the page
        pager.setCurrentItem(2);
        assertEquals(2, strip.getSelectedItemPosition());
        strip.performItemClick(null, 1, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, strip.getSelectedItemPosition());

        // share image saves the shown image and offers it to share
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.menu_shareimg));
        final File saved = new File(Environment.getExternalStorageDirectory(), "Mini/Images/image-2.png");
        ShareCardTest.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        assertTrue(saved.length() > 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Harbour lights\n\nhttp://mini.example/card/card-02-image\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // started without a list, share image has nothing to share
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)).setup().get();
        shadowOf(empty).clickMenuItem(R.id.menu_shareimg);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean hasImage(ImageView view) {
        return view != null && view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }
}
