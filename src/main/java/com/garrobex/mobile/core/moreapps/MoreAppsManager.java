/*
 * Keeps the shared cached app list and a list of listeners that fetch events are dispatched to,
 * reached through getInstance. forceGetAppList registers a one-shot listener, starts a
 * GetAppsTransaction when a network exists, and turns the first event it hears into a
 * MoreAppsForceGetEvent for its caller, with the filtered apps or with none.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;

import java.util.ArrayList;

public class MoreAppsManager
{
	private static MoreAppsManager instance;
	ArrayList<MoreAppsEventListener> myEventListeners = new ArrayList<MoreAppsEventListener>();
	private ArrayList<App> moreAppsList;

	/**
	 * Calls listener once, on the first event heard: with the apps if filtering leaves any,
	 * otherwise with an empty event; listener may be null.
	 */
	public void forceGetAppList(final Context ctx, final MoreAppsForceGetEventListener listener) 
	{
		MoreAppsEventListener getDataListener = new MoreAppsEventListener() 
		{
	        @Override
	        public boolean onEvent( MoreAppsEvent moreAppsEvent ) {
	            String eventType = moreAppsEvent.getType();
	            if( eventType.equalsIgnoreCase( "GET_DATA_SUCCESS" ) ) {
	            	AppFeedHanlder handler = moreAppsEvent.getHanlder();
	            	final ArrayList<App> apps = MoreAppsUtil.filterApps(handler.getAppList(), ctx);
	            	if (apps.isEmpty())
	            	{
	            		if (listener != null) listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent());
	            	}
	            	else
	            	{
	            		if (listener != null) listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent(apps));
	            	}
	            }
	            else
	            {
	            	if (listener != null) listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent());
	            }
	            
	            // Removing itself during dispatch works because dispatchEvent iterates a copy, and
	            // the lock on myEventListeners is reentrant for the same thread.
	            removeEventListener(this);
	            
	            return false;
	        }
	    };
		
	    addEventListener(getDataListener);
	    
		// Without a network nothing is fetched: the listener hears at once, without apps.
		if (MoreAppsUtil.isNetworkAvailable(ctx))
        {
			GetAppsTransaction trans = new GetAppsTransaction();
			trans.execute();
        }
		else
		{
			getDataListener.onEvent(new MoreAppsEvent(MoreAppsEvent.GET_DATA_ERROR, null));
		}
	}
	
	public interface MoreAppsForceGetEventListener
	{
		void onMoreAppsForceGetComplete(MoreAppsForceGetEvent event);
	}
	
	public static MoreAppsManager getInstance()
	{
		// Created lazily on first use; the constructor is public, so only callers that go through
		// here share this instance.
		if( instance == null ) {
			instance = new MoreAppsManager();
		}
		return instance;
	}

	public MoreAppsManager()
	{
	}

	public void addEventListener(MoreAppsEventListener listener)
	{
		synchronized (myEventListeners)
		{
			myEventListeners.add(listener);
		}
	}

	public void removeEventListener(MoreAppsEventListener listener)
	{
		synchronized (myEventListeners)
		{
			myEventListeners.remove(listener);
		}
	}

	public void clearListeners()
	{
		myEventListeners.clear();
	}

	public void dispatchEvent(MoreAppsEvent event)
	{
		// Listeners run while the lock is held, so add or remove calls from other threads wait
		// until the dispatch ends.
		synchronized (myEventListeners)
		{
			// Iterate over a copy, listeners may remove themselves while handling the event.
			for (MoreAppsEventListener listener : new ArrayList<MoreAppsEventListener>(myEventListeners))
			{
				listener.onEvent(event);
			}
		}
	}
	
	public ArrayList<App> getMoreAppsList()
	{
		// Never returns null; the view and the fragment keep this same object and change its
		// contents.
		if (moreAppsList == null) moreAppsList = new ArrayList<App>();
		return moreAppsList;
	}
	public void setMoreAppsList(ArrayList<App> moreAppsList)
	{
		// Contents are copied into the existing list so references already handed out see the new
		// apps; a null argument leaves the list unchanged.
		if (this.moreAppsList == null) this.moreAppsList = new ArrayList<App>();
		
		if (moreAppsList != null)
		{
			this.moreAppsList.clear();
			this.moreAppsList.addAll(moreAppsList);
		}
	}
}
