/*
 * Checks the account wiring under Robolectric in three ways. Starting the application should open
 * AuthenticatorActivity, which adds exactly one account of MiniApplication.ACCOUNT_TYPE and
 * finishes with RESULT_OK. The authenticator's addAccount should answer with an intent for that
 * same activity. The manifest's authenticator and sync adapter services should declare the account
 * type and authority that MiniApplication uses.
 */
package com.garrobex.mini.lib.syncadapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.garrobex.mini.lib.MiniApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {

    @Test
    public void theStartAddsTheSyncAccountThatSyncsTarget() {
        // Robolectric creates the application before the test runs, so the activity it started
        // while coming up is already recorded and is read here without any launch by the test.
        MiniApplication app = (MiniApplication) RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), started.getComponent().getClassName());

        // Only create() is run, because the activity is expected to add the account and finish
        // inside onCreate.
        Activity activity = Robolectric.buildActivity(AuthenticatorActivity.class, started).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Account[] accounts = AccountManager.get(app).getAccountsByType(MiniApplication.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(MiniApplication.getSyncAccount(), accounts[0]);

        // ShadowContentResolver counts requests per account and authority, so a count of one shows
        // the sync targets AUTHORITY on the account just added.
        MiniApplication.requestSync();
        assertEquals(1, ShadowContentResolver.getStatus(accounts[0], MiniApplication.AUTHORITY).syncRequests);
    }

    @Test
    public void addingTheAccountFromTheSystemOpensTheActivity() throws Exception {
        // The response, features and options are all null, so only the account type shapes the
        // returned bundle and its KEY_INTENT entry.
        Bundle result = new AuthenticatorService.Authenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, MiniApplication.ACCOUNT_TYPE, null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** The services the system binds, with the account type and authority the code uses. */
    @Test
    public void theManifestDeclaresTheAuthenticatorAndTheSyncAdapter() throws Exception {
        // Both services must name the same account type, or the system would not pair the sync
        // adapter with the accounts the authenticator creates.
        assertEquals(MiniApplication.ACCOUNT_TYPE, declared("android.accounts.AccountAuthenticator", "accountType"));
        assertEquals(MiniApplication.ACCOUNT_TYPE, declared("android.content.SyncAdapter", "accountType"));
        assertEquals(MiniApplication.AUTHORITY, declared("android.content.SyncAdapter", "contentAuthority"));
        // onBind must return a binder for the SyncAdapter action; a null binder would leave the
        // system nothing to bind.
        assertNotNull(Robolectric.setupService(MiniSyncService.class).onBind(new Intent("android.content.SyncAdapter")));
    }

    /**
     * Resolves this package's service for the action with GET_META_DATA, reads the XML resource
     * its meta-data stores under a key equal to the action, and returns the android-namespace
     * attribute of the root element. If no service matches, info is null and this throws.
     */
    private static String declared(String action, String attribute) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt(action));
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
    }
}
