/*
 * IntentService that handles GCM intents one at a time on its worker thread. REGISTRATION replies
 * register or unregister the id with the app server through CloudRegistrar and update
 * CloudManager's stored id and flag. RECEIVE intents become message or deleted-messages results,
 * and RETRY intents re-run registration or unregistration. start acquires a shared partial wake
 * lock before starting the service, and onHandleIntent releases it in finally, so each handled
 * intent releases once. Every outcome reaches the app as a result code and Bundle sent to
 * CloudManager.sAppReceiver, and is dropped when no receiver is set.
 */
package com.garrobex.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * {@link IntentService} that handles GCM registration, unregistration, retry and message intents.
 * <p>
 * Results are passed to the application via {@link CloudManager}'s result receiver. The wake lock taken in
 * {@link #start(Context, Intent)} is released once an intent has been handled.
 */
public class CloudIntentService extends IntentService {

  /**
   * GCM intent extra names
   */
  protected static final class Extra {
    /**
     * Names of extras read from GCM intents; DELETED, ERROR and ID also serve as keys in the
     * Bundles sent to the app receiver.
     */
    public static final String DELETED = "deleted_messages";
    public static final String ERROR = "error";
    public static final String FROM = "from";
    public static final String ID = "registration_id";
    public static final String TOKEN = "token";
    public static final String TOTAL = "total_deleted";
    public static final String TYPE = "message_type";
    public static final String UNREGISTERED = "unregistered";
  }

  /**
   * GCM error messages
   */
  public enum Error {
    /**
     * Constants are matched to the GCM error extra by their names via toString, and onError sends
     * their ordinal, so reordering them changes the numbers the app receives.
     */
    ACCOUNT_MISSING,
    AUTHENTICATION_FAILED,
    INVALID_PARAMETERS,
    INVALID_SENDER,
    PHONE_REGISTRATION_ERROR,
    SERVICE_NOT_AVAILABLE,
    INVALID_RESPONSE
  };

  /**
   * Used both to generate TOKEN and to add random jitter to retry delays.
   */
  private static final Random sRandom = new SecureRandom();
  private static final String TAG = CloudIntentService.class.getSimpleName();
  // identifies retry broadcasts scheduled by this process
  private static final String TOKEN = Long.toBinaryString(sRandom.nextLong());
  private static final Object LOCK = CloudIntentService.class;
  /**
   * A single wake lock shared by all intents, created lazily under LOCK on the first start call.
   */
  private static PowerManager.WakeLock sWakeLock;

  /**
   * The lock is acquired before startService, so the device stays awake until onHandleIntent's
   * finally releases it; a null context starts nothing and takes no lock.
   */
  protected static void start(final Context context, final Intent intent) {
    if (context != null) {
      synchronized (LOCK) {
        if (sWakeLock == null) {
          final PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
          sWakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
      }
      sWakeLock.acquire();
      // Targets the class named by CloudManager.getServiceName, so a subclass declared there is
      // the one that handles the intent.
      intent.setClassName(context, CloudManager.getServiceName(context));
      context.startService(intent);
    }
  }

  private static int sCounter = 0;

  public CloudIntentService() {
    // Each instance gets a numbered worker name: the first is "CloudIntentService-1", the next
    // "CloudIntentService-2".
    super(TAG + "-" + ++sCounter);
  }

  /**
   * Constructor
   * 
   * @param name The name to be used for the service
   */
  protected CloudIntentService(final String name) {
    super(name);
  }

  /**
   * Called when ACCOUNT_MISSING is received.
   * <p>
   * By default, <i>CloudIntentService</i> passes this error onto the application via the sender's
   * {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param context The application's context
   */
  protected void onAccountMissing(final Context context) {
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null) {
      CloudManager.sAppReceiver.send(CloudResultReceiver.Result.ACCOUNT_MISSING, null);
    }
  }

  /**
   * Called when a message couldn't be delivered.
   * <p>
   * By default, <i>CloudIntentService</i> passes this onto the application via the sender's
   * {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param total The number of deleted messages
   */
  protected void onDeletedMessages(final int total) {
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null) {
      final Bundle data = new Bundle();
      data.putInt(Extra.DELETED, total);
      CloudManager.sAppReceiver.send(CloudResultReceiver.Result.DELETED_MESSAGES, data);
    }
  }

  /**
   * Called when an error occurs.
   * <p>
   * By default, <i>CloudIntentService</i> passes this onto the application via the sender's
   * {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param error The error message
   */
  protected void onError(final Context context, final Error error) {
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null) {
      final Bundle data = new Bundle();
      // The error travels as its ordinal; for example, INVALID_SENDER is sent as 3.
      data.putInt(Extra.ERROR, error.ordinal());
      CloudManager.sAppReceiver.send(CloudResultReceiver.Result.ERROR, data);
    }
  }

  @Override
  public final void onHandleIntent(final Intent intent) {
    try {
      final Context context = getApplicationContext();
      final String action = intent.getAction();
      if (action.equals(CloudManager.Action.REGISTRATION)) {
        onRegistration(context, intent);
      } else if (action.equals(CloudManager.Action.RECEIVE)) {
        final String type = intent.getStringExtra(Extra.TYPE);
        // A deleted-messages notice carries its count as a string: "5" leads to
        // onDeletedMessages(5), while a non-numeric count is logged and dropped.
        if (type != null && type.equals(Extra.DELETED)) {
          final String total = intent.getStringExtra(Extra.TOTAL);
          if (total != null) {
            try {
              onDeletedMessages(Integer.parseInt(total));
            } catch (final NumberFormatException e) {
              Log.e(TAG, e.getMessage());
            }
          }
        } else {
          onMessage(context, intent);
        }
      } else if (action.equals(CloudManager.Action.RETRY)) {
        final String token = intent.getStringExtra(Extra.TOKEN);
        // Retries that carry another process's token, or no token, are ignored.
        if (TOKEN.equals(token)) {
          // A retry repeats the request that matches the current state: unregister when
          // registered, register otherwise.
          if (CloudManager.isRegistered(context)) {
            CloudManager.internalUnregister(context);
          } else {
            CloudManager.internalRegister(context, CloudManager.getSender(context));
          }
        }
      }
    } catch (final Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      // release the wake lock
      synchronized (LOCK) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
          sWakeLock.release();
        }
      }
    }
  }

  /**
   * Called when a RECEIVE intent that is not a deleted-messages notice arrives.
   * <p>
   * By default, <i>CloudIntentService</i> compares the "from" extra against the current sender and passes the message
   * onto the application via the sender's {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param context The receivers context
   * @param intent The receivers intent
   */
  protected void onMessage(final Context context, final Intent intent) {
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null && intent != null) {
      final Bundle data = intent.getExtras();
      final String from = (String)data.get(Extra.FROM);
      // A message whose "from" differs from the current sender is dropped without any result.
      if (from.equals(CloudManager.getSender(context))) {
        CloudManager.sAppReceiver.send(CloudResultReceiver.Result.MESSAGE, data);
      }
    }
  }

  /**
   * Called when a register request has been successfully processed.
   * <p>
   * By default, <i>CloudIntentService</i> passes this id onto the application via the sender's
   * {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param context The application's context
   * @param id The application id
   */
  protected void onRegistered(final Context context, final String id) {
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null) {
      final Bundle data = new Bundle();
      data.putString(Extra.ID, id);
      CloudManager.sAppReceiver.send(CloudResultReceiver.Result.REGISTERED, data);
    }
  }

  /**
   * Called when a REGISTRATION intent is received.
   * 
   * @param context The application's context
   * @param intent The intent to handle
   */
  protected void onRegistration(final Context context, final Intent intent) {
    // The reply has three shapes, tested in order: a registration id, an unregistered notice, or
    // an error.
    final String regId = intent.getStringExtra(Extra.ID);
    if (regId != null) {
      // The id is stored and the backoff reset before the app-server call, so both persist even
      // when that call fails.
      CloudManager.setId(context, regId);
      CloudManager.resetBackoff(context);
      // The registered flag is set only on a 200 answer from the app server; a null response or
      // any other status reports INVALID_RESPONSE.
      final HttpResponse response = CloudRegistrar.register(context, regId);
      if (response == null) {
        onError(context, Error.INVALID_RESPONSE);
      } else {
        final StatusLine status = response.getStatusLine();
        if (status.getStatusCode() == HttpStatus.SC_OK) {
          CloudManager.setRegistered(context, true);
          onRegistered(context, regId);
        } else {
          onError(context, Error.INVALID_RESPONSE);
        }
      }
    } else {
      final String unregister = intent.getStringExtra(Extra.UNREGISTERED);
      if (unregister != null) {
        CloudManager.resetBackoff(context);
        // Uses the id still stored, which is replaced only after the app server confirms.
        final HttpResponse response = CloudRegistrar.unregister(context, CloudManager.getId(context));
        if (response == null) {
          onError(context, Error.INVALID_RESPONSE);
        } else {
          final StatusLine status = response.getStatusLine();
          if (status.getStatusCode() == HttpStatus.SC_OK) {
            CloudManager.setRegistered(context, false);
            // The value returned by setId is what onUnregistered receives as its id.
            onUnregistered(context, CloudManager.setId(context, ""));
          } else {
            onError(context, Error.INVALID_RESPONSE);
          }
        }
      } else {
        final String error = intent.getStringExtra(Extra.ERROR);
        if (Error.SERVICE_NOT_AVAILABLE.toString().equals(error)) {
          // schedule a retry with a randomized delay and double the backoff up to its limit
          final int backoff = CloudManager.getBackoff(context);
          // The delay is drawn from [backoff/2, backoff*3/2). For a backoff of 3000 it is 1500
          // plus 0 to 2999, so between 1500 and 4499 ms.
          final int next = backoff / 2 + sRandom.nextInt(backoff);
          // The broadcast carries TOKEN, so only this process's onHandleIntent accepts it.
          final Intent in = new Intent(CloudManager.Action.RETRY).putExtra(Extra.TOKEN, TOKEN);
          final PendingIntent intent2 = PendingIntent.getBroadcast(context, 0, in, 0);
          final AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
          // ELAPSED_REALTIME does not wake the device, so the retry is delivered at the next wake
          // after the delay.
          alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + next, intent2);
          // A backoff just below MAX is still doubled once, so the stored value can end up above
          // MAX; after that, doubling stops.
          if (backoff < CloudManager.Backoff.MAX) {
            CloudManager.setBackoff(context, backoff * 2);
          }
        } else if (Error.ACCOUNT_MISSING.toString().equals(error)) {
          onAccountMissing(context);
        } else {
          // an error this enum does not list, or none at all, is an invalid response
          Error code = Error.INVALID_RESPONSE;
          // Error names are distinct, so at most one constant matches, and none match for a null
          // error.
          for (final Error known : Error.values()) {
            if (known.toString().equals(error)) {
              code = known;
            }
          }
          onError(context, code);
        }
      }
    }
  }

  /**
   * Called when an unregister request has been successfully processed.
   * <p>
   * By default, <i>CloudIntentService</i> passes this onto the application via the sender's
   * {@link android.os.ResultReceiver ResultReceiver}.
   * 
   * @param context The application's context
   * @param id The application id
   */
  protected void onUnregistered(final Context context, final String id) {
    // The id argument is not included in what is sent; the receiver gets UNREGISTERED with no
    // data.
    CloudManager.trace();
    if (CloudManager.sAppReceiver != null) {
      CloudManager.sAppReceiver.send(CloudResultReceiver.Result.UNREGISTERED, null);
    }
  }
}
