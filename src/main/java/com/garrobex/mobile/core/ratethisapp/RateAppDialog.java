/*
 * Shows a dialog asking the user to rate the app. The positive button opens the app's own store
 * listing and the negative button only closes the dialog. The store is chosen at click time: an
 * Amazon appstore web URL on Amazon devices or Amazon builds, otherwise a Google Play market URI.
 * Title and app name live in fields that onSaveInstanceState writes out and onCreateView reads
 * back before building the message.
 */
package com.garrobex.mobile.core.ratethisapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.mobile.core.moreapps.DeviceHelper;
import com.garrobex.mobile.uicore.R;

/**
 * Context and title come in through constructors rather than fragment arguments, and the lint
 * check for fragment constructors is suppressed for that. When the system re-creates the dialog
 * (rotation, restore) it uses the empty constructor: title and app name come back from the saved
 * state and the activity serves as context.
 */
@SuppressLint("ValidFragment")
public class RateAppDialog extends DialogFragment
{
	/**
	 * Compared case-insensitively with Build.MANUFACTURER, so "Amazon" and "AMAZON" both match.
	 */
	private static String STR_DEVICE_AMAZON = "amazon";
	
	/**
	 * The app's package name is appended straight to either prefix, so each must end in its query
	 * parameter.
	 */
	private static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
	private static final String GOOGLE_PLAY = "market://details?id=";
	
	/**
	 * Null after re-creation through the empty constructor until onCreateView fills it, so it must
	 * not be used before that.
	 */
	private Context context;
	private Button positiveButton;
	private Button negativeButton;
	private TextView dialogLabel;

    private String title;
    private String appName;

	public RateAppDialog()
	{
	}

	public RateAppDialog(Context context, String title)
	{
		this.context = context;
        this.title = title;
	}

    public RateAppDialog(Context context , String title, String appName)
    {
        this.context = context;
        this.title = title;
        this.appName = appName;
    }

    /**
     * Takes effect only if called before onCreateView, because the message text is built there.
     */
    public void setAppName(String appName)
    {
        this.appName = appName;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.rate_app_dialog, container);

	    // Saved values take priority over anything passed to a constructor.
	    if (savedInstanceState != null) {
	        title = savedInstanceState.getString("title");
	        appName = savedInstanceState.getString("appName");
	    }
	    if (context == null)
	        context = getActivity();

	    dialogLabel = (TextView) view.findViewById(R.id.rate_label);
	    positiveButton = (Button)view.findViewById(R.id.rateapp_button);
	    negativeButton = (Button)view.findViewById(R.id.rateapp_cancel_button);

        // With a null title the dialog keeps its default title.
        if (title != null) {
            getDialog().setTitle(title);
        }

	    final String packageName = context.getApplicationContext().getPackageName(); 
	    // A null or empty name falls back to the generic resource string. For example, an appName
	    // of "" puts that resource text into the rate message.
	    if(appName == null || appName.length() == 0)
	    	appName = getString(R.string.rateapp_this_app_string);
	    final String dialogMessage = getString(R.string.rateapp_dialog_message, appName);
	    dialogLabel.setText(dialogMessage);
	    
	    positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// For example, on an Amazon device the opened URI is AMAZON_URL followed by the
				// package name.
				final String store = isAmazon() ? AMAZON_URL : GOOGLE_PLAY;
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + packageName)));
				getDialog().dismiss();
			}
			
			private boolean isAmazon()
			{
				// True if either the manufacturer matches or DeviceHelper reports an Amazon
				// release, so a non-Amazon phone running an Amazon build still goes to the Amazon
				// store.
				return Build.MANUFACTURER.equalsIgnoreCase(STR_DEVICE_AMAZON) || 
						DeviceHelper.isAmazonRelease(context);
			}
		});
	    
	    negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getDialog().dismiss();
			}
		});
	    
	    return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putString("title", title);
	    outState.putString("appName", appName);
	}
}
