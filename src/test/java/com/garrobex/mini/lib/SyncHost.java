/*
 * Shadows ContentResolver so sync requests queue in a static list that runSyncs drains through a
 * new MiniSyncAdapter each, after which the status is marked idle and every registered
 * SyncStatusObserver is told. The lists are static, so requests() compares the current application
 * with owner and clears both when a new test has begun; the request, pending and listener-adding
 * paths call it before touching the lists.
 */
package com.garrobex.mini.lib;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garrobex.mini.lib.syncadapter.MiniSyncAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import standin.StandInServer;

/**
 * Plays Android's sync manager, which Robolectric's ContentResolver lacks (it only records
 * requestSync): it keeps the requested syncs, runs them through the app's sync adapter and tells
 * the sync status listeners when syncing has stopped; and it starts the feed stand-in for the app. Use with {@code @Config(shadows = SyncHost.class)}.
 */
@Implements(ContentResolver.class)
public class SyncHost extends ShadowContentResolver {
    /**
     * Each request's extras in arrival order; runSyncs always takes the first.
     */
    private static final List<Bundle> requests = new ArrayList<Bundle>();
    private static final List<SyncStatusObserver> listeners = new ArrayList<SyncStatusObserver>();

    private static Application owner;

    /** Robolectric runs no resetter of a test's own shadow: a new test's application starts afresh. */
    private static List<Bundle> requests() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            requests.clear();
            listeners.clear();
        }
        return requests;
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // Also keeps the base shadow's record, whose syncRequests count runSyncs later zeroes.
        ShadowContentResolver.requestSync(account, authority, extras);
        requests().add(extras);
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // Account and authority are ignored: any queued request counts as pending.
        return !requests().isEmpty();
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // Called only to clear a previous test's listeners before this one is added.
        requests();
        listeners.add(callback);
        // The callback itself is the handle, so removeStatusChangeListener can find it by
        // equality.
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }

    /**
     * Starts the stand-in server and points the environment setting (the feed URL) at it. It also
     * forgets the syncs and listeners of earlier tests: Robolectric calls no resetter of a test's own shadow.
     */
    public static StandInServer startFeed(Context context) throws IOException {
        // Port 0 lets the system pick a free port; commit writes synchronously, so the URL is
        // stored when this returns.
        StandInServer server = new StandInServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.envConfigKey), server.getUrl()).commit();
        return server;
    }

    /** Runs the requested syncs in order, then reports the end of syncing; returns how many ran. */
    public static int runSyncs(Context context) {
        int ran = 0;
        Account account = MiniApplication.getSyncAccount();
        // The queue is checked again after each sync, so a request made by a running sync is run
        // in the same call and counted in ran.
        for (; !requests().isEmpty(); ran++) {
            new MiniSyncAdapter(context, true).onPerformSync(account, requests.remove(0),
                    MiniApplication.AUTHORITY, null, new SyncResult());
        }
        // Zeroes the base shadow's request count for this account and authority, matching the
        // emptied queue.
        getStatus(account, MiniApplication.AUTHORITY, true).syncRequests = 0;
        // Iterates a copy so a listener that removes itself during the callback causes no
        // ConcurrentModificationException.
        for (SyncStatusObserver listener : new ArrayList<SyncStatusObserver>(listeners)) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
        return ran;
    }

    @Resetter
    public static void reset() {
        // Clears the base shadow's state too, not only this class's lists.
        ShadowContentResolver.reset();
        requests.clear();
        listeners.clear();
    }
}
