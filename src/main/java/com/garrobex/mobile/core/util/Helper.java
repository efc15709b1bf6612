/*
 * Device and package probes. The Kindle checks compare Build.MANUFACTURER and Build.MODEL,
 * ignoring case, against constants defined elsewhere. The combined check is true when any one of
 * the five matches. The package check asks PackageManager for a package's info and treats
 * NameNotFoundException as not installed.
 */
package com.garrobex.mobile.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrobex.mobile.core.Constants;

public class Helper {
	
	//Kindle Fire
	public static boolean isKindleFire() {
        // Both fields must match, so a device from another manufacturer with a matching model
        // returns false.
        return Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON) && 
        	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE);
    }

	public static boolean isKindleFireGen2() {
        return Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON) && 
        	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE_GEN_2);
    }

	public static boolean isKindleFireHD() {
        return Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON) && 
        	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE_HD);
    }

	public static boolean isKindleFireLargeTabletHDWIFI() {
        return Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON) && 
        	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE_8_9_HD_WIFI);
    }

	public static boolean isKindleFireLargeTabletHDWAN() {
        return Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON) && 
        	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE_8_9_HD_WAN);
    }

	/**
	 * Stops at the first matching model, so later checks are skipped.
	 */
	public static boolean isAnyKindleFireTablet() {
		return isKindleFire() || 
		isKindleFireGen2() || 
		isKindleFireHD() || 
		isKindleFireLargeTabletHDWIFI() || 
		isKindleFireLargeTabletHDWAN();
    }
	
	//Generic Stuff
	
	public static boolean isGoogleMapsInstalled(Context ctx)
	{
	   // Passes the Google Maps package name to the generic check.
	   return isAppInstalled("com.google.android.apps.maps", ctx);
	}
	
	public static boolean isAppInstalled(String uri,Context ctx)
	{
	   PackageManager pm = ctx.getPackageManager();
	   boolean app_installed = false;
	   try {
	      // The returned info is discarded; reaching the next line is what proves the package
	      // exists.
	      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	      app_installed = true;
	   } catch (PackageManager.NameNotFoundException e) {
	      app_installed = false;
	   }
	   return app_installed;
	}
}
