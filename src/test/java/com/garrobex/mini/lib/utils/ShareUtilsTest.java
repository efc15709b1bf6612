/*
 * Checks ShareUtils against fake share apps registered through ShareCardTest.addShareApp.
 * getAppSpecificIntents reports which of six known apps are installed. shareCard sends a card's
 * title and link to the app behind a share-row icon, while email and any other view id go through
 * a chooser. APPS and ICONS are parallel: index i pairs a package with its row icon and with slot
 * i of the found array.
 */
package com.garrobex.mini.lib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.ui.ShareCardTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private static final String[] APPS = { "com.twitter.android", "com.facebook.katana",
            "com.google.android.apps.plus", "com.google.android.talk", "com.pinterest", "com.reddit.frontpage" };
    private static final int[] ICONS = { R.id.image_card_share_twitter, R.id.image_card_share_facebook,
            R.id.image_card_share_gplus, R.id.image_card_share_hangout, R.id.image_card_share_pinterest,
            R.id.image_card_share_reddit };
    /**
     * Share text is title, blank line, link and a trailing blank line.
     */
    private static final String TEXT = "Title\n\nhttp://news.example/1\n\n";

    /**
     * A field initializer, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void clearTheAppsFirstStart() {
        // Drops activities started while the activity was set up, so share() reads only the
        // share's start.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    /**
     * Returns null when the share started nothing.
     */
    private Intent share(int icon) {
        ShareUtils.shareCard(activity, icon, "Title", "http://news.example/1");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTargetIsFoundByItsPackageAndRedditByAnyPackageNamingIt() {
        // An unrelated share app is installed first, so an all-false result shows that detection
        // goes by package, not by any app taking text/plain.
        ShareCardTest.addShareApp("org.example.other");
        assertArrayEquals(new boolean[6], ShareUtils.getAppSpecificIntents(activity));
        for (int i = 0; i < APPS.length; i++) {
            ShareCardTest.addShareApp(APPS[i]);
            boolean[] found = ShareUtils.getAppSpecificIntents(activity);
            for (int j = 0; j < APPS.length; j++) {
                // After the first i + 1 apps are added, slots 0 to i are true and the rest false;
                // i = 1 gives true, true, false, false, false, false.
                assertEquals(APPS[j], j <= i, found[j]);
            }
        }
    }

    @Test
    public void eachShareRowIconSendsTheCardToItsOwnApp() {
        ShareCardTest.addShareApp("org.example.other");
        assertNull(share(R.id.image_card_share_twitter)); // not installed: nothing starts
        for (String app : APPS) {
            ShareCardTest.addShareApp(app);
        }
        for (int i = 0; i < APPS.length; i++) {
            Intent sent = share(ICONS[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
            if (ICONS[i] == R.id.image_card_share_gplus) {
                assertEquals(APPS[i], sent.getPackage()); // through ShareCompat, to the package
            } else {
                // The other icons start the exact component that addShareApp registered, package
                // plus ".Share".
                assertEquals(APPS[i] + ".Share", sent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void emailAndAnyOtherViewShareThroughAChooser() {
        // Email sends SENDTO with a mailto URI inside a chooser rather than to one app.
        Intent chooser = share(R.id.image_card_share_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(TEXT, mail.getStringExtra(Intent.EXTRA_TEXT));

        // View.NO_ID is not a share-row icon, so it gets the general chooser titled share_via
        // around a text/plain send.
        chooser = share(View.NO_ID);
        assertEquals(activity.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
