package com.garrobex.mini.lib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.ui.cards.BaseMiniCard;
import com.garrobex.mini.lib.ui.cards.StaggeredCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class MiniMainActivityStartTest {

    /**
     * Reads the card through the child view's tag, so the position must be one of the grid's
     * laid-out children, not any adapter row.
     */
    private static String uuidAt(GridView river, int position) {
        return ((BaseMiniCard) river.getChildAt(position).getTag()).getUuid();
    }

    @Test
    public void theLauncherOpensTheRiverAndASyncShowsTheCardsNewestFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandInServer server = SyncHost.startFeed(app);
        try {
            // Taking the intent from the package manager ties the start to the manifest's launcher
            // entry rather than to a hand-built intent.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MiniMainActivity activity = Robolectric.buildActivity(MiniMainActivity.class, launch).setup().get();

            assertNotNull(activity.getSupportActionBar());
            assertTrue(activity.findViewById(R.id.drawer_layout_navigation) instanceof DrawerLayout);
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("river") instanceof StaggeredCardFragment);
            GridView river = (GridView) activity.findViewById(R.id.staggeredCardView2);
            // Before any sync the adapter has no rows at all.
            assertEquals(0, river.getCount());

            // the first launch asks for one sync
            assertEquals(1, SyncHost.runSyncs(app));
            // The sync fills the river from another thread, so the loop sleeps and drains the main
            // looper until a child appears. It gives up after 100 rounds of 20 ms, about 2 s, and
            // the count assertion below then reports the timeout.
            for (int i = 0; i < 100 && river.getChildCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // All ten feed cards become rows, and the first three uuids pin the newest-first
            // order.
            assertEquals(10, river.getCount());
            assertEquals("card-01-headline", uuidAt(river, 0));
            assertEquals("card-02-image", uuidAt(river, 1));
            assertEquals("card-03-image", uuidAt(river, 2));
            assertEquals("City council backs new riverside park",
                    ((BaseMiniCard) river.getChildAt(0).getTag()).getHeadline());
        } finally {
            server.stop();
        }
    }
}
