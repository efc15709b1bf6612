package com.garrobex.gcm;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * CloudManager is the primary class used to access the Google Cloud Messaging
 * service.
 * 
 */
public final class CloudManager {
    /**
     * These strings must match the intents the Google Services Framework sends and accepts; RETRY
     * is matched only by the receiver installed in registerRetryReceiver.
     */
    static final class Action {
        /**
         * Receive intent
         */
        public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
        /**
         * Register intent
         */
        public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
        /**
         * Register intent (response from G server)
         */
        public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
        /**
         * Retry intent
         */
        public static final String RETRY = "com.google.android.gcm.intent.RETRY";
        /**
         * Unregister intent
         */
        public static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    }

    /**
     * Backoff milliseconds
     */
    public static final class Backoff {
        /**
         * Default backoff in milliseconds
         */
        public static final int DEFAULT = 3000;
        /**
         * Max backoff in milliseconds
         */
        public static final int MAX = 3000 * 200;
    }

    /**
     * Error strings
     */
    static final class Error {
        public static final String CONTEXT = "A valid Context is required.";
        public static final String GSF = "The Google Services Framework is required.";
        public static final String RESOURCE_ID = "The resource id was not found.";
        /**
         * Paired with DroidsTaste.FROYO; FROYO is API level 8, the lowest level register()
         * accepts.
         */
        public static final String SDK = "API Level 8+ is required.";
        public static final String URL = "The URL provided appears to be invalid.";
        public static final String SENDER_ID = "Please set a valid Sender ID via meta-data element. The default Sender ID is being used.";
    }

    /**
     * Extra strings
     */
    static final class Extra {
        /**
         * PendingIntent provided to the G server
         */
        public static final String APP = "app";
        /**
         * Sender provided to the G server during registration
         */
        public static final String SENDER = "sender";
    }

    /**
     * Package names
     */
    static final class Package {
        /**
         * Package that REGISTER and UNREGISTER intents are pinned to. register() also probes for
         * it before going on.
         */
        public static final String GSF = "com.google.android.gsf";
    }

    /**
     * Permissions strings for manifest
     */
    static final class Permission {
        /**
         * Suffix appended to the package name for the retry receiver permission
         */
        public static final String MESSAGE = ".permission.C2D_MESSAGE";
        public static final String SEND = "com.google.android.c2dm.permission.SEND";
    }

    /**
     * Preference data constants.
     */
    static final class Prefs {
        /**
         * Preference file
         */
        public static final String FILE = "preferences";
        /**
         * Preference value that holds the retry backoff value. The value is an
         * int and defaults to 3000.
         */
        public static final String KEY_BACKOFF = "backoff";
        /**
         * Preference value that holds the notification icon. The value is an int
         * that is a icon resource.
         */
        public static final String KEY_ICON = "icon";
        /**
         * Preference value that holds the device id to use for registration
         */
        public static final String KEY_ID = "id";
        /**
         * Preference value that holds the registered status. The value is a
         * boolean.
         */
        public static final String KEY_REGISTERED = "registered";
        /**
         * Preference value that holds the URL to use for registration.
         */
        public static final String KEY_REGISTRATION_URL = "registration_url";
        /**
         * Preference value that holds the default intent service to use for
         * processing Intents.
         */
        public static final String KEY_SERVICE = "service";
        /**
         * Preference value that holds the Tag used for registration. The value
         * is a JSON array.
         */
        public static final String KEY_TAGS = "tags";
        /**
         * Preference value that holds the version used for registration
         */
        public static final String KEY_VERSION = "version";
        /**
         * Preference value that defines if the notification should vibrate. The
         * value is a boolean and defaults to false.
         */
        public static final String KEY_VIBRATE = "vibrate";
    }

    /**
     * Determines whether or not the device will work with CloudManager.
     * 
     */
    public final static class DroidsTaste {
        /**
         * Evaluated once when the class loads, not on each register() call.
         */
        public static final boolean FROYO = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }

    // class data

    private static boolean sTrace = false;

