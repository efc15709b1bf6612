/*
 * Launches MiniMainActivity through the launcher intent, card links and Kik intents, and checks
 * its user-facing jobs against a feed server started by SyncHost. SyncHost is also installed as a
 * shadow; SyncHost.runSyncs performs the syncs requested so far and returns how many it ran, and
 * each test asserts that count. Statics in MiniApplication and StaggeredCardFragment carry paging,
 * the newest card and the load-more flag across activity instances, so they are reset before and
 * after every test. Waiting goes through await, which alternates short sleeps with main-looper
 * idling until loaders and syncs have shown their results. The river is the staggered GridView,
 * and its rows are cursor rows that carry a uuid. The later tests fix the rules these jobs rest
 * on: offline behaviour, when flings and pulls act, and late callbacks reaching a destroyed
 * screen.
 */
package com.garrobex.mini.lib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.garrobex.gcm.PushHost;
import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.prefs.MainPreferenceActivity;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.cards.BaseMiniCard;
import com.garrobex.mini.lib.ui.cards.StaggeredCardFragment;
import com.garrobex.mini.lib.utils.StorageUtils;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.kik.platform.KikClient;
import com.kik.platform.KikData;
import com.kik.platform.KikMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/** The main screen's jobs, run from the activity the manifest starts, over the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class MiniMainActivityJobsTest {
    private MiniApplication app;
    private StandInServer server;
    private ActivityController<MiniMainActivity> controller;
    private MiniMainActivity activity;

    @Before
    public void startFeed() throws Exception {
        // Reset on entry as well, so state left by another test class cannot leak in.
        resetStatics();
        app = (MiniApplication) RuntimeEnvironment.getApplication();
        server = SyncHost.startFeed(app);
        // The application may start an activity as it comes up; clearing here means later reads
        // see only this test's starts.
        shadowOf(app).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's user taps
    }

    @After
    public void stopFeed() {
        // A test that destroys its own activity sets controller to null, so teardown does not
        // destroy it twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        resetStatics();
    }

    private static void resetStatics() {
        MiniApplication.CONTINUATION_ID = "-1";
        MiniApplication.FIRST_CARD_UUID = null;
        MiniApplication.loadingCardURL = null;
        StaggeredCardFragment.isLoadMore = false;
    }

    private MiniMainActivity launch(Intent intent) {
        // The controller is kept so that teardown, newIntent and explicit destroys all act on this
        // same instance.
        controller = Robolectric.buildActivity(MiniMainActivity.class, intent).setup();
        return activity = controller.get();
    }

    private Intent launcher() {
        // Uses the manifest's launcher entry, so launches go through the same intent filter the
        // system would use.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private GridView river() {
        return (GridView) activity.findViewById(R.id.staggeredCardView2);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, roughly ten seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the requested syncs and waits until the river shows that many cards. */
    private void sync(int syncs, final int cards) throws InterruptedException {
        assertEquals(syncs, SyncHost.runSyncs(app));
        // The child count check also requires the views to be laid out, not just the adapter to
        // hold the rows.
        await(() -> river().getCount() == cards && river().getChildCount() > 0);
    }

    private String uuidAt(int position) {
        // The adapter returns its cursor already moved to that position.
        Cursor c = (Cursor) river().getItemAtPosition(position);
        return c.getString(c.getColumnIndexOrThrow("uuid"));
    }

    /**
     * Sends down, ten moves and up along x = 50. For example, a drag from 20 to 400 moves 38
     * pixels per step, spread over about 100 ms of event time.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** A pull on the river and the reload menu each run a sync that shows the stand-in's cards. */
    @Test
    public void pullToRefreshAndReloadShowTheFeedsCards() throws Exception {
        StorageUtils.setPreference("firstTime", true, StorageUtils.PREF_TYPE_BOOL); // not the first launch
        launch(launcher());
        // With firstTime set, the launch requests no sync, so the river starts empty.
        assertEquals(0, river().getCount());

        // A downward drag starting near the top is a pull-to-refresh, and it must request exactly
        // one sync.
        drag(activity.findViewById(R.id.ptr_layout), 20, 400);
        sync(1, 10);
        assertEquals("card-01-headline", uuidAt(0));

        // Emptying the table empties the river through its loader, so the reload's sync has to
        // bring the cards back from zero.
        app.getContentResolver().delete(CardTableColumns.CONTENT_URI, null, null);
        await(() -> river().getCount() == 0);
        assertTrue(activity.findViewById(R.id.menu_reload).performClick());
        sync(1, 10);
    }

    /** A fling towards the end of the river syncs the next page. */
    @Test
    public void flingingToTheEndLoadsTheNextPage() throws Exception {
        launch(launcher());
        sync(1, 10);
        river().fling(20000);
        // idleFor advances the looper clock by two seconds so the fling's scroll runs to its end
        // and any load-more request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next page adds cards card-11 to card-18 to the first ten, and the newest card stays
        // at the top.
        sync(1, 18);
        assertEquals("card-01-headline", uuidAt(0));
    }

    /** Launches after an earlier session stored the cards from the given one on; returns the new-cards tip. */
    private Button launchAfterASessionThatStoredTheCardsFrom(String uuid) {
        Bundle page = new Bundle();
        page.putString("continuation", uuid);
        // A sync with a continuation stores the cards from that uuid on, as an earlier session
        // would have; firstTime then makes the launch skip its own first sync.
        ContentResolver.requestSync(MiniApplication.getSyncAccount(), MiniApplication.AUTHORITY, page);
        assertEquals(1, SyncHost.runSyncs(app));
        StorageUtils.setPreference("firstTime", true, StorageUtils.PREF_TYPE_BOOL);
        launch(launcher());
        return (Button) activity.findViewById(R.id.new_cards_tip);
    }

    /** Cards newer than the newest stored one show the tip; its tap syncs them in at the top. */
    @Test
    public void theNewCardsTipShowsTheCountAndItsTapLoadsThem() throws Exception {
        // Only card-04 onwards is stored, so card-01 to card-03 are newer than the newest stored
        // card, which makes three.
        Button tip = launchAfterASessionThatStoredTheCardsFrom("card-04-quote");
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("3 new cards\u00a0\u00a0\u00a0\u2191", tip.getText().toString());
        tip.performClick();
        sync(1, 18);
        // After the tip's sync, the top card laid out must be the newest, card-01.
        assertEquals("card-01-headline", ((BaseMiniCard) river().getChildAt(0).getTag()).getUuid());
        await(() -> tip.getVisibility() == View.GONE);
    }

    /** The river's view of the card, scrolled into sight. */
    private View card(String uuid) throws InterruptedException {
        for (int p = 0; p < river().getCount(); p++) {
            if (uuid.equals(uuidAt(p))) {
                // setSelection scrolls the river; the wait covers layout, and the child index is
                // the position relative to the first visible one.
                river().setSelection(p);
                final int position = p;
                await(() -> river().getFirstVisiblePosition() <= position && position <= river().getLastVisiblePosition());
                return river().getChildAt(p - river().getFirstVisiblePosition());
            }
        }
        throw new AssertionError(uuid);
    }

    /** The flipped card shown, null when none is, "?" in between. */
    private String flipped() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container_card_flipped);
        int frame = activity.findViewById(R.id.frame_card_flipped).getVisibility();
        int container = activity.findViewById(R.id.container_card_flipped).getVisibility();
        if (f == null && frame == View.GONE && container == View.GONE) {
            return null;
        }
        // Any mix of fragment and container visibility gives "?", so awaitFlipped keeps waiting
        // through a flip or close that is only half done.
        return f != null && frame == View.VISIBLE && container == View.VISIBLE ? f.getArguments().getString(CardFlippedFragment.ARG_ID_UUID) : "?";
    }

    private void awaitFlipped(final String uuid) throws InterruptedException {
        await(() -> Objects.equals(uuid, flipped()));
    }

    /** Taps the card, which flips. */
    private void flip(String uuid) throws InterruptedException {
        assertTrue(card(uuid).performClick());
        awaitFlipped(uuid);
    }

    /** A tap on a card opens its source in the reader; a tap on a video card flips it, back closes it. */
    @Test
    public void aTapOpensTheReaderOrFlipsAVideoCardAndBackClosesIt() throws Exception {
        Intent source = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/daily-courier"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the headline's source URL, yet the tap must still open
        // CardReaderActivity with that URL as its action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(source, browser);
        launch(launcher());
        sync(1, 10);

        assertTrue(card("card-01-headline").performClick());
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://news.example/daily-courier", reader.getAction());
        assertNull(flipped());

        flip("card-05-video");
        // The first back only closes the flipped card; the second back finishes the activity.
        activity.onBackPressed();
        awaitFlipped(null);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private int starIcon() {
        MenuItem star = ((ActionMenuItemView) activity.findViewById(R.id.menu_starred)).getItemData();
        return shadowOf(star.getIcon()).getCreatedFromResId();
    }

    private int starred(String uuid) {
        Cursor c = app.getContentResolver().query(CardTableColumns.CONTENT_URI, new String[] {"favouritearticle"}, "uuid = ?", new String[] {uuid}, null);
        c.moveToFirst();
        int starred = c.getInt(0);
        c.close();
        return starred;
    }

    /** The star of a flipped card is kept in the card when it closes and shown when it opens again. */
    @Test
    public void theStarSurvivesClosingAndReopeningTheCard() throws Exception {
        launch(launcher());
        sync(1, 10);
        flip("card-05-video");
        // The plain icon means unstarred; after the tap, the blue icon means starred.
        assertEquals(R.drawable.ic_action_favorites_hlite, starIcon());
        assertTrue(activity.findViewById(R.id.menu_starred).performClick());
        assertEquals(R.drawable.ic_action_favorites_blue_hlite, starIcon());
        // The star lives in the flipped card until it closes, so the table reads 0 before back and
        // 1 after.
        assertEquals(0, starred("card-05-video"));
        activity.onBackPressed();
        awaitFlipped(null);
        assertEquals(1, starred("card-05-video"));

        flip("card-05-video");
        // On reopening, the icon is read back from the stored star, and this may happen after the
        // flip settles.
        await(() -> starIcon() == R.drawable.ic_action_favorites_blue_hlite);
        activity.supportInvalidateOptionsMenu(); // as the end of a sync does
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_favorites_blue_hlite, starIcon());
        activity.findViewById(R.id.menu_starred).performClick(); // unstar
        activity.onBackPressed();
        awaitFlipped(null);
        assertEquals(0, starred("card-05-video"));
    }

    /** The drawer's Home closes the flipped card, its Settings opens the settings screen. */
    @Test
    public void theDrawersHomeClosesTheCardAndSettingsOpensTheSettings() throws Exception {
        launch(launcher());
        sync(1, 10);
        flip("card-05-video");
        ListView drawer = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer_navigation)).getListView();
        // The drawer has two entries: position 0 is Home and position 1 is Settings.
        assertEquals(2, drawer.getCount());

        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        awaitFlipped(null);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainPreferenceActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result with request code 100.
        assertEquals(100, settings.requestCode);
    }

    /** A card link opens that card after the sync that brings it, or at once when it is stored. */
    @Test
    public void aCardLinkOpensThatCardAfterTheNextSyncOrNow() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mini.example/card/card-05-video"));
        // The link must resolve to MiniMainActivity through the manifest's intent filter.
        assertEquals(MiniMainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        launch(link);
        // The card is not stored yet, so nothing opens until the sync brings it in.
        assertNull(flipped());
        sync(1, 10);
        awaitFlipped("card-05-video");
        activity.onBackPressed();
        awaitFlipped(null);

        // The card is already stored, so a new link opens it at once, with no sync.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mini.example/card/card-01-headline")));
        awaitFlipped("card-01-headline");
    }

    /** A Kik message opens the card it links; after a Kik pick, the tapped card goes back to Kik. */
    @Test
    public void aKikMessageOpensItsCardAndAKikPickSendsTheTappedCard() throws Exception {
        launch(launcher());
        sync(1, 10);
        // A Kik message carries the card link in EXTRA_TEXT.
        controller.newIntent(new Intent().putExtra(KikClient.EXTRA_TYPE, KikData.TYPE_MESSAGE)
                .putExtra(Intent.EXTRA_TEXT, "http://mini.example/card/card-02-image"));
        awaitFlipped("card-02-image");
        activity.onBackPressed();
        awaitFlipped(null);

        controller.newIntent(new Intent().putExtra(KikClient.EXTRA_TYPE, KikData.TYPE_PICK).putExtra(KikClient.EXTRA_CONVO_ID, "convo-7"));
        shadowOf(activity).clearNextStartedActivities();
        // After a pick, a tap sends the card to that conversation instead of flipping it.
        card("card-02-image").performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KikClient.ACTION_SEND, sent.getAction());
        assertEquals("convo-7", sent.getStringExtra(KikClient.EXTRA_CONVO_ID));
        assertEquals("Northern lights over the harbour", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("http://mini.example/card/card-02-image", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(KikMessage.EXTRA_IMAGE));
        assertNull(flipped());

        // opened again from the launcher, a tap opens the card again
        controller.newIntent(launcher());
        flip("card-05-video");
    }

    // The rules the river's jobs rest on

    /** Offline, neither the first launch, nor a pull, nor the reload menu asks for a sync. */
    @Test
    public void offlineNothingAsksForASync() throws Exception {
        // A null active network is how offline is set up here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(launcher());
        PullToRefreshLayout pull = (PullToRefreshLayout) activity.findViewById(R.id.ptr_layout);
        drag(pull, 20, 400);
        // The pull must not even enter the refreshing state.
        assertFalse(pull.isRefreshing());
        activity.findViewById(R.id.menu_reload).performClick();
        assertEquals(0, SyncHost.runSyncs(app));
        // firstTime stays FALSE, so the next launch that is online still counts as the first one.
        assertEquals(Boolean.FALSE, StorageUtils.getPreference("firstTime", StorageUtils.PREF_TYPE_BOOL));
    }

    /** Only a fling near the end loads more, once until the page comes; a pull away from the top is a scroll. */
    @Test
    public void onlyAFlingNearTheEndLoadsMoreAndOnlyAtTheTopAPullRefreshes() throws Exception {
        launch(launcher());
        sync(1, 10);
        // With card 8 in view the river is away from the top, so the same drag that refreshed
        // earlier is only a scroll and must request no sync.
        river().setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(river().getLastVisiblePosition() >= 8);
        drag(activity.findViewById(R.id.ptr_layout), 20, 400);
        assertEquals(0, SyncHost.runSyncs(app));

        ContentValues untyped = new ContentValues(); // a card the feed gave no type is flung past too
        untyped.putNull("type");
        app.getContentResolver().update(CardTableColumns.CONTENT_URI, untyped, "uuid = ?", new String[] {"card-01-headline"});
        river().setSelection(0);
        river().fling(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fling back up must not request another page, and sync(1, 18) checks that exactly one
        // sync ran.
        river().fling(-20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sync(1, 18);
    }

    /** Leaving while the new-cards check runs: its answer comes to a river that has gone. */
    @Test
    public void theNewCardsCheckEndingAfterTheRiverHasGoneShowsNothing() throws Exception {
        List<Runnable> checks = new ArrayList<>();
        // AsyncTask work is collected instead of executed, so the checks can be run by hand before
        // the activity goes away.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        launchAfterASessionThatStoredTheCardsFrom("card-04-quote");
        for (int i = 0; i < checks.size(); i++) {
            checks.get(i).run();
        }
        // The checks have already run, but their results are still queued; the activity is
        // destroyed first, so idling delivers them to a destroyed river, and the test passes if
        // nothing throws.
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push in the foreground after the river was closed, its next start being offline, reaches no closed river. */
    @Test
    public void aPushAfterTheRiverWasClosedReachesNoClosedRiver() throws Exception {
        launch(launcher());
        controller.pause().stop().destroy();
        StorageUtils.setPreference("firstTime", false, StorageUtils.PREF_TYPE_BOOL); // as after an environment change
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(launcher());
        PushHost.push(app, "title", "Mini", "msg", "Park opens", "card_id", "card-01-headline");
        // The push names a stored card; the test checks only that the push handler logs no error.
        assertTrue(ShadowLog.getLogsForTag("CloudIntentService").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    /** Ten or more new cards: the tip's tap drops the stored cards, so only the newest page is shown. */
    @Test
    public void tenNewCardsReplaceTheStoredOnes() throws Exception {
        // Stored from card-11 on, so card-01 to card-10 are newer, which makes ten.
        final Button tip = launchAfterASessionThatStoredTheCardsFrom("card-11-video");
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(tip.getText().toString().startsWith("10 new cards"));
        tip.performClick();
        sync(1, 10);
        // Only the newest page of ten is shown, and card-11 from the earlier session is gone.
        assertFalse(UtilityMethods.isCardExist(app, "card-11-video"));
    }
}
