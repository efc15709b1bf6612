package com.garrobex.gcm;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Subclasses override the per-event hooks; onReceiveResult is final and dispatches by result code.
 */
public abstract class CloudResultReceiver extends ResultReceiver {

    /**
     * These are the resultCode values dispatched below; any other code is ignored.
     */
    public static final class Result {
        public static final int REGISTERED = 0;
        public static final int MESSAGE = 1;
        public static final int UNREGISTERED = 2;
        public static final int ERROR = 3;
        public static final int DELETED_MESSAGES = 4;
        public static final int ACCOUNT_MISSING = 5;
    }

    public CloudResultReceiver() {
        // The Handler binds to the Looper of the constructing thread, and callbacks run on that
        // thread. Construct it on the main thread for UI work, and always on a thread that has a
        // Looper.
        super(new Handler()); // run on the Main UI thread
    }

    /**
     * Called when the G server has detected that the user does not have a valid
     * account. This may occur when the user first sets-up the device, removes
     * the account (turned off), etc.
     */
    public void onAccountMissing() {
        CloudManager.trace();
    }

    /**
     * Called when the G server detects that pending messages have been deleted.
     * 
     * @param total
     */
    public void onDeletedMessages(int total) {
        CloudManager.trace();
    }

    /**
     * Called on an error limiting the G server's ability to send or deliver
     * messages.
     * 
     * @param error
     */
    public void onError(CloudIntentService.Error error) {
        CloudManager.trace();
    }

    /**
     * Called when a message arrives at the device.
     * 
     * @param data
     */
    public void onReceive(Bundle data) {
    	CloudManager.trace();
    }

    /**
     * This callback may be called in several situations. 1) a message arrives at the
     * device, 2) on an error limiting the G server's ability to send or deliver
     * messages 3) when a device has registered with the G server 4) when a
     * device has un-registered with the G server
     * 
     * @param resultCode
     * @param resultData
     */
    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
    	super.onReceiveResult(resultCode, resultData);
        CloudManager.trace();
        switch (resultCode) {
        case Result.REGISTERED:
            // A null bundle gives onRegistered(null).
            onRegistered(resultData != null ? resultData.getString(CloudIntentService.Extra.ID) : null);
            break;
        case Result.MESSAGE:
            onReceive(resultData);
            break;
        case Result.UNREGISTERED:
            onUnregistered();
            break;
        case Result.DELETED_MESSAGES:
            // A null bundle, or one without the key, gives 0.
            onDeletedMessages(resultData == null ? 0 : resultData.getInt(CloudIntentService.Extra.DELETED));
            break;
        case Result.ERROR:
            // The int is an ordinal into CloudIntentService.Error.values(), so reordering that
            // enum changes what each code means. A missing key gives 0, the first constant; an
            // out-of-range value throws ArrayIndexOutOfBoundsException.
            onError(resultData != null ? CloudIntentService.Error.values()[resultData.getInt(CloudIntentService.Extra.ERROR)] : null);
            break;
        case Result.ACCOUNT_MISSING:
            onAccountMissing();
            break;
        }
    }

    /**
     * Called when the G server provides a registration ID. This callback may be
     * called in two conditions: 1) the application calls register(), the G
     * server responds with a registration ID, or 2) an exponential back-off is
     * used to resend the message to the G server (e.g. network wasn't
     * available)
     * 
     * @param id The registration ID defined by the G server.
     */
    public void onRegistered(String id) {
        CloudManager.trace();
    }
    
    /**
     * Called when a registration has been removed from the G server. This
     * callback is not guaranteed to be called. 
     */
    public void onUnregistered() {
    	CloudManager.trace();
    }
}
