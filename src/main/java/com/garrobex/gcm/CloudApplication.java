/*
 * Application subclass that, at process start, turns tracing on for debuggable builds and
 * registers the shared CloudBroadcastReceiver for GCM RECEIVE and REGISTRATION broadcasts. It then
 * calls CloudManager.register. onTerminate unregisters the receiver and calls
 * CloudManager.onDestroy.
 */
package com.garrobex.gcm;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

/**
 * Automatically registers the application with {@link CloudManager} and makes {@link CloudManager#trace()} calls.
 * <p>
 * This class registers the {@link CloudBroadcastReceiver}, as well.
 */
public class CloudApplication extends Application {
  /**
   * Static, so the instance unregistered in onTerminate is the same one registered in onCreate.
   */
  static final CloudBroadcastReceiver sCloudBroadcastReceiver = new CloudBroadcastReceiver();

  @Override
  public void onCreate() {
    super.onCreate();
    // True when the manifest marks the app debuggable; it controls both tracing and the
    // sender-permission check below.
    final boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    CloudManager.trace(isDebuggable);
    CloudManager.trace();
    final IntentFilter filter = new IntentFilter();
    filter.addAction(CloudManager.Action.RECEIVE);
    filter.addAction(CloudManager.Action.REGISTRATION);
    // The package-name category limits the filter to broadcasts addressed to this application.
    filter.addCategory(getPackageName());
    // debuggable builds accept broadcasts without the sender permission
    if (isDebuggable) {
      CloudManager.trace("Waiving com.google.android.c2dm.permission.SEND");
      registerReceiver(sCloudBroadcastReceiver, filter);
    } else {
      // Only senders holding CloudManager.Permission.SEND can deliver to the receiver.
      registerReceiver(sCloudBroadcastReceiver, filter, CloudManager.Permission.SEND, null);
    }
    CloudManager.register(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    CloudManager.trace();
    unregisterReceiver(sCloudBroadcastReceiver);
    CloudManager.onDestroy(this);
  }
}
