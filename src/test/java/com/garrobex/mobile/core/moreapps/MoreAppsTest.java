/*
 * Checks the more-apps list against a feed on the local test server. The phone view and the tablet
 * fragment each show the apps for their screen size and open the store on a tap. forceGetAppList
 * answers its listener once, and a failed or offline fetch answers without apps. MoreAppsManager
 * is a singleton and FEED_URL is static, so setUp resets both and the feed url is restored after
 * each test.
 */
package com.garrobex.mobile.core.moreapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.uicore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends StandInTest {

    /**
     * Read once at class load so restoreFeedUrl can put the original value back.
     */
    private static final String FEED_URL = GetAppsTransaction.FEED_URL;

    @Before
    public void setUp() {
        GetAppsTransaction.FEED_URL = server.getUrl() + "moreapps/apps.xml";
        // The manager outlives each test, so listeners and apps from an earlier test are dropped
        // here.
        MoreAppsManager.getInstance().clearListeners();
        MoreAppsManager.getInstance().getMoreAppsList().clear();
        // tasks run at once; their results still reach the main thread through its looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Later tests fetch from the feed's own host (stubs/hosts) again. */
    @After
    public void restoreFeedUrl() {
        GetAppsTransaction.FEED_URL = FEED_URL;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Every adapter item is cast to App.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((App) adapter.getItem(i)).getName());
        return names;
    }

    private static void assertTapOpens(Activity activity, ListView list, int position, String url) {
        // The list must already have laid out its rows, since getChildAt only returns children
        // that exist on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        // The store is opened by starting an activity whose data is the store url; Robolectric
        // records it instead of launching it.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void viewListsThePhoneAppsWithIconsAndTapOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoreAppsView view = new MoreAppsView(activity);
        activity.setContentView(view);
        // Delivers the fetch result the new view is waiting on.
        idle();

        // featured first; the tablet-only app and this app itself are left out
        assertEquals(Arrays.asList("Mail", "Weather"), names(view.mListView.getAdapter()));
        // A second idle lets the icon loads started by the new rows deliver their images.
        idle();
        assertNotNull(((ImageView) view.mListView.getChildAt(1).findViewById(R.id.app_icon)).getDrawable());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        assertTapOpens(activity, view.mListView, 1, "market://details?id=com.garrobex.weather");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void fragmentListsTheTabletApps() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreAppsListFragment fragment = MoreAppsListFragment.newInstance(-1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();

        // At sw600dp the list differs from the phone's: the tablet-only app comes first and
        // Weather is absent.
        assertEquals(Arrays.asList("News HD", "Mail"), names(fragment.getListAdapter()));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
        assertTapOpens(activity, fragment.getListView(), 0, "market://details?id=com.garrobex.newshd");

        // once the fragment is gone a later fetch leaves it alone
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // A fresh fetch after removal must leave the detached fragment alone; the test passes as
        // long as nothing throws.
        new GetAppsTransaction().execute();
        idle();
    }

    @Test
    public void forceGetAppListCallsBackOnce() {
        List<MoreAppsForceGetEvent> events = new ArrayList<>();
        MoreAppsManager.getInstance().forceGetAppList(RuntimeEnvironment.getApplication(), events::add);
        idle();
        // This second fetch, after the first answer, reaches no listener, so events stays at one.
        new GetAppsTransaction().execute();
        idle();

        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getAppList().size());

        // without a network it answers at once, without apps
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoreAppsManager.getInstance().forceGetAppList(RuntimeEnvironment.getApplication(), events::add);
        assertEquals(2, events.size());
        assertNull(events.get(1).getAppList());
    }

    @Test
    public void aFailedFetchShowsTheErrorAndAnswersWithoutApps() {
        GetAppsTransaction.FEED_URL = server.getUrl() + "moreapps/missing.xml";
        List<MoreAppsForceGetEvent> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is made after the request but before idle, so both the listener and the view
        // receive the failed result.
        MoreAppsManager.getInstance().forceGetAppList(activity, events::add);
        MoreAppsView view = new MoreAppsView(activity);
        idle();

        assertEquals(activity.getString(R.string.data_fetch_error), ((TextView) view.findViewById(R.id.info)).getText().toString());
        assertNull(events.get(0).getAppList());
    }
}
