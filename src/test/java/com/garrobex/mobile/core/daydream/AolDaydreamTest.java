/*
 * Runs a daydream service in a Robolectric activity's window and checks how it lays a list of
 * image objects out as a self-scrolling row of pages. The helper builds the host and fills the
 * dream's list, then points the dream at the host's window and starts dreaming. It drains the main
 * looper before any view is read. On a phone each object gets a page; under sw600dp a page holds
 * several objects and unused slots are hidden.
 */
package com.garrobex.mobile.core.daydream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.uicore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
public class AolDaydreamTest extends StandInTest {

    /** A caller's daydream: its objects are the stand-in's icons, loaded once dreaming starts. */
    public static class IconDream extends AolDaydream {
        /**
         * Filled by the test before onDreamingStarted, which passes the list on as loaded.
         */
        final List<DaydreamObject> objects = new ArrayList<>();

        @Override
        public View.OnClickListener getClickListener() {
            return null;
        }

        @Override
        public int getDaydreamIcon() {
            return R.drawable.ic_launcher;
        }

        @Override
        public void onDreamingStarted() {
            super.onDreamingStarted();
            onLoadDayDreamObjectsComplete(objects, null);
        }
    }

    static class Icon extends DaydreamObject {
        Icon(int index, String name) {
            // A title joins index and name, such as 0mail or 1weather, which is what the caption
            // asserts expect.
            setDaydreamTitle(index + name);
            setDaydreamImageUrl(server.getUrl() + "moreapps/" + name + ".png");
        }

        @Override
        public void setDaydreamTitle(String daydreamTitle) {
            mDaydreamTitle = daydreamTitle;
        }

        @Override
        public void setDaydreamImageUrl(String daydreamImageUrl) {
            mDaydreamImageUrl = daydreamImageUrl;
        }

        @Override
        public String getDaydreamImageUrl(int desired_height, int desired_width) {
            // The requested size is ignored, so each object always asks for one url.
            return mDaydreamImageUrl;
        }
    }

    /** Runs the dream in an activity's window, as the system would, and returns its row of pages. */
    private LinearLayout dream(int count) {
        // AsyncTasks now run inline on the calling thread, so background work finishes before
        // control returns; only work posted to the main looper still waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IconDream dream = Robolectric.buildService(IconDream.class).create().get();
        for (int i = 0; i < count; i++) dream.objects.add(new Icon(i, i % 2 == 0 ? "mail" : "weather"));
        // Setting mWindow to the activity's window before onAttachedToWindow puts the dream's
        // content in the host, where findViewById reaches it.
        ReflectionHelpers.setField(dream, "mWindow", host.getWindow());
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        // Delivers results and image loads posted to the main thread before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, host.findViewById(R.id.daydream_icon_image).getVisibility());
        return (LinearLayout) ((DaydreamScroller) host.findViewById(R.id.scroll_view)).getChildAt(0);
    }

    private static void assertShows(View page, int imageId, DaydreamObject object) {
        ImageView image = (ImageView) page.findViewById(imageId);
        assertNotNull(image.getDrawable());
        assertSame(object, image.getTag());
    }

    @Test
    public void phoneShowsOnePagePerObject() {
        LinearLayout row = dream(3);

        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) assertShows(row.getChildAt(i), R.id.image_top, (DaydreamObject) row.getChildAt(i).getTag());

        // the row scrolls by itself, and the caption names the page in view
        DaydreamScroller scroller = (DaydreamScroller) row.getParent();
        TextView caption = (TextView) ((View) scroller.getParent()).findViewById(R.id.caption_top);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("0mail", caption.getText().toString());
        // Steps the clock a second at a time, at most 30 times, until the automatic scroll has
        // moved at least 300 pixels; by then the second page's title is expected.
        for (int s = 0; s < 30 && scroller.getScrollX() < 300; s++) looper.idleFor(Duration.ofSeconds(1));
        assertEquals("1weather", caption.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void sevenInchTabletShowsPagesOfFive() {
        LinearLayout row = dream(7);

        // Seven objects in pages of five make two pages, five on the first and two on the second.
        assertEquals(2, row.getChildCount());
        View second = row.getChildAt(1);
        assertShows(second, R.id.image_top2, (DaydreamObject) second.findViewById(R.id.caption_top2).getTag());
        // The second page holds objects 5 and 6, so its second slot shows 6mail, 6 being even.
        assertEquals("6mail", ((TextView) second.findViewById(R.id.caption_top2)).getText().toString());
        // With only two objects on that page the third slot is hidden but keeps its space,
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.image_top3).getVisibility());
    }
}
