/*
 * RelativeLayout that inflates a more-apps layout into itself, fills its ListView from
 * MoreAppsManager's cached list or starts a fetch, and opens a store URL on tap. Every constructor
 * registers the event listener before setUpMoreAppsView runs, so a fetch started there reports
 * back to this view; the listener is removed on detach. Unlike the fragment, it shows an error
 * text in the optional info view when there is no network or the fetch event is not a success.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.uicore.R;

import java.util.ArrayList;

public class MoreAppsView extends RelativeLayout 
{
	private Context mContext;
	
	private static final String TAG = "Uicore - MoreAppsView";
	
	public ListView mListView;
	private AppAdapter mAppAdapter;
	private LayoutInflater mInflater;
	
	private ArrayList<App> mApps = new ArrayList<App>();
	
	/**
	 * Passed unchanged to AppAdapter; stays -1 when a constructor does not supply one.
	 */
	private int featuredColorResource = -1;
	
	private TextView mInfo;
	private ProgressBar mProgressBar;
	
	/* Listens for the app data to be pulled from the server */
	MoreAppsEventListener getDataEventListener = new MoreAppsEventListener() {
        @Override
        public boolean onEvent( MoreAppsEvent moreAppsEvent ) {
            String eventType = moreAppsEvent.getType();
            if( eventType.equalsIgnoreCase( "GET_DATA_SUCCESS" ) ) {
            	AppFeedHanlder handler = moreAppsEvent.getHanlder();
            	refreshView(handler.getAppList());
            } else {
            	// Any event type other than GET_DATA_SUCCESS is treated as a failed fetch.
            	handleDataError();
            }
            return false;
        }
    };
	
	public MoreAppsView(Context context) {
		super(context);
		MoreAppsManager.getInstance().addEventListener(getDataEventListener);
		mContext = context;
		setUpMoreAppsView(-1, -1);
	}
	
	public MoreAppsView(Context context, int featuredColorResource) {
		super(context);
		MoreAppsManager.getInstance().addEventListener(getDataEventListener);
		mContext = context;
		setUpMoreAppsView(featuredColorResource, -1);
	}
	
	public MoreAppsView(Context context, int featuredColorResource, int layoutResource) {
		super(context);
		MoreAppsManager.getInstance().addEventListener(getDataEventListener);
		mContext = context;
		setUpMoreAppsView(featuredColorResource, layoutResource);
	}
	
	public MoreAppsView(Context context, int featuredColorResource, int layoutResource, int theme) {
		super(context);
		MoreAppsManager.getInstance().addEventListener(getDataEventListener);
		
		// A theme of -1 keeps the given context; any non-negative id wraps it so that inflation
		// uses that theme.
		if(theme > -1){
			mContext = new ContextThemeWrapper(context, theme);
		}else{
			mContext = context;
		}
		
		setUpMoreAppsView(featuredColorResource, layoutResource);
	}
	
	public void setUpMoreAppsView(int featuredColorResource, int layoutResource)
	{
		this.featuredColorResource = featuredColorResource;
		
		// Taken from mContext so a theme wrapped in the four-argument constructor applies to the
		// inflated views.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// -1 selects the default moreapps layout; any other layout is inflated with this view as
		// its root.
		if (layoutResource == -1)
		{
			mInflater.inflate(R.layout.moreapps, this);
		}
		else
		{
			mInflater.inflate(layoutResource, this);
		}
		
		mListView = (ListView) findViewById(android.R.id.list);
		// A custom layout must hold a ListView with android.R.id.list; the progress bar and info
		// text are optional and null-checked wherever they are used.
		if(mListView == null) 
		{
			Log.e(TAG, "You must include a list view with id 'android.R.id.list' in your layout");
			throw new RuntimeException("You must include a list view with id 'android.R.id.list' in your layout");
		}
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mInfo = (TextView) findViewById(R.id.info);
		if (mInfo != null) mInfo.setVisibility(View.GONE);
		
		// This is the manager's own list object, so refreshView updates the cache as well.
		mApps = MoreAppsManager.getInstance().getMoreAppsList();
		
		if (mApps.isEmpty())
    	{
        	// Without a network, no fetch is tried: the spinner is hidden and the network error
        	// text is shown.
        	if (MoreAppsUtil.isNetworkAvailable(mContext))
        	{
        		GetAppsTransaction trans = new GetAppsTransaction();
    			trans.execute();
        	}
        	else
        	{
        		handleNetworkError();
        	}
    	}
        else
    	{
        	// Data has already been pulled, show it right away.
    		setList(mApps);
    	}
	}
    
	public void refreshView(ArrayList<App> apps) {
		mApps.clear();
        // If filtering leaves nothing, the list ends up empty, and the spinner and info text are
        // still hidden.
        mApps.addAll(MoreAppsUtil.filterApps(apps, mContext));
        setList(mApps);
	}
	
	private void setList(ArrayList<App> apps) {
		if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
		if (mInfo != null) mInfo.setVisibility(View.GONE);
		mAppAdapter = new AppAdapter(mContext, R.layout.moreapps_item, apps, featuredColorResource);
    	// Each call replaces any earlier adapter and click listener.
    	mListView.setAdapter(mAppAdapter);    
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {                
                // Positions index mApps, the same list the adapter was built from.
                App currentApp = mApps.get(position);
                
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(currentApp.storeUrl));
                mContext.startActivity(intent);
            }
        });
	}
	
	public void handleDataError()
	{
		if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
		if (mInfo != null) 
		{
			mInfo.setText(R.string.data_fetch_error);
			mInfo.setVisibility(View.VISIBLE);
		}
	}
	
	private void handleNetworkError()
	{
		if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
		if (mInfo != null) 
		{
			mInfo.setText(R.string.network_connection_error);
			mInfo.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructors; from here on, the view no longer reacts
        // to fetch results.
        MoreAppsManager.getInstance().removeEventListener(getDataEventListener);
    }
}
