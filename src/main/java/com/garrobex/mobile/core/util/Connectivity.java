/*
 * Static checks of the device's active network as reported by ConnectivityManager. Each method
 * reads the active NetworkInfo once, accepts only certain network types, and returns that
 * network's isConnected flag. With no active network, or on any exception such as a null context,
 * the method logs where it catches and returns false. The combined check is an OR of the two
 * narrower ones.
 */
package com.garrobex.mobile.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Connectivity {
	private static final String TAG = "Libcore - Connectivity";

	public static boolean isConnected(Context context) {
		// Defaults to refusing mobile data while roaming.
		return isConnected(context, false);
	}
	
	/**
	 * Wi-Fi and WiMAX count whenever they are connected. Mobile counts only if roaming is allowed
	 * or the phone is not roaming. Any other network type, such as Bluetooth or Ethernet, gives
	 * false.
	 */
	public static boolean isConnected(Context context, boolean allowDataConnectionWhenRoaming) {
		boolean connected = false;
		try	{
			ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager mTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

			NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				int netType = networkInfo.getType();

				if ((netType == ConnectivityManager.TYPE_WIFI) || (netType == ConnectivityManager.TYPE_WIMAX)) {
					connected = networkInfo.isConnected();
				} else {
					if (allowDataConnectionWhenRoaming == false) {
						// TelephonyManager is asked about roaming only once the network is known
						// to be mobile, because && short-circuits.
						if (netType == ConnectivityManager.TYPE_MOBILE && !mTelephony.isNetworkRoaming()) {
							connected = networkInfo.isConnected();
						}
					} else if (netType == ConnectivityManager.TYPE_MOBILE) {
						connected = networkInfo.isConnected();	
					}
				}
			}
		} catch (Exception e) {
			// Logging here is the only sign of failure; callers just see false.
			Log.e(TAG,"Exception thrown while trying to get connectivity status ",e);
		}
		return connected;
	}

	public static boolean isConnectedViaWiFi(Context context) {
		boolean connected = false;
		try	{
			ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				int netType = networkInfo.getType();

				if ((netType == ConnectivityManager.TYPE_WIFI)) {
					connected = networkInfo.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception thrown while trying to get wi-fi status ",e);
		}
		return connected;
	}
	
	public static boolean isConnectedVia4G(Context context) {
		boolean connected = false;
		try	{
			ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				int netType = networkInfo.getType();

				// Only the WiMAX type counts here.
				if (netType == ConnectivityManager.TYPE_WIMAX) {
					connected = networkInfo.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception thrown while trying to get wi-fi status ",e);
		}
		return connected;
	}
	
	public static boolean isConnectedViaWiFiOr4G(Context context) {
		// Queries the active network twice. The two checks accept different types, so at most one
		// of them is true for a single network.
		return isConnectedViaWiFi(context) || isConnectedVia4G(context);
	}
}
