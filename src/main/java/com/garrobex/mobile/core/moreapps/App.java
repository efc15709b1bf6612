/*
 * Holds one app entry of the more-apps feed. AppFeedHanlder fills the package-private fields while
 * parsing, and views read them back through the getters.
 */
package com.garrobex.mobile.core.moreapps;

import android.util.SparseArray;

/**
 * One app of the more-apps feed. storeUrlByType holds its store URL for each DeviceHelper device
 * type; storeUrl is the one MoreAppsUtil.filterApps picked for this device.
 */
public class App
{
	String name;
	String iconUrl;
	boolean featured;
	/**
	 * A store type the feed lists twice keeps its last URL, because AppFeedHanlder calls put and
	 * put replaces an existing key.
	 */
	SparseArray<String> storeUrlByType = new SparseArray<String>();
	String storeUrl;

	public boolean isFeatured()
	{
		return featured;
	}

	public String getName()
	{
		return name;
	}

	public String getStoreUrl()
	{
		return storeUrl;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}
}
