/*
 * Checks both ways a river card is shared. The front share icon opens a dialog listing the
 * installed apps that take text/plain, and the picked app receives the card. A card link sent as a
 * new intent shows the flipped card, whose share row sends straight to one app. Two fake share
 * apps are registered before the activity starts, so the dialog lists exactly two rows. The public
 * helpers addShareApp and idleUntil are also used by the gallery and share-utility tests.
 */
package com.garrobex.mini.lib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class ShareCardTest {
    /**
     * Expected share text is the first card's headline, a blank line, its card link and a trailing
     * blank line.
     */
    private static final String TEXT = "City council backs new riverside park\n\nhttp://mini.example/card/card-01-headline\n\n";

    /** Installs an app with an activity that takes text/plain ACTION_SEND. */
    public static ComponentName addShareApp(String pkg) {
        // The shadow package manager answers queries made anywhere in the app, so an app
        // registered here is seen by every later intent lookup in the same test.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(pkg, pkg + ".Share");
        // The activity is registered before its filter is attached. The filter carries
        // CATEGORY_DEFAULT because implicit activity starts only match filters that declare it.
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws its checked exception only for a malformed type, and rethrowing
            // it as an AssertionError fails the test at once.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Lets the main looper run (and its clock move) until done, for work of other threads. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls up to 500 rounds of 20 ms, about 10 s of wall time. Each round also moves the
        // looper clock 20 ms, so delayed posts fire as well as immediate ones. The final assertion
        // fails the test if done never became true.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // Volley delivers images after 100 ms
        }
        assertTrue(done.call());
    }

    /**
     * Reads a dialog row's label; the pick below relies on that label starting with the app's
     * package name.
     */
    private static String label(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.categoryText)).getText().toString();
    }

    /**
     * Sends only an ACTION_DOWN at (1,1), with no matching up event; the started intent is read
     * right after each press, so the share icons act on touch down.
     */
    private static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void aCardIsSharedThroughTheChooserOrItsShareRow() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ComponentName mail = addShareApp("org.example.mail");
        ComponentName twitter = addShareApp("com.twitter.android");
        StandInServer server = SyncHost.startFeed(app);
        try {
            ActivityController<MiniMainActivity> controller = Robolectric.buildActivity(MiniMainActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            final MiniMainActivity activity = controller.get();
            SyncHost.runSyncs(app);
            final GridView river = (GridView) activity.findViewById(R.id.staggeredCardView2);
            // Cards come from the sync on another thread, so this waits until the first one is
            // laid out.
            idleUntil(() -> river.getChildCount() > 0);
            // Drops activities started during setup, so the next read returns the share.
            shadowOf(app).clearNextStartedActivities();

            // the headline card's front share icon opens the chooser; the picked app gets the card
            press(river.getChildAt(0).findViewById(R.id.front_share_source));
            // Runs the posted work that shows the dialog before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
            assertEquals(2, apps.getCount());
            // Row order is not fixed, so the row is found by label: if row 0 names the mail
            // package the pick is 0, otherwise 1.
            int pick = label(apps, 0).startsWith(mail.getPackageName()) ? 0 : 1;
            apps.performItemClick(apps.getChildAt(pick), pick, 0);
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(mail, sent.getComponent());
            assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));

            // a card link opens the flipped card, whose share row sends straight to its app
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mini.example/card/card-01-headline")));
            // Waits for the flipped card's share row to be inflated, which happens after the link
            // is handled.
            idleUntil(() -> activity.findViewById(R.id.container_card_flipped)
                    .findViewById(R.id.image_card_share_twitter) != null);
            View row = activity.findViewById(R.id.container_card_flipped).findViewById(R.id.card_layout_share);
            assertEquals(View.VISIBLE, row.getVisibility());
            // The row shows icons only for installed apps: the twitter package is registered,
            // facebook's is not, so its icon is gone.
            assertEquals(View.GONE, row.findViewById(R.id.image_card_share_facebook).getVisibility());
            press(row.findViewById(R.id.image_card_share_twitter));
            sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(twitter, sent.getComponent());
            assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop();
        }
    }
}
