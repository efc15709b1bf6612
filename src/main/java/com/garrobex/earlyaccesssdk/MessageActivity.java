/*
 * Shows the expiration message that arrives in the alarm's intent. When OK is tapped, it opens the
 * download URL if an installed activity can view it, then finishes. Every time it is created, it
 * resets the do-not-check flag that setupAlarm set to true just before killing the process.
 */
package com.garrobex.earlyaccesssdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class MessageActivity extends Activity {

    private TextView mMessageView;
    private Button mOkButton;
    
    public static final String EXTRA_KEY_DOWNLOAD_URL = "extra_key_download_url";
    public static final String EXTRA_KEY_EXPIRATION_MESSAGE = "extra_key_expiration_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);
        mMessageView = (TextView) findViewById(R.id.message);
        mOkButton = (Button) findViewById(R.id.ok_button);

        Bundle extras = getIntent().getExtras();
        // Without extras no click listener is attached, so the OK button does nothing on this
        // screen.
        if (extras != null) {
        
            final String downloadUrl = extras.getString(EXTRA_KEY_DOWNLOAD_URL);
            final String expirationMessage = extras.getString(EXTRA_KEY_EXPIRATION_MESSAGE);

            mMessageView.setText(expirationMessage);
            mOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    
                    // A missing or empty URL makes OK only close the screen.
                    boolean isMore = downloadUrl != null && !downloadUrl.isEmpty();
                    if (isMore) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        // Checking for a matching activity first keeps startActivity from being
                        // called with a URL no installed app can view.
                        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
                        if (infos != null && infos.size() > 0) {
                            startActivity(intent);
                        }
                    }
                    
                    // Runs whether or not a viewer was started, so the screen always closes on OK.
                    MessageActivity.this.finish();
                }
            });
        }
        
        SharedPreferences settings = getSharedPreferences(EarlyAccess.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Written false on every creation, including when there were no extras.
        editor.putBoolean(EarlyAccess.PREFS_KEY_DO_NOT_CHECK_EARLY_ACCESS, false);
        
        editor.commit();
        
    }
   
}
