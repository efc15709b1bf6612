/*
 * Static helpers for the more-apps list: filtering feed apps for this device and this app,
 * checking for a network, and sizing a list in pixels from dp constants and the device density.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Adapter;

import java.util.ArrayList;

public class MoreAppsUtil 
{
	private static final int ITEM_HEIGHT_DP = 60;
	private static final int DIVIDER_HEIGHT_DP = 3;

	/**
	 * Returns a new list, empty for null input. Each kept app has its storeUrl set in place to the
	 * URL for this device's type. Featured apps are inserted at index 0, so they lead in reverse
	 * feed order: featured A, plain B, featured C yield C, A, B.
	 */
	public static ArrayList<App> filterApps(ArrayList<App> apps, Context mContext) {
		ArrayList<App> filteredApps;
			
		if(apps == null) {
			filteredApps = new ArrayList<App>();
		}else {
				
			int type = DeviceHelper.getDeviceType(mContext);			
			filteredApps = new ArrayList<App>();			
			for(App app : apps) {				
				
				if(app != null){
					
					// Apps with no URL for this device's type are dropped.
					if( app.storeUrlByType.indexOfKey(type) >= 0) {
													
						app.storeUrl = app.storeUrlByType.get(type);

						if(!isCurrentApp(app, mContext)) { 
							if(app.isFeatured()) {
								filteredApps.add(0, app);
							} else {
								filteredApps.add(app);
							}
						}
					}
				}
			}
		}
		return filteredApps;
	}
	
	public static boolean isCurrentApp(App app, Context mContext) {
				
		boolean isCurrent = true;
		
		// The text after the first '=' is compared case-insensitively with the package name; a URL
		// with no '=' counts as the current app and is filtered out.
		int index = app.storeUrl.indexOf("=");
			
		if(index != -1) {				
			String appName = app.storeUrl.substring(index + 1);
			if(!appName.equalsIgnoreCase(getPackagename(mContext))) {
				isCurrent = false;
			}
		}		
		
		return isCurrent;
	}
	
	public static String getPackagename(Context mContext) {
		
		return mContext.getApplicationContext().getPackageName();
		
	}
	
	public static boolean isNetworkAvailable(Context mContext) 
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Only checks that an active network exists, not whether it is connected.
	    return activeNetworkInfo != null;
	}
	
	public static int getListViewHeight(Adapter mAppAdapter, Context mContext) {
		int height = 0;
		if(mAppAdapter == null) {
			height = 0;
		} else {
			int size = mAppAdapter.getCount();
			// Example: at density 2.0 a row is 120 + 6 = 126 px, so three rows give 378 + 30 =
			// 408.
			height = (getItemHeightPixel(mContext) + getDividerHeightPixel(mContext)) * size + 30; //extra 30 pixels
		}
		return height;
	}
	
	public static int getItemHeightPixel(Context mContext) {
		if (mContext == null) return 0;
		else return (int) (ITEM_HEIGHT_DP * DeviceHelper.getDeviceDensity(mContext));
	}
	
	public static int getDividerHeightPixel(Context mContext) {
		if (mContext == null) return 0;
		else return (int) (DIVIDER_HEIGHT_DP * DeviceHelper.getDeviceDensity(mContext));
	}
}
