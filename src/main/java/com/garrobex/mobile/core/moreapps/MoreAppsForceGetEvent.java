/*
 * Carries an app list for one request. The no-argument constructor leaves the list null, and that
 * null is how a failure is told apart.
 */
package com.garrobex.mobile.core.moreapps;

import java.util.ArrayList;

/**
 * Answer to MoreAppsManager.forceGetAppList: the apps for this device, or none (null) on failure.
 */
public class MoreAppsForceGetEvent
{
	private ArrayList<App> appList;

	public MoreAppsForceGetEvent()
	{
	}

	public MoreAppsForceGetEvent(ArrayList<App> appList)
	{
		this.appList = appList;
	}

	public ArrayList<App> getAppList()
	{
		return appList;
	}
}
