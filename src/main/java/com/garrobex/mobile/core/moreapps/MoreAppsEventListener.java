/*
 * Callback for a MoreAppsEvent; it returns a boolean to whoever dispatches the event.
 */
package com.garrobex.mobile.core.moreapps;

public interface MoreAppsEventListener
{
	boolean onEvent(MoreAppsEvent moreAppsEvent);
}
