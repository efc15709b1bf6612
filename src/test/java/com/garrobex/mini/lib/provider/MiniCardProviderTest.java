/*
 * Exercises the card content provider through the application's ContentResolver, both directly and
 * through UtilityMethods' lookups. The helpers insert rows by raw column names, so the tests also
 * pin those names, and each test starts from the tables Robolectric gives a new application.
 */
package com.garrobex.mini.lib.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import com.garrobex.mini.lib.utils.UtilityMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiniCardProviderTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void card(String uuid, long created) {
        ContentValues v = new ContentValues();
        v.put("uuid", uuid);
        v.put("created_unix", created);
        cr.insert(CardTableColumns.CONTENT_URI, v);
    }

    private void media(String uuid, String url, String type, String location) {
        ContentValues v = new ContentValues();
        v.put("article_uuid", uuid);
        v.put("url", url);
        v.put("type", type);
        v.put("location", location);
        cr.insert(CardMediaTableColumns.CONTENT_URI, v);
    }

    @Test
    public void answersTheQueriesOfUtilityMethods() {
        // Inserted out of time order, so answers must come from created_unix ordering: new (3000)
        // first, old (1000) last.
        card("old", 1000L);
        card("new", 3000L);
        card("mid", 2000L);
        // Only new has media; the thumbnail lookup must return the primary_video_thumbnail image
        // over the primary_image one.
        media("new", "http://x/video.mp4", "video", "primary_video");
        media("new", "http://x/first.png", "image", "primary_video_thumbnail");
        media("new", "http://x/second.png", "image", "primary_image");

        // the sort order carries the LIMIT
        assertEquals("new", UtilityMethods.getFirstCardUDID(cr));
        assertTrue(UtilityMethods.isCardExist(RuntimeEnvironment.getApplication(), "mid"));
        assertFalse(UtilityMethods.isCardExist(RuntimeEnvironment.getApplication(), "none"));
        assertEquals("http://x/first.png", UtilityMethods.getCardThumbnailUrl(RuntimeEnvironment.getApplication(), "new"));
        assertEquals("http://x/video.mp4", UtilityMethods.getCardVideoSourcelUrl(RuntimeEnvironment.getApplication(), "new"));
        // old has no media rows, so its thumbnail lookup returns null.
        assertNull(UtilityMethods.getCardThumbnailUrl(RuntimeEnvironment.getApplication(), "old"));

        Cursor river = cr.query(CardTableColumns.CONTENT_URI, null, null, null, CardTableColumns.DEFAULT_ORDER);
        // DEFAULT_ORDER puts the newest first, so the last row is the oldest card.
        river.moveToLast();
        assertEquals("old", river.getString(river.getColumnIndex("uuid")));
        river.close();
    }

    @Test
    public void deletingWithoutSelectionEmptiesTheTableAndNotifies() {
        card("a", 1L);
        final boolean[] changed = {false};
        // With a null handler onChange is called directly rather than posted, so the flag is set
        // when delete returns; true also covers URIs below CONTENT_URI.
        cr.registerContentObserver(CardTableColumns.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });

        // A null selection deletes every row, and the single card gives a count of 1.
        assertEquals(1, cr.delete(CardTableColumns.CONTENT_URI, null, null));
        // With the table empty getFirstCardUDID has no row to read and yields null.
        assertNull(UtilityMethods.getFirstCardUDID(cr));
        assertTrue(changed[0]);
    }
}
