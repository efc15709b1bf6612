/*
 * Shared string constants: a first-launch flag key, a package name, a metrics preferences name,
 * path fragments for a package's data and shared-preferences directories, and device manufacturer
 * and model strings.
 */
package com.garrobex.mobile.core;

public class Constants {

	/**
	 * Not final, unlike the two constants below it, so other code may reassign it.
	 */
	public static String FIRST_TIME_APP_LAUNCH_ELIGIBLE = "FIRST_TIME_APP_LAUNCHED_ELIGIBLE";
	public static final String AIM_PACKAGE_NAME = "com.garrobex.mobile.aim";
	public static final String METRICS_PREFS_NAME = "MetricsPrefs";
	public static String PATH_DATA_PACKAGE = "/data/data/";
	public static String PATH_SHARED_PREFS = "/shared_prefs";
	
	public static String STR_DEVICE_AMAZON = "amazon";
	public static String STR_DEVICE_KINDLE_FIRE = "Kindle Fire";
	public static String STR_DEVICE_KINDLE_FIRE_GEN_2 = "KFOT";
	public static String STR_DEVICE_KINDLE_FIRE_HD = "KFTT";
	public static String STR_DEVICE_KINDLE_FIRE_8_9_HD_WIFI = "KFJWI";
	public static String STR_DEVICE_KINDLE_FIRE_8_9_HD_WAN = "KFJWA";
}
