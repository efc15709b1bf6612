package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the phone's push service (the Google Services Framework's cloud messaging, package
 * com.google.android.gsf), which only a device has. A run or test hands it the REGISTER and
 * UNREGISTER requests the app starts; it answers each with the REGISTRATION broadcast (a new
 * registration id, "unregistered", or the error SERVICE_NOT_AVAILABLE while it is unavailable), and
 * it delivers pushes as the RECEIVE broadcast. Broadcasts go to the asking app's package, with that
 * package as category.
 */
public class DevicePushService {

    public static final String PACKAGE = "com.google.android.gsf";
    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

    /** False plays a device without connection: requests are answered SERVICE_NOT_AVAILABLE. */
    public static boolean available = true;

    /** Answers a REGISTER or UNREGISTER request (an intent the app started for PACKAGE). */
    public static void handle(Context context, Intent request) {
        String app = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
        Intent answer = broadcast("com.google.android.c2dm.intent.REGISTRATION", app);
        if (!available) {
            answer.putExtra("error", "SERVICE_NOT_AVAILABLE");
        } else if (REGISTER.equals(request.getAction())) {
            // The id is built on the device as sender:UUID; the real service returns an opaque id
            // issued by Google's servers.
            answer.putExtra("registration_id", request.getStringExtra("sender") + ":" + UUID.randomUUID());
        } else {
            answer.putExtra("unregistered", app);
        }
        context.sendBroadcast(answer);
    }

    /** Delivers a push from the sender to the app: the payload's fields become the extras. */
    public static void push(Context context, String app, String sender, Bundle payload) {
        context.sendBroadcast(broadcast("com.google.android.c2dm.intent.RECEIVE", app)
                .putExtras(payload).putExtra("from", sender));
    }

    private static Intent broadcast(String action, String app) {
        return new Intent(action).addCategory(app).setPackage(app);
    }
}
