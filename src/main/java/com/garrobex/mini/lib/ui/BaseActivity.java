/*
 * Base for the app's activities. It enables an indeterminate progress indicator in the action bar
 * and ties metrics tracking to the visible period of each activity, starting it in onStart and
 * stopping it in onStop.
 */
package com.garrobex.mini.lib.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.garrobex.mini.lib.metrics.MetricsCloudApplication;

public class BaseActivity extends ActionBarActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before any content view is set. Subclasses therefore call
    // super.onCreate before setContentView.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
  }

  /**
   * Shows or hides the progress indicator requested in onCreate.
   */
  public void setIndetermineProgressActionBar(boolean visibility) {
    setSupportProgressBarIndeterminateVisibility(visibility);
  }

  @Override
  protected void onStart() {
      super.onStart();
      MetricsCloudApplication.start(this);
  }

  @Override
  protected void onStop() {
      super.onStop();
      MetricsCloudApplication.stop(this);
  }
}
