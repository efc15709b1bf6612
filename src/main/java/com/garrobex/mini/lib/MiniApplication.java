/*
 * Starts the app and keeps state that the feed screens read and write through static fields.
 * onCreate names the push service before the parent start-up runs, then readies preferences, image
 * loading and utilities, and sets MiniApi.ENV_URL_PREFIX. It also opens the account screen once if
 * no sync account exists. requestSync asks the system to sync the fixed account against the
 * provider authority at once. Pending pushes are kept one per card id; a listener set by the
 * visible screen is told their count.
 */
package com.garrobex.mini.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.garrobex.gcm.CloudManager;
import com.garrobex.mini.lib.metrics.MetricsCloudApplication;
import com.garrobex.mini.lib.model.INotificationListener;
import com.garrobex.mini.lib.model.Notification;
import com.garrobex.mini.lib.network.AOLImageLoader;
import com.garrobex.mini.lib.simplepush.SimplePushHandler;
import com.garrobex.mini.lib.syncadapter.AuthenticatorActivity;
import com.garrobex.mini.lib.utils.StaticUtils;
import com.garrobex.mini.lib.utils.StorageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * The app: holds the feed state shared by the screens, the sync account and the pending push
 * notifications.
 */
public class MiniApplication extends MetricsCloudApplication {

    /**
     * The sync account's name; with ACCOUNT_TYPE it identifies the one account that getSyncAccount
     * builds.
     */
    public static final String USERNAME_CONSTANT = "Mini";
    public static final String ACCOUNT_TYPE = "com.garrobex.mini";
    /**
     * The content provider authority that requestSync names; it must match the provider's declared
     * authority.
     */
    public static final String AUTHORITY = "com.garrobex.mini.lib.provider";

    /** The next page's continuation id; "-1" means the first page. */
    public static String CONTINUATION_ID = "-1";
    public static String FIRST_CARD_UUID = null;
    public static String loadingCardURL = null;
    public static boolean[] shareIntents = new boolean[6];
    /**
     * Main-thread handler that turns an HTTP status in msg.what into a toast, so any thread may
     * post to it.
     */
    public static Handler mErrorHandler;

    /**
     * Set and read only through the static foreground/background methods.
     */
    private static boolean sForeGround = false;

    /**
     * Synchronized because pushes may be stored off the main thread while the UI counts or clears
     * them.
     */
    private final Map<String, Notification> mNotifications =
            Collections.synchronizedMap(new HashMap<String, Notification>());
    private INotificationListener mNotificationListener;

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the push service name is already set when the parent
        // start-up runs.
        CloudManager.setServiceName(this, SimplePushHandler.class.getName());
        super.onCreate();
        StorageUtils.setGlobalPreference(this);
        AOLImageLoader.init(this);
        StaticUtils.init(this);
        // Read once at start; a later change to the environment setting only takes effect on the
        // next process start.
        MiniApi.ENV_URL_PREFIX = getEnvURL();
        mErrorHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int text = R.string.feed_error_server;
                // 400 maps to the request message and 410 to the unreachable one; every other code
                // keeps the generic server message.
                if (msg.what == HttpStatus.SC_BAD_REQUEST) {
                    text = R.string.feed_error_request;
                } else if (msg.what == HttpStatus.SC_GONE) {
                    text = R.string.feed_error_unreachable;
                }
                Toast.makeText(MiniApplication.this, text, Toast.LENGTH_LONG).show();
            }
        };
        // the sync account is made once, by the authenticator's activity
        if (AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE).length == 0) {
            // NEW_TASK is needed because an Application context has no task of its own to start an
            // activity in.
            startActivity(new Intent(this, AuthenticatorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static Account getSyncAccount() {
        // A new Account with the same name and type each call; Account equality uses both fields,
        // so every instance stands for the one account.
        return new Account(USERNAME_CONSTANT, ACCOUNT_TYPE);
    }

    public static void requestSync() {
        Bundle bundle = new Bundle();
        // MANUAL and EXPEDITED together ask for a sync now, ahead of the system's own scheduling.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getSyncAccount(), AUTHORITY, bundle);
    }

    public static boolean isAppForeGround() {
        return sForeGround;
    }

    public static void setAppStatusForeGround() {
        sForeGround = true;
    }

    public static void setAppStatusBackGround() {
        sForeGround = false;
    }

    /** The feed base URL: the environment setting, else the default one. */
    public String getEnvURL() {
        // The stored environment URL wins; with none stored, the feed_base_url resource is used.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.envConfigKey), getString(R.string.feed_base_url));
    }

    /** 0 landscape, 1 portrait, 2 unspecified. */
    public int getVideoOrientation() {
        // Stored as a string preference; a stored value that is not an integer makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.videoKey), "2"));
    }

    /**
     * Keeps the push for the card.
     *
     * @return whether a push for that card was already kept
     */
    public boolean setNotification(String title, String msg, String cardId) {
        // A second push for the same card replaces the first, so the count stays one per card; put
        // returns the replaced entry, hence the null test.
        return mNotifications.put(cardId, new Notification(title, msg)) != null;
    }

    public void setNotificationListener(INotificationListener listener) {
        mNotificationListener = listener;
    }

    public void sendForegroundNotification() {
        // Nothing is shown when no screen has set a listener.
        if (mNotificationListener != null) {
            mNotificationListener.showForeGroundNotification(getNotificationsCount());
        }
    }

    public int getNotificationsCount() {
        // Counts distinct card ids, not pushes received.
        return mNotifications.size();
    }

    public void clearNotifications() {
        mNotifications.clear();
    }
}
