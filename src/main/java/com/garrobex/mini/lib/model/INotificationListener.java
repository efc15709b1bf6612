package com.garrobex.mini.lib.model;

/**
 * Callback for showing a foreground notification. The meaning of state is left to implementers and
 * callers.
 */
public interface INotificationListener{
	
	void showForeGroundNotification(int state);

}
