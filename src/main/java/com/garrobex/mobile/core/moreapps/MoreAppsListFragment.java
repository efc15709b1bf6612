/*
 * Shows the shared more-apps list in a themed ListFragment and opens an app's store page when a
 * row is tapped. newInstance stores a theme id in the arguments. onCreateView builds a context
 * wrapped in that theme and inflates the layout with it; onActivityCreated reuses that context, so
 * the two must run in that order. The list comes from MoreAppsManager: if it is empty and a
 * network exists, a GetAppsTransaction is started and the registered listener fills the list on
 * GET_DATA_SUCCESS; otherwise the cached apps are shown at once.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrobex.mobile.uicore.R;

import java.util.ArrayList;

public class MoreAppsListFragment extends ListFragment 
{
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<App> mApps;
	/**
	 * Last tapped row; saved under "curChoice" and restored in onActivityCreated.
	 */
	private int mCurCheckPosition = 0;
	
	public static MoreAppsListFragment newInstance(int themeResourceId){
		 MoreAppsListFragment fragment = new MoreAppsListFragment();
		// Supply the theme as an argument.
	     Bundle args = new Bundle();
	     args.putInt("MORE_APPS_STYLE", themeResourceId);
	     fragment.setArguments(args);
	     return fragment;
	}
   
	public int getTheme()
	{
	    // Returns -1 when no arguments were set, which onCreateView treats as a request for the
	    // default Large Light theme.
	    return (getArguments() != null) ? ((Integer)getArguments().get("MORE_APPS_STYLE")).intValue() : -1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		int theme = getTheme();
		if(theme > -1)
		{
			// Any id of 0 or more counts as a theme; only negative values fall back to the
			// default.
			context = new ContextThemeWrapper(getActivity(), theme);	
		}
		else
		{
			context = new ContextThemeWrapper(getActivity(), R.style.Theme_Large_Light);
		}
	    
		// Cloning the inflater makes the inflated views pick up the wrapped theme instead of the
		// activity's.
		mInflater = inflater.cloneInContext(context);
		
		View layout = mInflater.inflate(R.layout.moreapps, container, false);
		return layout;
	}
	
	/* Listens for the app data to be pulled from the server */
	MoreAppsEventListener getDataEventListener = new MoreAppsEventListener() {
        @Override
        public boolean onEvent( MoreAppsEvent moreAppsEvent ) {
            String eventType = moreAppsEvent.getType();
            if( eventType.equalsIgnoreCase( "GET_DATA_SUCCESS" ) ) {
            	AppFeedHanlder handler = moreAppsEvent.getHanlder();
            	refreshView(handler.getAppList());
            }
            return false;
        }
    };
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // mApps is the manager's own list object, so the clear and addAll in refreshView also
        // update the cache that later fragments and views read.
        mApps = MoreAppsManager.getInstance().getMoreAppsList();
        
        // Add event listener.
        MoreAppsManager.getInstance().addEventListener(getDataEventListener);
        
        // Restore the last state of the list (selected item position).
        if (savedInstanceState != null) 
        {
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
        
        // Relies on context having been set in onCreateView; this replaces the inflater with one
        // taken from the themed context.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View emptyView = mInflater.inflate(R.layout.moreapps_loading_layout, null);
    	// The ListView shows this loading layout while it has no adapter or an empty one.
    	getListView().setEmptyView(emptyView);

        // With no network nothing is fetched and the loading view stays; the listener registered
        // above still catches a later successful fetch.
        if (mApps.isEmpty())
        {
        	if (MoreAppsUtil.isNetworkAvailable(getActivity()))
        	{
        		GetAppsTransaction trans = new GetAppsTransaction();
    			trans.execute();
        	}
        }
        else
    	{
        	// Data has already been pulled, show it right away.
    		setList(mApps);
    	}
	}
    
    @Override
    public void onDestroyView()
    {
        // onActivityCreated adds it again when the view is made anew
        MoreAppsManager.getInstance().removeEventListener(getDataEventListener);
        super.onDestroyView();
    }
    
    public void refreshView(ArrayList<App> apps)
    {
    	// Filtering drops apps that have no store URL for this device type, drops the running app
    	// itself, and moves featured apps to the top.
    	mApps.clear();
        mApps.addAll(MoreAppsUtil.filterApps(apps, getActivity()));
        setList(mApps);
    }
    
    private void setList(ArrayList<App> apps)
	{
    	// The adapter is built from mApps, the same list onListItemClick indexes, so row positions
    	// map straight to apps.
    	AppAdapter mAppAdapter = new AppAdapter(context, R.layout.moreapps_item, mApps, -1);
    	setListAdapter(mAppAdapter);
    	// The layout's spinner is shown until the list is set, as in MoreAppsView.
    	getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
    
    /* Saves the selected position (e.g. on orientation change) */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		 mCurCheckPosition = position;
		 
		 App currentApp = mApps.get(position);
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 // storeUrl was set for this device type by filterApps.
		 intent.setData(Uri.parse(currentApp.storeUrl));
		 getActivity().startActivity(intent);
	}
	
}
