/*
 * Base activity that connects GCM results to the overridable onCloud* callbacks. onCreate builds a
 * CloudResultReceiver whose four methods call the matching onCloud* method. onResume installs it
 * as CloudManager's result receiver, and onPause replaces it with null. The default callbacks only
 * call CloudManager.trace, so subclasses override the ones they need.
 */
package com.garrobex.gcm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base class for activities that use Google Cloud Messaging.
 * <p>
 * While the activity is resumed, cloud events are forwarded to the <i>onCloud*</i> callbacks.
 */
public abstract class CloudActivity extends Activity {
  /**
   * Created in onCreate and set to null in onDestroy; between onPause and onResume it is kept but
   * not installed.
   */
  private CloudResultReceiver mReceiver = null;

  /**
   * Called when an error occurs after a register, unregister or send request.
   * 
   * @param error The error
   */
  public void onCloudError(final CloudIntentService.Error error) {
    CloudManager.trace();
  }

  /**
   * Called when a message is received.
   * 
   * @param data The GCM message data
   */
  public void onCloudReceive(final Bundle data) {
    CloudManager.trace();
  }

  /**
   * Called when a register request has been successfully processed.
   * 
   * @param id The application id
   */
  public void onCloudRegistered(final String id) {
    CloudManager.trace();
  }

  /**
   * Called when an unregister request has been successfully processed.
   */
  public void onCloudUnregistered() {
    CloudManager.trace();
  }

  @Override
  protected void onCreate(final Bundle state) {
    super.onCreate(state);
    mReceiver = new CloudResultReceiver() {
      @Override
      public void onError(final CloudIntentService.Error error) {
        onCloudError(error);
      }

      @Override
      public void onReceive(final Bundle data) {
        onCloudReceive(data);
      }

      @Override
      public void onRegistered(final String id) {
        onCloudRegistered(id);
      }

      @Override
      public void onUnregistered() {
        onCloudUnregistered();
      }
    };
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CloudManager.trace();
    mReceiver = null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    CloudManager.trace();
    // After this, results sent through CloudManager no longer reach this activity until it
    // resumes.
    CloudManager.setResultReceiver(null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    CloudManager.trace();
    // The receiver built in onCreate is installed again on every resume.
    CloudManager.setResultReceiver(mReceiver);
  }
}