    /**
     * Process-wide caches. A new service name is seen through setServiceName or after a restart;
     * the device ID is computed once per process.
     */
    private static String sIntentServiceName = null;
    private static String sDeviceId = null;

    /**
     * Set by setResultReceiver and cleared by onDestroy; null means no listener.
     */
    static ResultReceiver sAppReceiver = null;
    /**
     * Non-null exactly while registered with a Context. Changed only under the class lock, in
     * registerRetryReceiver and onDestroy.
     */
    private static CloudBroadcastReceiver sReceiver = null;

    // class methods

    /**
     * Retrieves the back-off value used while retrying during registration or
     * unregistration.
     * 
     * @param context
     * 
     * @return the back-off value.
     */
    static int getBackoff(Context context) {
    	// Falls back to Backoff.DEFAULT (3000 ms) when nothing is stored. Values written by
    	// setBackoff always lie in 1..600000.
    	return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getInt(Prefs.KEY_BACKOFF, Backoff.DEFAULT);
    }

    /**
     * Retrieves the device ID
     * 
     * @param context
     * 
     * @return the device ID
     */
    public static String getDeviceId(Context context) {
    	// Computed once per process; later calls return the cache even for a different context.
    	if (sDeviceId != null)
    		return sDeviceId;
    	
    	String id ;
    	
    	ContentResolver cr = context.getContentResolver();
    	
    	// A null ContentResolver counts as no ANDROID_ID and leads to the fallbacks below.
    	id = cr == null ? null : Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    	
    	// Empty values and these two literal strings are treated as unusable and replaced by the
    	// Wi-Fi MAC.
    	if (id == null || id.length() == 0 || "9774d56d682e549c".equals(id) || "android_id".equals(id)) {
    		// As a backup to ANDROID_ID use the WiFi MAC
	    	WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
	    	id = wi == null ? null : wi.getMacAddress();
	    	// Last resort when there is no Wi-Fi MAC either; devices of the same brand and model
	    	// then share one ID.
	    	if (id == null || id.length() == 0)
	    		id = android.os.Build.BRAND + android.os.Build.MANUFACTURER + android.os.Build.MODEL;
    	}
    	
    	// The prefix is hashed with the ID, so changing it changes every device ID sent to the
    	// server.
    	id = "mobile.example/" + id;
    	
        try {
        	// SHA-1 gives 20 bytes, rendered below as 40 lowercase hex characters.
        	byte[] hash = MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8"));
            sDeviceId = new String();
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair.
                // Byte 0x0a becomes "10a" then "0a"; byte -1 becomes 0xff, "1ff", then "ff".
                sDeviceId += Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(CloudManager.class.getSimpleName(), e.getMessage());
        } catch (UnsupportedEncodingException e) {
        	Log.e(CloudManager.class.getSimpleName(), e.getMessage());
        }
        
        // Null if either exception was thrown, since the cache is assigned only after hashing; the
        // next call then tries again.
        return sDeviceId;
    }
    
    
    /**
     * Retrieves the device ID used for registration.
     * 
     * @param context A valid Context.
     * 
     * @return the device ID used for registration.
     */
    public static String getId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        // MIN_VALUE marks a version never stored, because setId always writes the version
        // alongside the ID.
        int version = preferences.getInt(Prefs.KEY_VERSION, Integer.MIN_VALUE);
        String id = preferences.getString(Prefs.KEY_ID, "");
        // if MIN_VALUE then this preference was not set yet but
        // an id is about to be returned.  An id is only supposed to be returned
        // if a device is registered on gserve.  registered devices
        // must also be registered on our servers.
        if (version != Integer.MIN_VALUE && version != getVersionCode(context)) {
        	// Application was upgraded...
            // Force a re-register due to possible changes that have occurred with the upgrade
            setId(context, "");
            // setId above has stored "" with the current version code, so later calls return ""
            // without clearing again until a new ID is set.
            id = "";
        }
        return id;
    }
    
    /**
     * This method retrieves the notification icon that should be used with the
     * notification sent by the service.
     * 
     * @param context A valid Context.
     * 
     * @return the notification icon (derived from the R id or a drawable).
     */
    public static int getNotificationIcon(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
    	// Defaults to the platform warning icon until setNotificationIcon stores a resource id.
    	return preferences.getInt(Prefs.KEY_ICON, android.R.drawable.stat_sys_warning);
    }
    
    /**
     * Retrieves the URL used for GCM registration.
     * 
     * @param context
     * 
     * @return the URL used for registration.
     */
    public static String getRegistrationUrl(Context context) {
        // Falls back to the CloudRegistrar base URL current at call time, not to a stored copy.
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getString(Prefs.KEY_REGISTRATION_URL, CloudRegistrar.getBaseUrl());
    }
    
    /**
     * Retrieves the ResultReceiver that has been set via the setResultReceiver()
     * method
     * 
     * @return the ResultReceiver that has been set, otherwise null
     */
    public static ResultReceiver getResultReceiver(){
    	return sAppReceiver;
    }
    
    /**
     * Retrieves the git revision
     * 
     * @param context
     * 
     * @return the GIT revision
     * @throws if the resource is not found
     */
    public static String getRevision(Context context) {
        // A null context yields null; a missing resource throws Resources.NotFoundException.
        return context == null ? null : context.getString(R.string.git_revision);
    }
    
    public static void setSender(String sender) {
    	// do nothing
    }
    
    /**
     * Retrieves the sender that is passed to the GCM service during registration
     * The sender id is obtained from the sender_id string resource.
     * 
     * @param context
     * 
     * @return the sender id
     * @throws if the resource is not found
     */
    public static String getSender(Context context) {
    	trace();
        // The sender ID comes only from the sender_id string resource; setSender does not change
        // it.
        String senderId = context.getString(com.garrobex.gcm.R.string.sender_id);
        trace("Using Sender ID: " + senderId);
        return senderId;
    }
    
    /**
     * Returns the name of the service that will be used to process the
     * notification.
     * 
     * @param context A valid Context.
     * 
     * @return the name of the registered service
     */
    public static String getServiceName(Context context) {
        // Read from preferences once and then cached; setServiceName keeps the cache and the
        // stored value in step.
        if (sIntentServiceName == null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
            sIntentServiceName = preferences.getString(Prefs.KEY_SERVICE, null);
            if (sIntentServiceName == null) {
                // No stored name means the library's own CloudIntentService.
                sIntentServiceName = CloudIntentService.class.getName();
            }
        }
        return sIntentServiceName;
    }
    
    /**
     * Retrieves tags used for registration. The tags are used for "topical"
     * messaging.
     * 
     * @param context A valid Context.
     * 
     * @return the tags used for registration.
     */
    public static List<String> getTags(Context context) {
    	trace();
        // Stays null when no tags are stored or the stored text is not a JSON array. Callers must
        // tell null (no tags) from an empty list.
        List<String> tags = null;
        String preferenceTags = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getString(Prefs.KEY_TAGS, null);
        if(preferenceTags != null) {
            try {
                JSONArray jsonArray = new JSONArray(preferenceTags);
                tags = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    tags.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
            	Log.e(CloudManager.class.getSimpleName(), e.toString());
            }
        }
        return tags;
    }
    
    static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(); // This shouldn't happen.
        }
    }

    /**
     * Determines whether or not a Google account exists.
     * 
     * @param context A valid Context.
     * 
     * @return true if a Google account has been configured, false otherwise.
     * @throws NullPointerException if the context is null
     */
    public static boolean hasGoogleAccount(Context context) {
        if (context == null) {
            throw new NullPointerException(Error.CONTEXT);
        }
        // Counts only accounts of type "com.google"; true when at least one exists.
        return AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }

    /**
     * Plants the pending intent to the GSF that is later used to authenticate
     * the server during registration.
     * 
     * @param context the current application context
     * @param sender the sender id
     */
    static void internalRegister(Context context, String sender) {
    	trace();
        // An empty sender is rejected the same way as a null context.
        if (context == null || sender == null || sender.length() == 0) {
            throw new IllegalArgumentException(Error.CONTEXT);
        }
        Intent intent = new Intent(Action.REGISTER);
        // Pinning the package keeps the request from reaching any other app that declares the same
        // action.
        intent.setPackage(Package.GSF);
        // The broadcast PendingIntent carries this app's identity to the Google Services
        // Framework. Request code 0 and no flags mean repeated calls reuse the same PendingIntent.
        intent.putExtra(Extra.APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra(Extra.SENDER, sender);
        context.startService(intent);
    }

    static void internalUnregister(Context context) {
    	trace();
    	if (context == null) {
            throw new NullPointerException(Error.CONTEXT);
        }
    	Intent intent = new Intent(Action.UNREGISTER);
        intent.setPackage(Package.GSF);
        // Same identifying PendingIntent as in internalRegister.
        intent.putExtra(Extra.APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent);
    }
    
    /**
     * Determines if the device is registered with GCM.
     * 
     * @param context
     * 
     * @return true if the device is registered.
     */
    public static boolean isRegistered(Context context) {
        // True once a GCM registration ID is stored for the current app version. This says nothing
        // about the app's own server; see isRegisteredOnServer.
        return getId(context).length() > 0;
    }

    /**
     * Determines if the device is registered with GCM and our server.
     * 
     * @param context
     * 
     * @return true if the device is registered.
     */
    public static boolean isRegisteredOnServer(Context context) {
        // Defaults to false. It is set only through setRegistered and is independent of the stored
        // ID, so it can stay true after getId clears the ID on upgrade.
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getBoolean(Prefs.KEY_REGISTERED, false);
    }
    
    /**
     * Determines if tracing has been enabled.
     * 
     * @return true if tracing is enabled (default false).
     */
    public static boolean isTracing() {
        return sTrace;
    }
    
    /**
     * Determines if vibration is enabled or not.
     * 
     * @param context A valid Context.
     * 
     * @return true if vibration is enabled, otherwise false
     */
    public static boolean isVibrateEnabled(Context context) {
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getBoolean(Prefs.KEY_VIBRATE, false);
    }

    /*
     * Resets state and unregisters BroadcastReceiver. This method should be
     * called when the calling client is being destroyed.
     * 
     * @param context
     */
    public static synchronized void onDestroy(Context context) {
    	trace();
    	// Guarded so a repeat call, or a call before any register(), does not pass an unregistered
    	// receiver to unregisterReceiver, which throws IllegalArgumentException.
    	if (sReceiver != null) {
        	context.unregisterReceiver(sReceiver);
        	// Cleared so the next register() or unregister() installs a fresh receiver.
        	sReceiver = null;
    	}
    	sAppReceiver = null;
    }

    /**
     * Registers the application with GCM servers.
     * 
     * @param context the current application context
     */
    public static void register(Context context) {
    	trace();
        if (context == null) {
            throw new NullPointerException(Error.CONTEXT);
        }

        // The Toast comes first so the user sees the reason before the exception propagates.
        if (DroidsTaste.FROYO == false) {
        	Toast.makeText(context, Error.SDK, Toast.LENGTH_SHORT).show();
            throw new AndroidRuntimeException(Error.SDK);
        }
        
        // A missing Google Services Framework only shows a Toast; registration is still attempted.
        try {
        	context.getPackageManager().getPackageInfo(Package.GSF, 0);
        } catch (PackageManager.NameNotFoundException e) {
        	Toast.makeText(context, Error.GSF, Toast.LENGTH_SHORT).show();
        }

        // Read through getId so an app upgrade clears a stale ID and forces a fresh GCM
        // registration here.
        String deviceId = getId(context);

        // deviceId here is the GCM registration ID, not the hash from getDeviceId.
        if (deviceId == null || deviceId.equals("")) {
            // No GCM id has been received yet, so create one.
        	register(context, getSender(context));
        } else {
        	// We already have a GCM id
        	if (!isRegisteredOnServer(context)) {
        		trace("Attempting to register with Examplecorp...");
        		registerOnServer(context);
        	} else {
        		trace("Already registered...");
        	}
        }
    }
    
    /**
     * Registers the application with GCM servers.
     * 
     * @param context the current application context
     */
    public static void register(Context context, String sender) {
    	trace();
        if (context == null) {
            throw new NullPointerException(Error.CONTEXT);
        }
        // The retry receiver and the reset backoff must be in place before the request goes out. A
        // retry after a failure then starts at 3000 ms and has a receiver to land on.
        registerRetryReceiver(context);
        resetBackoff(context);
        internalRegister(context, sender);
    }
    
    /**
     * Registers the BroadcastReceiver that handles GCM services. 
     * 
     * @param context A valid Context.
     */
    
    static synchronized void registerRetryReceiver(Context context) {
    	trace();
        // One receiver per process; repeated calls do nothing until onDestroy clears it.
        if (sReceiver == null) {
        	sReceiver = new CloudBroadcastReceiver();
            String category = context.getPackageName();
            IntentFilter filter = new IntentFilter(Action.RETRY);
            filter.addCategory(category);
            // Only senders holding <package>.permission.C2D_MESSAGE can deliver; for package
            // com.example.app that is com.example.app.permission.C2D_MESSAGE.
            context.registerReceiver(sReceiver, filter, category
                    + Permission.MESSAGE, null);
        }
    }
    
    /**
     * Resets the backoff value used for retry.
     * 
     * @param context
     * 
     * @see Backoff#DEFAULT
     */
    public static void resetBackoff(Context context) {
    	trace();
        setBackoff(context, Backoff.DEFAULT);
    }

    static void setBackoff(Context context, int backoff) {
    	trace();
    	// The upper clamp comes first, so 1000000 becomes 600000. A doubled value that overflowed
    	// to a negative int falls to the next check instead.
    	if (backoff > Backoff.MAX)
    		backoff = Backoff.MAX;
    	
    	// Zero or negative input becomes 3000 rather than being stored.
    	if (backoff <= 0)
    		backoff = Backoff.DEFAULT;
    		
    	SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        settings.putInt(Prefs.KEY_BACKOFF, backoff);
        // commit() writes to disk synchronously before returning.
        settings.commit();
    }
    
    /**
     * Sets the device ID to use for registration. The device ID is generated
     * during registration so it is only set by the service when a new ID is
     * supplied by GCM.
     * 
     * @param context A valid Context.
     * @param id The device ID to use for registration.
     */
    static String setId(Context context, String id) {
    	trace();
        SharedPreferences preferences = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
            // Returns the previous ID so callers can tell whether it changed.
            String oldId = preferences.getString(Prefs.KEY_ID, "");
            SharedPreferences.Editor settings = preferences.edit();
            settings.putString(Prefs.KEY_ID, id);
            // Stamping the version code here is what lets getId detect an upgrade later.
            settings.putInt(Prefs.KEY_VERSION, getVersionCode(context));
            settings.commit();
            return oldId;
    }
    
    /**
     * Sets the notification icon that will be used by the service to notify the
     * user when a message arrives.
     * 
     * @param context A valid Context.
     * @param id The id of a resources that represents the icon.
     */
    public static void setNotificationIcon(Context context, int id) {
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        settings.putInt(Prefs.KEY_ICON, id);
        settings.commit();
    }

    /**
     * Sets whether or not the device is registered on the server.
     * 
     * @param context A valid Context.
     * @param registered true if the device is registered, otherwise false.
     */
    static void setRegistered(Context context, boolean registered) {
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        settings.putBoolean(Prefs.KEY_REGISTERED, registered);
        settings.commit();
    }
    
    /**
     * Sets the URL to use for registration.
     * 
     * @param context
     * @param url
     */
    public static void setRegistrationUrl(Context context, String url) {
        // Rejected before anything is written, so only URLs URLUtil accepts are stored through
        // here.
        if (URLUtil.isValidUrl(url) == false) {
        	throw new IllegalArgumentException(Error.URL);
        }
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        settings.putString(Prefs.KEY_REGISTRATION_URL, url);
        settings.commit();
    }
    
    /**
     * Sets the a callback ResultReceiver that the GCMIntentService can easily
     * communicate back to the application
     * 
     * @see CloudResultReceiver
     * 
     * @param receiver the ResultReceiver
     */
    public static void setResultReceiver(ResultReceiver receiver) {
    	// Held in a static field until replaced or cleared by onDestroy; passing null clears it.
    	sAppReceiver = receiver;
    }

    /**
     * Sets the intent service that will be used to process the intent when a
     * message arrives.
     * 
     * @param context A valid Context.
     * @param name The name of the IntentService.
     */
    public static void setServiceName(Context context, String name) {
    	// The cache is updated first so getServiceName returns the new name without rereading
    	// preferences. Null removes the stored key, so the default service is used again.
    	sIntentServiceName = name;
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        if (name == null) {
        	settings.remove(Prefs.KEY_SERVICE);
        } else {
        	settings.putString(Prefs.KEY_SERVICE, name);
        }
        settings.commit();
    }
    
    /**
     * Sets the tags used for registration. The tags are used for "topical"
     * messaging.
     * 
     * @param context A valid Context.
     * @param tags The tags to use for registration.
     */
    public static void setTags(Context context, List<String> tags) {
    	trace();
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        // Null removes the key, which getTags and CloudRegistrar.register both read as no tags.
        if (tags == null){
        	settings.remove(Prefs.KEY_TAGS);
        }else{
            JSONArray json = new JSONArray(tags);
            settings.putString(Prefs.KEY_TAGS, json.toString());
        }
        // Committed before the server call below, because CloudRegistrar.register reads tags back
        // from preferences, not from this argument.
        settings.commit();
        // Re-sent only when already registered on the server; otherwise the tags go out with the
        // first server registration.
        if (isRegisteredOnServer(context)) {
        	// Already registered, so register again so the server
        	// receives the new tags
        	registerOnServer(context);
        }
    }

    /**
     * Sets whether or not the notification should vibrate when it arrives.
     * 
     * @param context A valid Context.
     * @param vibrate true to enable vibration otherwise false.
     */
    public static void setVibrate(Context context, boolean vibrate) {
        SharedPreferences.Editor settings = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        settings.putBoolean(Prefs.KEY_VIBRATE, vibrate);
        settings.commit();
    }

    /**
     * Sets whether to trace the various calls or not
     * 
     * @param trace setting for trace
     */
    public static void trace(boolean trace) {
    	sTrace = trace;
    }

    /**
     * Traces the caller location. Used for debugging
     */
    public static void trace() {
    	if(sTrace) {
    		// On Android the trace starts with the VM and getStackTrace frames, then trace()
    		// itself, so index 3 is the method that called trace().
    		Log.i(CloudManager.class.getSimpleName(), "at " + Thread.currentThread().getStackTrace()[3]);
    	}
    }

    /**
     * Traces a message. Used for debugging
     */
    public static void trace(String msg) {
    	// Null messages are dropped so Log.i never receives null.
    	if(sTrace && msg != null) {
    		Log.i(CloudManager.class.getSimpleName(), msg);
    	}
    }
    
    /**
     * Unregisters the application with GCM servers.
     * 
     * @param context the current application context
     */
    public static void unregister(Context context) {
    	trace();
    	// Same order as register(Context, String): receiver and backoff reset before the request.
    	registerRetryReceiver(context);
        resetBackoff(context);
        internalUnregister(context);
    }

    private static void registerOnServer(Context context) {
    	// Forcibly treat this as happening because a registration intent was
    	// received from the server and continue from there
        Intent intent = new Intent(Action.REGISTRATION);
        // "registration_id" is the extra name GCM uses in its own REGISTRATION intents.
        intent.putExtra(CloudIntentService.Extra.ID, getId(context));
        CloudIntentService.start(context, intent);
	}

    // prevent instantiation of this class
    private CloudManager() {}
}
