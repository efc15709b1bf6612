/*
 * Registers the app's one fixed sync account with the account manager, then closes at once,
 * without showing any screen. When the account is newly added, its name and type go back both as
 * the authenticator result and as the activity result.
 */
package com.garrobex.mini.lib.syncadapter;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garrobex.mini.lib.MiniApplication;

public class  AuthenticatorActivity extends AccountAuthenticatorActivity {

  /**
   * Extra keys offered to callers; neither key is read in this activity.
   */
  public final static String PARAM_USERNAME         = "username_mini";
  public final static String PARAM_AUTHTOKEN_TYPE   = "authtokenType";
  /**
   * Passed as the account password when the account is added.
   */
  public final static String PASSWORD_CONSTANT      = "PLACEHOLDER_PASSWORD";
  private static final String TAG = "AuthenticatorActivity";

  @Override
  public void onCreate(Bundle icicle) {
    Log.i(TAG, "onCreate(" + icicle + ")");
    super.onCreate(icicle);
    AccountManager mAccountManager = AccountManager.get(this);
    final Account account =
            new Account(MiniApplication.USERNAME_CONSTANT, MiniApplication.ACCOUNT_TYPE);
    //Add account to account manager
    boolean isAccountCreated = mAccountManager.addAccountExplicitly(account, PASSWORD_CONSTANT, null);
    if(isAccountCreated)
    {
            //If the account has been created successfully.
            final Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, MiniApplication.USERNAME_CONSTANT);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, MiniApplication.ACCOUNT_TYPE);
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
    }
    // Runs on both outcomes, so the activity always closes right after it is created.
    finish();
  }
}
