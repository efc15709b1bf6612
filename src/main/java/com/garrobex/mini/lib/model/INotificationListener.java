package com.garrobex.mini.lib.model;

/**
 * Callback for showing a foreground notification; count is the number of pushes kept.
 */
public interface INotificationListener{
	
	void showForeGroundNotification(int count);

}
