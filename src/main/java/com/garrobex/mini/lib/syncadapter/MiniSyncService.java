/*
 * Hosts the sync adapter for the system sync framework. The adapter is built once per process and
 * shared by every instance of the service.
 */
package com.garrobex.mini.lib.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MiniSyncService extends Service {

  /**
   * Guards the lazy creation of the shared adapter.
   */
  private static final Object sSyncAdapterLock = new Object();
  private static MiniSyncAdapter sSyncAdapter = null;

  @Override
  public void onCreate() {
    synchronized (sSyncAdapterLock) {
      if (sSyncAdapter == null) {
        // The application context is used, so the shared adapter does not hold on to this service.
        sSyncAdapter = new MiniSyncAdapter(getApplicationContext(), true);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Depends on onCreate having run first, which the service lifecycle ensures before any bind.
    return sSyncAdapter.getSyncAdapterBinder();
  }
}
