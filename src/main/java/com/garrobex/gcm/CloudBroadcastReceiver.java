/*
 * Receives GCM broadcasts and passes each intent to CloudIntentService.start, which takes a wake
 * lock and starts the service; the broadcast result is set to RESULT_OK only when both context and
 * intent are non-null.
 */
package com.garrobex.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM intents and hands them to the {@link CloudIntentService}.
 */
public final class CloudBroadcastReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    CloudManager.trace();
    if (context != null && intent != null) {
      CloudIntentService.start(context, intent);
      setResultCode(Activity.RESULT_OK);
    }
  }
}
