/*
 * Drives MainPreferenceActivity as a user would: before each test the launcher activity is built,
 * the second drawer row is clicked, and settings is built from the intent main started for result.
 * tap finds a preference's position in the settings list adapter and clicks it there; pick and
 * answer work on the newest alert dialog; each ends by idling the main looper so posted work has
 * run before the asserts. Tests that fetch over the network poll with await, sleeping between
 * idles so background threads can finish.
 */
package com.garrobex.mini.lib.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.SpannableString;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.CardReaderActivity;
import com.garrobex.mini.lib.ui.MiniMainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class MainPreferenceActivityTest extends StandInTest {

    private final MiniApplication app = (MiniApplication) RuntimeEnvironment.getApplication();
    private MiniMainActivity main;
    private ShadowActivity.IntentForResult settings;
    private MainPreferenceActivity prefs;

    @Before
    public void openSettingsFromTheDrawer() {
        main = Robolectric.buildActivity(MiniMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((ListView) main.findViewById(R.id.drawer_navigation)).performItemClick(null, 1, 1);
        // Kept so the request code can be checked and the settings result handed back to main
        // later.
        settings = shadowOf(main).getNextStartedActivityForResult();
        prefs = Robolectric.buildActivity(MainPreferenceActivity.class, settings.intent).setup().get();
    }

    private Preference pref(int key) {
        return prefs.findPreference(app.getString(key));
    }

    /** Taps the preference in the settings list, as the user does. */
    private void tap(int key) {
        // Items are compared by identity; a preference not in the adapter is never clicked, though
        // the looper is still idled.
        Preference pref = pref(key);
        ListAdapter adapter = prefs.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) prefs.getListView().performItemClick(null, i, i);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list preference and picks the entry at index in its dialog. */
    private void pick(int key, int index) {
        tap(key);
        // The dialog just opened by tap is the newest one; clickOnItem selects the entry at index,
        // which the list preference stores as its value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Clicks the given button of the newest alert dialog, such as the confirmation a pick opened.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Lets the main thread run until done holds (or about five seconds have passed). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the five seconds; on timeout it returns quietly and the
        // assertion that follows fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private int cards() {
        // Queries every row of the card table; finally closes the cursor even if getCount throws.
        Cursor c = app.getContentResolver().query(CardTableColumns.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void theDrawerOpensSettingsWithVersionPagesAndTheSecondVersionTapDialog() {
        // 100 is the request code main used to start settings; the version summary is the app's
        // 1.0.
        assertEquals(100, settings.requestCode);
        assertEquals("1.0", pref(R.string.prefVersionKey).getSummary());

        tap(R.string.prefEULATitle);
        Intent eula = shadowOf(prefs).getNextStartedActivity();
        assertEquals(CardReaderActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals("http://legal.example/mobileEULA", eula.getAction());
        tap(R.string.prefRateAppTitle);
        assertEquals(app.getString(R.string.app_market_url), shadowOf(prefs).getNextStartedActivity().getDataString());

        // The first tap on the version row opens nothing; only the second shows the dialog, whose
        // custom view holds dialog_fun.
        tap(R.string.prefVersionKey);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(R.string.prefVersionKey);
        TextView fun = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.getString(R.string.dialog_fun), fun.getText().toString());
    }

    @Test
    public void pushOffUnchecksAndDisablesSound() {
        CheckBoxPreference sound = (CheckBoxPreference) pref(R.string.prefNotificationSoundKey);
        // Sound starts disabled; the first push tap enables and checks it, the second unchecks and
        // disables it again.
        assertFalse(sound.isEnabled());
        tap(R.string.prefPushNotificationKey);
        assertTrue(sound.isEnabled() && sound.isChecked());
        tap(R.string.prefPushNotificationKey);
        assertFalse(sound.isEnabled() || sound.isChecked());
    }

    @Test
    public void aConfirmedEnvironmentWipesTheCardsAndTheFeedComesFromItsUrl() throws Exception {
        // old serves the first environment through startFeed; qa stands in for the one chosen
        // later.
        StandInServer old = SyncHost.startFeed(app);
        StandInServer qa = new StandInServer(0).start();
        try {
            SyncHost.runSyncs(app);
            // The first run fills the table with old's ten cards.
            assertEquals(10, cards());
            ListPreference env = (ListPreference) pref(R.string.envConfigKey);
            // Replaces the entry values so index 1 is qa's URL and index 0 the built-in feed URL.
            env.setEntryValues(new String[] {app.getString(R.string.feed_base_url), qa.getUrl()});

            // "No" keeps the environment
            pick(R.string.envConfigKey, 1);
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(old.getUrl(), app.getEnvURL());
            assertFalse(prefs.isFinishing());

            pick(R.string.envConfigKey, 1);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(prefs.isFinishing());
            // Hands the settings result code to main as onActivityResult, which must empty the
            // card table and finish main.
            shadowOf(main).receiveResult(settings.intent, shadowOf(prefs).getResultCode(), null);
            assertEquals(0, cards());
            assertTrue(main.isFinishing());

            // the next start syncs from the chosen environment alone
            old.stop();
            Robolectric.buildActivity(MiniMainActivity.class).setup();
            // The new main activity requests exactly one sync.
            assertEquals(1, SyncHost.runSyncs(app));
            assertEquals(10, cards());
        } finally {
            qa.stop();
            old.stop();
        }
    }

    @Test
    public void feedbackGoesToTheChosenMailAppWithRecipientSubjectAndVersion() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.nonLocalizedLabel = new SpannableString("Mail"); // a styled label
        // Registers the fake app for a SENDTO intent to feedback_email_id, so the feedback
        // dialog's grid lists it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", app.getString(R.string.feedback_email_id), null)), mail);

        tap(R.string.prefFeedbackKey);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0);

        Intent sent = shadowOf(prefs).getNextStartedActivity();
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        assertArrayEquals(new String[] {app.getString(R.string.feedback_email_id)},
                sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.feedback_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must start with the app name, " v", the version 1.0 and a newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_name) + " v1.0\n"));
    }

    @Test
    public void thePickedVideoOrientationReachesTheApp() {
        // Orientation starts at 2; picking index 0 stores 0 and sets the summary to Landscape.
        assertEquals(2, app.getVideoOrientation());
        pick(R.string.videoKey, 0);
        assertEquals(0, app.getVideoOrientation());
        assertEquals("Landscape", pref(R.string.videoKey).getSummary());
    }

    @Test
    public void moreAppsShowsTheStandInAppsAsIconTilesThatOpenTheStore() throws Exception {
        // moreapps.example (GetAppsTransaction.FEED_URL) is mapped to this machine, port 80: run as root
        StandInServer namedHosts = new StandInServer(80).start();
        try {
            final ListView list = prefs.getListView();
            list.setSelection(list.getCount() - 1);
            await(() -> list.findViewById(R.id.table_moreapps) != null
                    && ((TableLayout) list.findViewById(R.id.table_moreapps)).getChildCount() > 0);
            TableRow row = (TableRow) ((TableLayout) list.findViewById(R.id.table_moreapps)).getChildAt(0);
            // Both apps share the first row, in feed order.
            assertEquals(2, row.getChildCount());
            assertEquals("Mail", ((TextView) row.getChildAt(0).findViewById(R.id.text_app_name)).getText().toString());
            assertEquals("Weather", ((TextView) row.getChildAt(1).findViewById(R.id.text_app_name)).getText().toString());
            // mail.png's colour: the icon came from the stand-in
            ImageView mail = (ImageView) row.getChildAt(0).findViewById(R.id.iv_app_icon);
            // Icons load after the rows appear, so the pixel is polled separately before it is
            // asserted.
            await(() -> ((BitmapDrawable) mail.getDrawable()).getBitmap().getPixel(24, 24) == 0xff1e63c8);
            assertEquals(0xff1e63c8, ((BitmapDrawable) mail.getDrawable()).getBitmap().getPixel(24, 24));

            row.getChildAt(1).performClick();
            // Tapping the second tile opens that app's store page.
            assertEquals("market://details?id=com.garrobex.weather", shadowOf(prefs).getNextStartedActivity().getDataString());

            // bound twice before the list comes, not laid out yet: each app shows once, one a row
            Preference more = pref(R.string.prefMoreAppsTitle);
            // The first view is thrown away; the second binding must not add the apps a second
            // time.
            more.getView(null, list);
            TableLayout table = (TableLayout) more.getView(null, list).findViewById(R.id.table_moreapps);
            await(() -> table.getChildCount() > 0);
            // Two rows, not four, show the two bindings did not duplicate the apps.
            assertEquals(2, table.getChildCount());
            assertEquals(1, ((TableRow) table.getChildAt(1)).getChildCount());
        } finally {
            namedHosts.stop();
        }
    }
}
