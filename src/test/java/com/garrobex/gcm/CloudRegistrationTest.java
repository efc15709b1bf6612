package com.garrobex.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.DevicePushService;
import standin.PushRegistrarService;
import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest extends StandInTest {

    @After
    public void restore() {
        // DevicePushService.available is static and is set to false in a test, so it must be set
        // back or later tests would see an unavailable service.
        DevicePushService.available = true;
        CloudRegistrar.setBaseUrl("");
    }

    @Test
    public void theAppRegistersAtStartUnregistersAndRetriesWithBackoff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The inherited server's URL loses one trailing "/" before it becomes the registrar's base
        // URL.
        CloudRegistrar.setBaseUrl(server.getUrl().replaceAll("/$", ""));
        // Tags are set before the first registration runs, so the registrar must receive them,
        // read below as the JSON array ["news"].
        CloudManager.setTags(app, Arrays.asList("news"));

        // the start asked the device push service to register with the app's sender id
        Intent request = shadowOf(app).peekNextStartedService();
        assertEquals(DevicePushService.REGISTER, request.getAction());
        assertEquals(app.getString(R.string.sender_id), request.getStringExtra("sender"));
        PushHost.run(app);
        String token = CloudManager.getId(app);
        // The registrar keys what it holds by the token that CloudManager stored, so a lookup by
        // getId shows the server side of the registration.
        JsonObject held = PushRegistrarService.TOKENS.get(token);
        assertEquals(app.getPackageName(), held.get("appId").getAsString());
        assertEquals("[\"news\"]", held.get("tags").toString());
        assertEquals(CloudManager.getDeviceId(app), held.get("uuid").getAsString());
        assertTrue(CloudManager.isRegisteredOnServer(app));

        CloudManager.unregister(app);
        PushHost.run(app);
        // After unregistering, the token's entry is gone on the server side, and both the local
        // registration and the server flag are cleared.
        assertNull(PushRegistrarService.TOKENS.get(token));
        assertFalse(CloudManager.isRegisteredOnServer(app));
        assertFalse(CloudManager.isRegistered(app));

        // unavailable: a retry is set within the backoff, which doubles; the retry registers again
        DevicePushService.available = false;
        CloudManager.register(app);
        PushHost.run(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        // The stored backoff is already doubled to 2 × DEFAULT, while the retry below was
        // scheduled with the previous value.
        assertEquals(2 * CloudManager.Backoff.DEFAULT, CloudManager.getBackoff(app));
        long delay = retry.triggerAtTime - SystemClock.elapsedRealtime();
        // The delay must fall between half and one and a half times DEFAULT. The retry is
        // therefore spread around the backoff in force when it was set, not exactly equal to it.
        assertTrue(delay >= CloudManager.Backoff.DEFAULT / 2 && delay < CloudManager.Backoff.DEFAULT * 3 / 2);
        DevicePushService.available = true;
        // Fires the alarm's PendingIntent directly instead of moving the clock forward; the
        // service is available again, so this retry must succeed.
        retry.operation.send();
        PushHost.run(app);
        assertTrue(CloudManager.isRegisteredOnServer(app));
        assertNotNull(PushRegistrarService.TOKENS.get(CloudManager.getId(app)));
    }

    /**
     * Activity under test that records each error it is told of, in order of arrival.
     */
    public static class Screen extends CloudActivity {
        final List<CloudIntentService.Error> errors = new ArrayList<CloudIntentService.Error>();

        @Override
        public void onCloudError(CloudIntentService.Error error) {
            errors.add(error);
        }
    }

    @Test
    public void theActivityReturnedToHearsEachRegistrationError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudRegistrar.setBaseUrl(server.getUrl().replaceAll("/$", ""));
        PushHost.run(app);
        // Lifecycle order: first resumes, pauses while second resumes and pauses, then first
        // resumes again and second is destroyed. This leaves first as the activity returned to,
        // with second no longer alive.
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class);
        first.pause();
        second.setup().pause();
        first.resume();
        second.stop().destroy();
        // a listed error, one the enum does not list, and none at all
        for (String error : new String[] {"AUTHENTICATION_FAILED", "TOO_MANY_REGISTRATIONS", null}) {
            // The broadcast is limited to the app's package and carries its category, so only the
            // app's own registration receiver gets it.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                    .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("error", error));
        }
        PushHost.run(app);
        // The unlisted name and the missing error both arrive as INVALID_RESPONSE. Only a name the
        // enum lists keeps its own value.
        assertEquals(Arrays.asList(CloudIntentService.Error.AUTHENTICATION_FAILED, CloudIntentService.Error.INVALID_RESPONSE,
                CloudIntentService.Error.INVALID_RESPONSE), first.get().errors);
        // The destroyed activity heard nothing, although it had been resumed once before the
        // errors were sent.
        assertTrue(second.get().errors.isEmpty());
    }
}
