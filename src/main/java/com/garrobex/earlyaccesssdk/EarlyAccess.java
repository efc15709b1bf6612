/*
 * Decides at startup whether an early-access build may keep running. When online, init picks a
 * server and starts a PingEarlyAccessEndpointTask, which fetches the app's status, persists it and
 * calls setupAlarm. When offline, init replays the last persisted status straight into setupAlarm.
 * The SharedPreferences file named by PREFS_NAME is the state shared between this class, the task
 * and MessageActivity. For an expired status, setupAlarm sets the do-not-check flag, schedules
 * MessageActivity through AlarmManager and kills the current process, so the message screen opens
 * in a fresh process.
 */
package com.garrobex.earlyaccesssdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class EarlyAccess {
    
    public static final String PREFS_NAME = "EarlyAccessPrefs";
    public static final String PREFS_KEY_DO_NOT_CHECK_EARLY_ACCESS = "do_not_check_early_access";
    public static final String PREF_KEY_PERSISTED_DOWNLOAD_URL = "persisted_download_url";
    public static final String PREF_KEY_PERSISTED_EXPIRATION_MESSAGE = "persisted_expiration_message";
    public static final String PREF_KEY_PERSISTED_IS_EXPIRED = "persisted_is_expired";
    
    private static final String QA_HOST = "http://qa.updates.example";
    private static final String PROD_HOST = "http://updates.example";
    private static final String DEV_HOST = "http://dev.updates.example";
    
    /**
     * Format template with two %s slots, filled with the uuid and then the version. It is static
     * and init overwrites it on each online call, so the last chosen server stays in effect across
     * calls.
     */
    private static String BASE_URL = DEV_HOST + "/getapp/v1/apps/%s/platform/android/version/%s";

    public static final int TYPE_DEV_HOST = 0;
    public static final int TYPE_QA_HOST = 1;
    public static final int TYPE_PROD_HOST = 2;

    /**
     * Does nothing at all unless context, uuid and version are non-null and uuid and version are
     * non-empty.
     */
    public static void init(final Context context, final String uuid, final String version, int serverType) {
        if (context != null && uuid != null && !uuid.isEmpty() && version != null && !version.isEmpty()) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            if(hasConnection(context)) {
                // The task keeps this context and uses it in onPostExecute, after init has
                // returned.
                Context c = context.getApplicationContext();
                
                // A serverType other than the three TYPE_ constants leaves BASE_URL as it was,
                // which is the dev host if no earlier call changed it.
                switch(serverType) {

                    case TYPE_DEV_HOST:
                        BASE_URL = DEV_HOST + "/getapp/v1/apps/%s/platform/android/version/%s";
                        break;
                        
                    case TYPE_QA_HOST:
                        BASE_URL = QA_HOST + "/getapp/v1/apps/%s/platform/android/version/%s";
                        break;
                    
                    case TYPE_PROD_HOST:
                        BASE_URL = PROD_HOST + "/getapp/v1/apps/%s/platform/android/version/%s";
                        break;
                }
                
                // For example, uuid "abc" and version "1.2" give a path ending in
                // /getapp/v1/apps/abc/platform/android/version/1.2 on the chosen host.
                String url = String.format(BASE_URL, uuid, version);
                PingEarlyAccessEndpointTask task = new PingEarlyAccessEndpointTask(c, uuid, version);
                task.execute(new String[] { url });

            } else {
                // offline: fall back to the last persisted server answer
                boolean isExpired = settings.getBoolean(PREF_KEY_PERSISTED_IS_EXPIRED, false);
                // With nothing persisted yet, isExpired defaults to false and both strings to
                // null, so a first offline start reaches setupAlarm as a no-op.
                String downloadUrl = settings.getString(PREF_KEY_PERSISTED_DOWNLOAD_URL, null);
                String expirationMessage = settings.getString(PREF_KEY_PERSISTED_EXPIRATION_MESSAGE, null);
                setupAlarm(context, isExpired, downloadUrl, expirationMessage);
            }
        }
    }
    
    private static boolean hasConnection(Context appContext) {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    
    /**
     * Does nothing when isExpired is false; this is the only branch that blocks the app.
     */
    public static void setupAlarm(Context context, boolean isExpired, String downloadUrl, String expirationMessage) {
        if (isExpired) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            // commit writes synchronously, so the flag is stored before the process is killed
            // below.
            editor.putBoolean(PREFS_KEY_DO_NOT_CHECK_EARLY_ACCESS, true);
            editor.commit();

            Intent intent = new Intent(context, MessageActivity.class );
            intent.putExtra(MessageActivity.EXTRA_KEY_DOWNLOAD_URL, downloadUrl);
            intent.putExtra(MessageActivity.EXTRA_KEY_EXPIRATION_MESSAGE, expirationMessage);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

            // show the message shortly after the process has been killed
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 100, pi);
            // Ends the app at once; the alarm is held by the system and still fires afterwards to
            // start MessageActivity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    
}
