package com.garrobex.mini.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.mini.lib.R;

/**
 * Connectivity Helper
 * 
 */
public class Connectivity {
	private static final String TAG = "Connectivity";

	/**
	 * Checks if user has connectivity
	 * 
	 * @param context
	 *            - Android Context
	 * 
	 * @return - true if connected and false otherwise
	 */
	public static boolean isPhoneOnline(final Context context) {
		// Starts false so that an exception, no active network, or a network type other than
		// Wi-Fi, WiMAX or mobile all report offline.
		boolean connected = false;

		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager mTelephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Skip if there is no active network
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();

			if (info != null) {
				int type = info.getType();

				// Wi-Fi and WiMAX count as online only when the active network is fully connected.
				// A network that is still connecting does not count.
				if (type == ConnectivityManager.TYPE_WIFI
						|| type == ConnectivityManager.TYPE_WIMAX) {
					connected = info.isConnected();
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					// A roaming mobile connection counts as offline
					if (mTelephony.isNetworkRoaming()) {
						return false;
					}
					connected = info.isConnected();
				}
			}
		} catch (Exception e) {
			// A failure to reach the system services is logged and reported as offline, not
			// thrown. A null context lands here too, as a NullPointerException.
			Log.e(TAG,
					"Exception thrown while trying to get phone connectivity ",
					e);
		}

		return connected;
	}

	/**
	 * Checks if user is connected over Wi-Fi
	 * 
	 * @param context
	 *            - Android Context
	 * 
	 * @return - true if connected over Wi-Fi and false otherwise
	 */
	public static boolean isPhoneOnWiFi(final Context context) {
		boolean connected = false;

		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Skip if there is no active network
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();

			// Only TYPE_WIFI counts here, so WiMAX reports false even though isPhoneOnline treats
			// it as online.
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				connected = info.isConnected();
			}
		} catch (Exception e) {
			Log.e(TAG,
					"Exception thrown while trying to get phone wi-fi status ",
					e);
		}

		return connected;
	}

	/**
	 * Checks if user has connectivity and displays the no connectivity toast if
	 * not
	 * 
	 * @param context
	 *            - Android Context
	 * 
	 * @return - true if connected and false otherwise
	 */
	public static boolean isPhoneOnlineToast(final Context context) {
		return isPhoneOnlineToast(context, R.string.toast_no_internet);
	}

	/**
	 * Checks if user has connectivity and displays the no connectivity toast if
	 * not
	 * 
	 * @param context
	 *            - Android Context
	 * 
	 * @param resId
	 *            - Resource Id of string to display in Toast
	 * 
	 * @return - true if connected and false otherwise
	 */
	public static boolean isPhoneOnlineToast(final Context context,
			final int resId) {
		boolean isOnline = isPhoneOnline(context);

		// Display the no connectivity toast
		if (!isOnline) {
			// The toast appears only when offline. resId must name a string resource, or getString
			// throws.
			Toast.makeText(context,
					context.getResources().getString(resId),
					Toast.LENGTH_LONG).show();
		}

		return isOnline;
	}
}
