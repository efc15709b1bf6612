package com.garrobex.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

import standin.DevicePushService;

/**
 * Plays the phone for the push code, which Robolectric only records: it delivers the pending
 * broadcasts, hands the requests started for the device push service to its stand-in and runs the
 * app's started push services, until nothing is left to do.
 */
public class PushHost {

    /**
     * Returns only when the looper is idle and no started service is left; a service that starts
     * another is picked up on the next pass.
     */
    public static void run(Application app) throws Exception {
        // the device push service, which sends from this process here, holds its sender permission
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) return;
            if (DevicePushService.PACKAGE.equals(intent.getPackage())) {
                DevicePushService.handle(app, intent);
            } else {
                // Any other service is loaded by its component's class name and must extend
                // CloudIntentService, or asSubclass throws ClassCastException.
                Class<? extends CloudIntentService> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(CloudIntentService.class);
                Robolectric.buildService(type, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    /** Delivers a push with these payload fields from the app's sender id, then runs what it starts. */
    public static void push(Application app, String... fields) throws Exception {
        run(app);
        Bundle payload = new Bundle();
        // Fields pair up as key then value, so an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) payload.putString(fields[i], fields[i + 1]);
        DevicePushService.push(app, app.getPackageName(), app.getString(R.string.sender_id), payload);
        run(app);
    }
}
