/*
 * Bound service that hands the system the account authenticator for the app's sync account. The
 * system binds it when an account of this type is added or used. addAccount answers with an intent
 * for AuthenticatorActivity, carrying the response object so the activity can report the new
 * account. confirmCredentials returns null, and the remaining operations throw
 * UnsupportedOperationException. The account takes part in sync only; it is never used for tokens.
 */
package com.garrobex.mini.lib.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the app's sync account. The account has no credentials: adding one opens
 * AuthenticatorActivity, which stores it.
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        // Built once per service instance, so every bind returns the same binder.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder through which the system calls the Authenticator's methods.
        return mAuthenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        /**
         * Kept so addAccount can build an intent aimed at this app's activity.
         */
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options) {
            Intent intent = new Intent(mContext, AuthenticatorActivity.class);
            // The response object lets AuthenticatorActivity hand the result back to whoever asked
            // for the account.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // KEY_INTENT tells AccountManager to launch this intent instead of taking an account
            // from the bundle.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) {
            // A null bundle means no result is given here.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
