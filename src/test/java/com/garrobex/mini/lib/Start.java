package com.garrobex.mini.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.earlyaccesssdk.MessageActivity;
import com.garrobex.mini.lib.ui.cards.BaseMiniCard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The app's start (README, "Start"): `mvn -B -q test -Dtest=Start`. It plays Android's part only:
 * the feed stand-in with its sample cards, the environment setting pointed at it, the activities
 * the app starts and the manifest's launcher activity, the app's sync adapter for each sync the app
 * requests; then it saves the screen to target/start.png and prints the cards shown. The stand-ins
 * also answer on port 80 for the hosts the code names (stubs/hosts), so it runs as root; the
 * updates stand-in says the build has expired, and the alarm the app then sets opens its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MiniApplication app = (MiniApplication) RuntimeEnvironment.getApplication();
        StandInServer server = SyncHost.startFeed(app);
        StandInServer namedHosts = new StandInServer(80).start();
        try {
            // what the application started at its start (the sync account), then the launcher
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
                launch(started);
            }
            // The launcher intent comes from the package manager, so the manifest's launcher entry
            // decides which activity is shown.
            Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Android's sync manager: each sync the app asks for runs through its sync adapter (5 s)
            for (int round = 0; round < 50; round++) {
                // Syncs requested during a round run in the next one; the sleep lets background
                // threads progress before the looper idle delivers what they posted.
                SyncHost.runSyncs(app);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = main.getWindow().getDecorView();
            // Sized from the laid-out decor view; a zero width or height would make createBitmap
            // throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
            printCards(screen);
            // The dialog sits in its own window, so only its title is reported.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Over it, not drawn, a dialog: " + shadowOf(dialog).getTitle());
            }
            // Android's alarm: the activity its pending intent names
            ShadowAlarmManager.ScheduledAlarm alarm =
                    shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            if (alarm != null) {
                // getSavedIntent gives the Intent the PendingIntent was built from, whose
                // component launch then starts.
                Intent shown = shadowOf(alarm.operation).getSavedIntent();
                Activity message = launch(shown);
                System.out.println("Then " + message.getClass().getSimpleName() + ": "
                        + ((TextView) message.findViewById(com.garrobex.earlyaccesssdk.R.id.message)).getText());
                System.out.println("Its button downloads " + shown.getStringExtra(MessageActivity.EXTRA_KEY_DOWNLOAD_URL));
            }
        } finally {
            namedHosts.stop();
            server.stop();
        }
    }

    /**
     * Loads the class named by the intent's component and runs it through setup (create, start,
     * postCreate, resume, visible); an intent without a component throws NullPointerException.
     */
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first walk: a view tagged with a BaseMiniCard is printed if any part of it is on
     * screen and its children are not searched; other groups are searched child by child.
     */
    private static void printCards(View view) {
        if (view.getTag() instanceof BaseMiniCard) {
            BaseMiniCard card = (BaseMiniCard) view.getTag();
            if (view.getGlobalVisibleRect(new Rect())) {
                System.out.println(card.getCardTypeString() + ": " + card.getHeadline());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printCards(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
