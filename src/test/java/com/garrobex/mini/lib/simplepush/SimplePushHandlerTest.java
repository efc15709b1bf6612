/*
 * Follows pushes through PushHost into the app while MiniMainActivity moves between foreground and
 * background, checking the new-cards tip, the posted notifications and the intents behind them.
 * Each push carries title, msg and card_id fields, and the push preference is written straight to
 * shared preferences between pushes. dropSyncs empties SyncHost after the test, since the main
 * activity queues syncs that runSyncs never drains here.
 */
package com.garrobex.mini.lib.simplepush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.gcm.PushHost;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.ui.MiniMainActivity;
import com.garrobex.mini.lib.ui.NotificationShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class SimplePushHandlerTest {

    /** Robolectric runs no resetter of a custom shadow: drop the syncs the start asked for. */
    @After
    public void dropSyncs() {
        SyncHost.reset();
    }

    private static void push(Application app, String msg, String cardId) throws Exception {
        // Fields alternate key and value, as PushHost.push pairs them.
        PushHost.push(app, "title", "Mini", "msg", msg, "card_id", cardId);
    }

    private static void setPush(Application app, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefPushNotificationKey), on).commit();
    }

    @Test
    public void aPushShowsTheTipInTheForegroundAndPostsTheCardInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // setup leaves the activity resumed, which is the foreground case.
        ActivityController<MiniMainActivity> main = Robolectric.buildActivity(MiniMainActivity.class).setup();

        // in the foreground the river shows the tip instead of a notification
        setPush(app, true);
        push(app, "Park opens", "card-01-headline");
        assertEquals(0, notes.size());
        TextView tip = (TextView) main.get().findViewById(R.id.new_cards_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString().startsWith("1 new card"));

        // in the background the new-card notification is posted
        main.pause();
        // Pausing alone, without stopping, is enough for the app to post a notification.
        push(app, "Bridge reopens", "card-02-image");
        assertEquals(1, notes.size());
        Notification note = notes.getAllNotifications().get(0);
        // The wrapped intent reopens main with card_prefixurl followed by the card id as its data.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MiniMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(app.getString(R.string.card_prefixurl) + "card-02-image", tap.getDataString());

        // Inflates the notification's RemoteViews into a throwaway parent so its text and share
        // button can be inspected.
        View view = note.contentView.apply(app, new FrameLayout(app));
        assertEquals("Bridge reopens", ((TextView) view.findViewById(R.id.notificationtext)).getText().toString());
        // Drops the activities recorded earlier, so the next one read is the share activity.
        shadowOf(app).clearNextStartedActivities();
        view.findViewById(R.id.notificationshare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the same card URL as the tap intent, in its cardurl extra.
        assertEquals(tap.getDataString(), share.getStringExtra("cardurl"));

        // with the push preference off nothing is posted
        setPush(app, false);
        push(app, "Rain tomorrow", "card-03-image");
        // Still one: the earlier notification stays and none is added.
        assertEquals(1, notes.size());

        // back in the foreground a push takes the notification posted last out of the tray
        main.resume();
        push(app, "Sun returns", "card-04-quote");
        assertEquals(0, notes.size());
    }
}
