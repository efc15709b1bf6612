/*
 * Picks the device type used as the store key: a build flagged as an Amazon release wins,
 * otherwise the device_is_phone resource chooses phone or tablet.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;

import com.garrobex.mobile.uicore.R;

public class DeviceHelper
{
	/** Device types, the keys of App.storeUrlByType and the feed's store types. */
	public static final int DEVICE_PHONE = 0;
	public static final int DEVICE_TABLET = 1;
	public static final int DEVICE_AMAZON = 2;

	public static int getDeviceType(Context context)
	{
		// Checked first, so an Amazon build returns DEVICE_AMAZON on phones and tablets alike.
		if (isAmazonRelease(context)) return DEVICE_AMAZON;
		// A resource boolean, so its value can differ by resource qualifiers, for example by
		// screen size.
		return context.getResources().getBoolean(R.bool.device_is_phone) ? DEVICE_PHONE : DEVICE_TABLET;
	}

	public static float getDeviceDensity(Context context)
	{
		// The display's scale factor, for example 2.0 where one dp is two pixels.
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean isAmazonRelease(Context context)
	{
		return context.getResources().getBoolean(R.bool.bool_amazon);
	}
}
