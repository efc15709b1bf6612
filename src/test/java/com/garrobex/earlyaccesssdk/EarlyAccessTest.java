package com.garrobex.earlyaccesssdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.ui.MiniMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/** Binds port 80 (updates.example, see stubs/hosts) as root; beside other runs use `unshare -n`. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class EarlyAccessTest {

    /** Robolectric runs no resetter of a custom shadow: drop the syncs the start asked for. */
    @After
    public void dropSyncs() {
        SyncHost.reset();
    }

    @Test
    public void anExpiredAnswerIsKeptAndShowsTheMessageEvenOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(EarlyAccess.PREFS_NAME, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The server is started before the activity, because setting up the activity is what
        // starts the check.
        StandInServer server = new StandInServer(80).start();
        try {
            // setup runs create, start and resume, and the expiry check starts from there; its
            // answer arrives later, which is why the loop below waits for it.
            Robolectric.buildActivity(MiniMainActivity.class).setup();
            // Waits at most 250 rounds of 20 ms, about 5 s. Each round idles the main looper so
            // that callbacks the check posted there run and can write the flag; the loop stops
            // early once the flag is true.
            for (int i = 0; i < 250 && !prefs.getBoolean(EarlyAccess.PREF_KEY_PERSISTED_IS_EXPIRED, false); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so port 80 is freed even when setup or the wait throws.
            server.stop();
        }
        String message = prefs.getString(EarlyAccess.PREF_KEY_PERSISTED_EXPIRATION_MESSAGE, null);
        String url = prefs.getString(EarlyAccess.PREF_KEY_PERSISTED_DOWNLOAD_URL, null);
        // The message is passed as the assertion text, so a failure prints the message that was
        // actually stored; a null message fails here with a NullPointerException instead.
        assertTrue(message, message.contains("(version 1.0)"));
        // ShadowProcess records the kill instead of performing it, so the test keeps running after
        // the app asked to end its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The scheduled alarm's PendingIntent still holds the intent it was built from; that
        // intent names the activity the alarm will open.
        Intent shown = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), shown.getComponent().getClassName());

        // the message and its button, which opens the download in a browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for a view intent on the download URL, so that a package manager
        // lookup for that intent finds a browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, shown).setup().get();
        // The activity is built from the alarm's own intent, so its message view shows what the
        // intent carried, which must equal the persisted message.
        assertEquals(message, ((TextView) activity.findViewById(R.id.message)).getText().toString());
        activity.findViewById(R.id.ok_button).performClick();
        // The click must start a view of the download URL and then finish the message activity.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // offline, the kept answer is shown again
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Runs with the same version as the first start, so only the persisted answer can supply
        // the message and URL that the new alarm carries.
        EarlyAccess.init(app, "app", "1.0", EarlyAccess.TYPE_PROD_HOST);
        Intent again = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(message, again.getStringExtra(MessageActivity.EXTRA_KEY_EXPIRATION_MESSAGE));
        assertEquals(url, again.getStringExtra(MessageActivity.EXTRA_KEY_DOWNLOAD_URL));
    }
}
