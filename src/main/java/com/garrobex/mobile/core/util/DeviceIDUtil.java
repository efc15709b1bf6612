package com.garrobex.mobile.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The DeviceIDUtil class provides access to common device IDs on Android devices.
 */
public class DeviceIDUtil
{
    /**
     * An Android ID equal to this value is shared by many devices and is rejected.
     */
    public static final String KNOWN_DUPLICATE_ID = "9774d56d682e549c";
    public static final String CHARACTER_SET = "UTF-8";
    
    /**
     * This is the name of the setting, not a device value; an ID equal to it is rejected.
     */
    private static final String DEFAULT_ID = Settings.Secure.ANDROID_ID;
    private static final String DIGEST_ALGORITHM = "SHA-1";
    private static final String SALT_VALUE = "mobile.garrobex.com/";

    /**
     * Holds the hashed device ID once computed; it stays null if hashing fails, so the next call
     * tries again.
     */
    private static String mIdentifier = null;
    private static final String TAG = DeviceIDUtil.class.getSimpleName();

    private static final class Message {
        public static final String BAD_CONTEXT = "Please provide a context.";
        public static final String BAD_ANDROID_ID = "Secure.ANDROID_ID returned an invalid id. Trying the WifiManager...";
        public static final String BAD_MAC_ADDRESS = "The WifiManager returned an invalid MAC address. Using Build fields... ";
        public static final String EXCEPTION = "Error: ";
    }

    /**
     * Obtains and returns the Secure.ANDROID_ID.
     * @param context A non-null Context.
     * @see android.provider.Settings.Secure
     */
	public static String getAndroidId(final Context context)
	{
		String androidId = null;
		
	    if (context == null) 
	    {
	        Log.e(TAG, Message.BAD_CONTEXT);
	    }
	    else
	    {
	        ContentResolver cr = context.getContentResolver();
	        if (cr != null)
	        {
	            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	        }
	    }
	    
	    return androidId;
	}
	
	/**
     * Obtains and returns a concatenation of the brand, manufacturer and model properties.
	 * @see android.os.Build
	 */
	public static String getBuildId() 
    {
	    // Fields are joined without separators, so this identifies a device model, not a single
	    // device.
	    return (Build.BRAND + Build.MANUFACTURER + Build.MODEL);
	}

	/**
	 * Obtains and returns a SHA-1 hex hash of the salted Android ID, falling back to the
	 * MAC address and then to the Build fields. The result is cached.
	 * @param context A non-null Context.
     * @see android.os.Build
	 */
	public static String getDeviceId(final Context context)
    {

	    // A cached value is returned even when a different context is passed.
	    if (mIdentifier != null)
        {
	        return mIdentifier;
        }
        else if (context == null) 
        {
            Log.e(TAG, Message.BAD_CONTEXT);
            return null;
        }
	    
        String id = getAndroidId(context);
        if (id == null || id.length() == 0 || KNOWN_DUPLICATE_ID.equals(id) || DEFAULT_ID.equals(id))
	    {
            // The Android ID is missing or known to be shared by many devices.
	        Log.w(TAG, Message.BAD_ANDROID_ID);

	        id = getMacAddress(context);
            // Android 6 and later answer every app with the same placeholder MAC address.
            if (id == null || id.length() == 0 || "02:00:00:00:00:00".equals(id))
            {
                Log.w(TAG, Message.BAD_MAC_ADDRESS);
                id = getBuildId();
            }
	    }
        
	    id = SALT_VALUE + id;
	    
	    try {
	        MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
	        byte[] digest = md.digest(id.getBytes(CHARACTER_SET));
	        
	        mIdentifier = new String();
	        // Each byte becomes two lowercase hex digits. Adding 0x100 forces a leading 1 that
	        // substring drops: 0x0A gives 10 + 256 = 266, "10a", then "0a". SHA-1 gives 20 bytes,
	        // so 40 characters.
	        for (int i = 0; i < digest.length; i++)
	        {
	            mIdentifier += 
	                Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
	        }
            
	    } catch (NoSuchAlgorithmException e) {
	        Log.e(TAG, Message.EXCEPTION + e.getMessage());
	    } catch (UnsupportedEncodingException e) {
	        Log.e(TAG, Message.EXCEPTION + e.getMessage());
        }
	    
	    return mIdentifier;
	}
	
	/** Returns the MAC address used by WifiManager.
     * @param context A non-null Context.
     * @see android.net.wifi.WifiInfo
     * @see android.net.wifi.WifiManager
	 */
	public static String getMacAddress(final Context context) 
    {
		String macAddress = null;
		
		if (context == null) 
		{
			Log.e(TAG, Message.BAD_CONTEXT);
		}
		else
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = (wm == null)
			        ? null
			        : wm.getConnectionInfo();
			
			if (wi != null) 
			{
				macAddress = wi.getMacAddress();
			}
		}
		
		return macAddress;
	}
	
    /**
     * Obtains and returns the device's ID provided by the telephony service.
     * @param context A non-null Context.
     * @see android.telephony.TelephonyManager
     */
	public static String getTelephonyId(final Context context)
	{
		String telephonyId = null;

		if (context == null) 
		{
			Log.e(TAG, Message.BAD_CONTEXT);
		}
		else
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				telephonyId = tm.getDeviceId();
			}
		}
		
		return telephonyId;
	}

	//***************************************************************************************************
	//  DeviceIDsInfo Methods
	//***************************************************************************************************
	
	private static DeviceIdsInfo mDeviceIdInfo = null;
	
	/**
	 * Computed once and cached for all later calls, whatever context is passed.
	 */
	public static DeviceIdsInfo getDeviceIdsInfo(final Context context)
    {
	    if ( mDeviceIdInfo == null )
	    {
	        mDeviceIdInfo = new DeviceIdsInfo();
	        
	    	// With no MAC address, getBytes throws and both hash fields stay empty strings.
	    	String str = getMacAddress(context);
	    	
	    	byte[] digest = null;

	    	try {
	    	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    	    digest = md.digest(str.getBytes(CHARACTER_SET));
	    	    
	    		for (int i = 0; i < digest.length; i++) {
	    			// Appends to the initial empty string, giving 40 hex characters for SHA-1.
	    			mDeviceIdInfo.mMacSha1 += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
	    		}
	    	    
	    	} catch (Exception e) {
	    		mDeviceIdInfo.mMacSha1 = "";
	    	}
	    	
	    	try {
	    	    MessageDigest md = MessageDigest.getInstance("MD5");
	    	    digest = md.digest(str.getBytes(CHARACTER_SET));
	    	    
	    		for (int i = 0; i < digest.length; i++) {
	    			// Same hex encoding; MD5 gives 16 bytes, so 32 characters.
	    			mDeviceIdInfo.mMacMD5 += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
	    		}
	    	    
	    	} catch (Exception e) {
	    		mDeviceIdInfo.mMacSha1 = "";
	    	}
	    }
	    
	    return mDeviceIdInfo;
	}
}
