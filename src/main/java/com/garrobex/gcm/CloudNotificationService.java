/*
 * Posts one status-bar notification for each incoming message, using the message's title, message
 * and action extras. When an action is present, tapping the notification starts an activity for
 * that action, and the activity receives the title, the text and the notification's id. The static
 * counter mId links onMessage and notify: it supplies the id both in the extras and on the posted
 * notification. The icon and the vibrate setting come from CloudManager's stored preferences.
 */
package com.garrobex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CloudNotificationService extends CloudIntentService {

    /**
     * Counter shared by onMessage and notify; onMessage reads it into the extras and the request
     * code, then notify posts under the same value and advances it, so the first message uses 0
     * throughout and the next uses 1.
     */
    private static int mId = 0;
    private static final String TAG = CloudNotificationService.class.getSimpleName();

    public static final class Extra {
        public static final String ACTION = "action";
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String TEXT = "message";
        public static final String TITLE = "title";
    }

    public CloudNotificationService() {
        super(TAG);
    }

    void notify(Context context, String title, String text, PendingIntent contentIntent) {
        if (context != null) {

            ////////////////////////////////////////////////////////////
            // Create the notification
            ////////////////////////////////////////////////////////////
            Notification n = new Notification();

            // Set the time that the event occurred
            n.when = System.currentTimeMillis();

            // Falls back to the system warning icon unless setNotificationIcon has stored another
            // resource id.
            n.icon = CloudManager.getNotificationIcon(context);

            ////////////////////////////////////////////////////////////
            // Set Title, Text, and PendingIntent
            ////////////////////////////////////////////////////////////
            n.setLatestEventInfo(context, title, text, contentIntent);

            n.defaults |= Notification.DEFAULT_SOUND;

            ////////////////////////////////////////////////////////////
            // Vibrate
            ////////////////////////////////////////////////////////////
            // get user preferences specific to CloudManager (e.g.
            // vibrate).
            boolean vibrate = CloudManager.isVibrateEnabled(context);
            // If the user likes to vibrate
            if (vibrate) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }

            ////////////////////////////////////////////////////////////
            // Lights
            ////////////////////////////////////////////////////////////
            n.defaults |= Notification.DEFAULT_LIGHTS;

            ////////////////////////////////////////////////////////////
            // Send Notification
            ////////////////////////////////////////////////////////////
            final NotificationManager notmgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Post-increment posts under the value onMessage already put into the extras, then
            // advances the counter for the next message.
            notmgr.notify(mId++, n);
        }
    }

    /**
     * Method called to handle a GCM message.
     * 
     * @param context
     * @param intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        CloudManager.trace();
        if (context != null && intent != null) {

            PendingIntent contentIntent = null;

            final String title = intent.getStringExtra(Extra.TITLE);
            final String text = intent.getStringExtra(Extra.TEXT);
            final String action = intent.getStringExtra(Extra.ACTION);

            // With a missing or empty action no PendingIntent is built, and the notification is
            // posted with a null content intent.
            if (action != null && action.length() > 0) {
                // Build the Intent bundle
                Bundle extras = new Bundle();
                extras.putString(Extra.TITLE, title);
                extras.putString(Extra.TEXT, text);
                // Lets the launched activity find the id this notification is about to be posted
                // under.
                extras.putInt(Extra.NOTIFICATION_ID, mId);
                Intent in = new Intent();
                in.setAction(action);
                in.putExtras(extras);

                // Using mId as the request code gives each notification its own PendingIntent;
                // FLAG_CANCEL_CURRENT replaces an existing one only when both the request code and
                // the intent match.
                contentIntent = PendingIntent.getActivity(context, mId, in, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            notify(context, title, text, contentIntent);
        }
    }

}
