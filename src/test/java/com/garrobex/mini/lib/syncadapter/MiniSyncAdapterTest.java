/*
 * Calls MiniSyncAdapter.onPerformSync directly, as the sync manager would, then inspects the
 * stored cards and media through the ContentResolver. The feed comes from a local StandInServer,
 * whose URL is written into the default preferences under the envConfigKey string.
 * MiniApplication.CONTINUATION_ID is a static that carries the paging cursor between syncs and
 * between tests, so it is reset before each one. Within a test, call order matters, because a
 * continuation sync uses the ID the previous sync left behind.
 */
package com.garrobex.mini.lib.syncadapter;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.provider.CardMediaTableColumns;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.utils.UtilityMethods;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MiniSyncAdapterTest {
    private StandInServer server;
    private MiniApplication app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; getUrl reports the address it actually bound.
        server = new StandInServer(0).start();
        app = (MiniApplication) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.envConfigKey), server.getUrl()).commit();
        // "-1" is the value left when there is no next page, as the xlarge test asserts; it must
        // be reset because the static outlives each test.
        MiniApplication.CONTINUATION_ID = "-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What Android's sync manager does for a requested sync. */
    private SyncResult sync(String continuation) {
        Bundle extras = new Bundle();
        // The "continuation" extra is the page cursor; null asks for the first page.
        extras.putString("continuation", continuation);
        SyncResult result = new SyncResult();
        new MiniSyncAdapter(app, true).onPerformSync(MiniApplication.getSyncAccount(), extras,
                MiniApplication.AUTHORITY, null, result);
        return result;
    }

    private int count(android.net.Uri uri, String selection, String... args) {
        // A null selection with no args counts every row in the table.
        Cursor c = cr.query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String typeOf(String uuid) {
        Cursor c = cr.query(CardTableColumns.CONTENT_URI, new String[] {"type"}, "uuid = ?", new String[] {uuid}, null);
        // This assumes the card exists; on an empty cursor getString would throw.
        c.moveToFirst();
        String type = c.getString(0);
        c.close();
        return type;
    }

    @Test
    public void firstSyncStoresTheFirstPageWithItsMedia() throws Exception {
        sync(null);

        // A phone page holds ten cards, card-01 to card-10. The stored continuation names card-11,
        // the first card of the page after.
        assertEquals(10, count(CardTableColumns.CONTENT_URI, null));
        assertEquals("card-01-headline", MiniApplication.FIRST_CARD_UUID);
        assertEquals("card-11-video", MiniApplication.CONTINUATION_ID);
        assertEquals("twitter", typeOf("card-06-twitter"));
        // an image card whose media is a .gif is stored as a gif card
        assertEquals("gif", typeOf("card-03-image"));

        String thumbnail = UtilityMethods.getCardThumbnailUrl(app, "card-02-image");
        assertEquals(server.getUrl() + "feed/images/image-1.png", thumbnail);
        HttpURLConnection image = (HttpURLConnection) new URL(thumbnail).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        image.disconnect();
        assertEquals("http://www.youtube.com/watch?v=vid0000001", UtilityMethods.getCardVideoSourcelUrl(app, "card-05-video"));
        assertEquals(server.getUrl() + "feed/images/video.png", UtilityMethods.getCardVideoThumbnailUrl(app, "card-05-video"));
    }

    @Test
    public void theContinuationFetchesAndStoresTheNextPage() {
        sync(null);
        // Passing the stored ID fetches from card-11 on, which is eight more cards: 10 + 8 = 18.
        sync(MiniApplication.CONTINUATION_ID);

        assertEquals(18, count(CardTableColumns.CONTENT_URI, null));
        assertTrue(UtilityMethods.isCardExist(app, "card-18-twitter"));
        assertEquals(server.getUrl() + "feed/images/image-3.png", UtilityMethods.getCardThumbnailUrl(app, "card-14-image"));
        // a short last page keeps the continuation; the newest card stays first
        assertEquals("card-11-video", MiniApplication.CONTINUATION_ID);
        assertEquals("card-01-headline", MiniApplication.FIRST_CARD_UUID);
    }

    @Test
    public void aFailedFetchTellsTheSyncManagerToTryAgain() {
        // hasSoftError is what tells the sync manager to retry later. Here it is expected both for
        // an HTTP error and for a server that no longer accepts connections.
        assertFalse(sync(null).hasError());
        // the feed answers 404 for an unknown continuation
        assertTrue(sync("no-such-card").hasSoftError());
        server.stop();
        assertTrue(sync(null).hasSoftError());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletGetsAllCardsInOnePageAndNoContinuation() {
        // On an xlarge screen all 18 cards come in one page, so the continuation stays at the "-1"
        // set in setUp.
        sync(null);

        assertEquals(18, count(CardTableColumns.CONTENT_URI, null));
        assertEquals("-1", MiniApplication.CONTINUATION_ID);
    }

    @Test
    public void syncingAgainKeepsOneCopyOfEachCardAndItsStar() {
        sync(null);
        int media = count(CardMediaTableColumns.CONTENT_URI, null);
        ContentValues star = new ContentValues();
        star.put(CardTableColumns.FAVOURITE, 1);
        // The star is set between syncs, which checks that the second sync keeps existing rows by
        // uuid rather than dropping and reinserting them.
        cr.update(CardTableColumns.CONTENT_URI, star, "uuid = ?", new String[] {"card-02-image"});

        sync(null);

        assertEquals(10, count(CardTableColumns.CONTENT_URI, null));
        // The media count must not grow either, so media rows are not duplicated on a re-sync.
        assertEquals(media, count(CardMediaTableColumns.CONTENT_URI, null));
        assertEquals(1, count(CardTableColumns.CONTENT_URI, "uuid = ? AND favouritearticle = 1", "card-02-image"));
        assertEquals("gif", typeOf("card-03-image"));
    }
}
