/*
 * Shows a share-target chooser for a headline and link passed as intent extras, then sends them to
 * the chosen app. The extras are read and the dialog shown in onResume; choosing a target calls
 * resultCall, which builds an ACTION_SEND aimed at that package and class. onPause closes the
 * dialog and finishes, so the activity never outlives going to the background.
 */
package com.garrobex.mini.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.widget.CustomIntentChooser;

public class NotificationShareActivity extends Activity implements CustomIntentChooser.IChooser {

    private String shareHeadline, shareURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareHeadline = getIntent().getStringExtra("headline");
        shareURL = getIntent().getStringExtra("cardurl");
        CustomIntentChooser.getInstance().showDialog(this, this, CustomIntentChooser.INTENT_SEND);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomIntentChooser.getInstance().closeDialog();
        finish();
    }

    @Override
    public void resultCall(Intent data) {
        // A null result sends nothing but still finishes the activity.
        if (data != null) {
            String appName = data.getExtras().getString("appName");
            String pkgName = data.getExtras().getString("pkgName");
            String targetName = data.getExtras().getString("targetName");

            MetricHelper.trackEvent("notification share icon selected", appName);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setClassName(pkgName, targetName);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

            // The text is the headline, a blank line, then the URL; a missing extra is appended as
            // the word "null".
            final StringBuffer sb = new StringBuffer();
            sb.append(shareHeadline + "\n\n");
            sb.append(shareURL + "\n\n");

            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(sendIntent);
        }
        finish();
    }
}
