package com.kik.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the Kik messenger's client library (Kik is a host program that is not here). It
 * talks in plain intents: an intent with EXTRA_TYPE 1 is a pick request, 2 a message (EXTRA_TEXT,
 * EXTRA_TITLE, ...), each from the conversation EXTRA_CONVO_ID. sendMessage starts ACTION_SEND
 * with a message in the same form.
 */
public class KikClient {
    public static final String ACTION_SEND = "com.kik.platform.SEND";
    public static final String EXTRA_TYPE = "com.kik.platform.TYPE";
    public static final String EXTRA_CONVO_ID = "com.kik.platform.CONVO_ID";

    public static KikData getDataFromIntent(Intent intent) {
        return new KikData(intent.getIntExtra(EXTRA_TYPE, 0), intent.getStringExtra(EXTRA_CONVO_ID),
                KikMessage.fromIntent(intent));
    }

    public static void sendMessage(Activity activity, KikMessage message, String convoId) {
        Intent intent = message.toIntent(ACTION_SEND);
        intent.putExtra(EXTRA_TYPE, KikData.TYPE_MESSAGE);
        intent.putExtra(EXTRA_CONVO_ID, convoId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Kik is not installed: the message goes nowhere
        }
    }
}
