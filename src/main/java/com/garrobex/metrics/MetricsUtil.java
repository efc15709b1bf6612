package com.garrobex.metrics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Utility class for getting environment information
 */
public class MetricsUtil {
	public static final String CHARACTER_SET = "UTF-8";
	private static final String VERSION = "1";
	private static final String SECRET = "SECRET_PLACEHOLDER";
	private static final char[] HEX_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final String TAG = MetricsUtil.class.getSimpleName();
	private static Context sAppContext;
	private static int sDisplayDpi;
	private static int sDisplayWidth;
	private static int sDisplayHeight;
	private static DeviceIdsInfo sDeviceIdInfo = null;
	private static String sIdentifier = null;
	private static final String SALT_VALUE = "metrics.example/";
	private static final String DIGEST_ALGORITHM = "SHA-1";
	public static final String KNOWN_DUPLICATE_ID = "9774d56d682e549c";

	private static final String DEFAULT_ID = "android_id";
	private static final String ALGORYTHM_SHA1 = "SHA-1";
	private static final String ALGORYTHM_MD5 = "MD5";

	private MetricsUtil() {
	}

    /**
     * Centralized error strings
     */
    private static final class Message {
		public static final String BAD_CONTEXT = "Please provide a context.";
		public static final String BAD_ANDROID_ID = "Secure.ANDROID_ID returned an invalid id. Trying the WifiManager...";
		public static final String BAD_MAC_ADDRESS = "The WifiManager returned an invalid MAC address. Using Build fields... ";
		public static final String EXCEPTION = "Error: ";
    }

	/**
	 * URI encode a string UTF format
	 * 
	 * @param str
	 * @return
	 */
	public static String encodeURIComponent(String str) {
		StringBuffer resStr = new StringBuffer();
		
		if (!isNullOrEmpty(str)) {
			int length = str.length();
			for (int i = 0; i < length; i++) {
				int ch = str.charAt(i);
				if (isUnescaped((char) ch)) {
					resStr.append((char) ch);
				} else if (ch == 0x20) {
					resStr.append('+');
				} else if (ch <= 0x007F) {
					resStr.append(MetricsUtil.intToHex(ch));
				} else if (ch <= 0x07FF) {
					resStr.append(MetricsUtil.intToHex(0xC0 | ((ch >> 6) & 0x1F)));
					resStr.append(MetricsUtil.intToHex(0x80 | (ch & 0x3F)));
				} else if (Character.isHighSurrogate((char) ch) && i + 1 < length && Character.isLowSurrogate(str.charAt(i + 1))) {
					ch = Character.toCodePoint((char) ch, str.charAt(++i));
					resStr.append(MetricsUtil.intToHex(0xF0 | (ch >> 18)));
					resStr.append(MetricsUtil.intToHex(0x80 | ((ch >> 12) & 0x3F)));
					resStr.append(MetricsUtil.intToHex(0x80 | ((ch >> 6) & 0x3F)));
					resStr.append(MetricsUtil.intToHex(0x80 | (ch & 0x3F)));
				} else {
					resStr.append(MetricsUtil.intToHex(0xE0 | ((ch >> 12) & 0xF)));
					resStr.append(MetricsUtil.intToHex(0x80 | ((ch >> 6) & 0x3F)));
					resStr.append(MetricsUtil.intToHex(0x80 | (ch & 0x3F)));
				}
			}
		}
		return resStr.toString();
	}
	
	/**
	 * Checks if the parameter is either null or has no characters.
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean isNullOrEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * Get the value of the ANDROID_ID for any Android device.
	 * 
	 * @return The unique identifier.
	 */
	public static String getAndroidId(Context context) {
		String androidId = null;
		if (context == null) {
			Log.e(TAG, Message.BAD_CONTEXT);
		} else {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				androidId = Settings.Secure.getString(cr, DEFAULT_ID);
			}
		}
		return androidId;
	}
	
	public static String getApplicationId(String appPackage) {
		return appPackage + ".android.application"; 
	}
	
	/**
	 * return the package name
	 * 
	 * @return
	 */
	public static String getApplicationPackage() {
		return sAppContext.getPackageName();
	}
	
	public static String getApplicationVersion() {
		String appVersion = "";
		try {
			PackageInfo pInfo = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return appVersion;
	}
	
	/**
	 * Generate an authorization ID. This is based on a particular
	 * domain and the device id.
	 * 
	 * @param domain
	 * @return
	 */
	public static String getAuthIdForDomain(String domain) {
		String authId = null;
		final String deviceId = getDeviceId();

		final String theId = SECRET + domain + deviceId;

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(theId.getBytes());
			byte data[] = m.digest();

			// first 2 bytes only
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 2; i++) {
				sb.append(HEX_TABLE[(data[i] >> 4) & 0xf]);
				sb.append(HEX_TABLE[data[i] & 0xf]);
			}
			authId = VERSION + "." + deviceId + "." + sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage());
		}

		return authId;
	}

	/**
	 * Get the default user-agent string. It is possible that the user has
	 * changed the value, however this will return the default value for this
	 * device.
	 * 
	 * Should run on the UI thread.
	 * 
	 * @param context
	 *            A context variable.
	 * @return The useragent.
	 * 
	 */
	public static String getBrowserUserAgent(Context context) {
		String userAgent = "";
		WebView w = new WebView(context);
		if (w != null) {
			userAgent = w.getSettings().getUserAgentString();
			w.destroy();
		}
		return userAgent;
	}
	
	public static String getBuildId() {
		return Build.BRAND + Build.MANUFACTURER + Build.MODEL;		
	}
	
	/**
	 * Get the name of the wireless carrier that the device is connected to.
	 * 
	 * @return The carrier name.
	 */
	public static String getCarrierName() {
		String carrierName = null;
		TelephonyManager tm = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			carrierName = tm.getNetworkOperatorName();
		}
		return carrierName;
	}
	
	/**
	 * Gets the type of connection the device is currently using to connect to
	 * the internet.
	 * 
	 * @return The state as a string.
	 */
	public static String getConnectionType() {
		String connectionType = null;
		ConnectivityManager cManager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = null;
		if (cManager != null) {
			activeNetwork = cManager.getActiveNetworkInfo();
			if (activeNetwork != null) {
				connectionType = activeNetwork.getTypeName();
			}
		}
		return connectionType;
	}
	
	/**
	 * Get the ATS normalized device id. This is a hex sha1 representation of
	 * the Android ID. This requires initialization of this class. (init).
	 * 
	 * @return The ATS device id.
	 */
	public static String getDeviceId() {
		return getDeviceId(sAppContext);
	}
	
	/**
	 * Get the ATS normalized device id. This is a hex sha1 representation of
	 * the salted Android ID, falling back to the MAC address or Build fields.
	 * 
	 * @return The ATS device id.
	 */
	public static String getDeviceId(Context context) {
		if (sIdentifier != null) {
        	return sIdentifier;
        }
		if (context == null) {
			Log.e(TAG, Message.BAD_CONTEXT);
			return null;
		}

		String deviceId = MetricsUtil.getAndroidId(context);

		if (deviceId == null || deviceId.length() == 0 || deviceId.equals(KNOWN_DUPLICATE_ID) || deviceId.equals(DEFAULT_ID)) {
			Log.w(TAG, Message.BAD_ANDROID_ID);
			deviceId = getMacAddress(context);
			if (deviceId == null || deviceId.length() == 0) {
				Log.w(TAG, Message.BAD_MAC_ADDRESS);
				deviceId = MetricsUtil.getBuildId();
			}
		}

		deviceId = SALT_VALUE + deviceId;
		try {

			MessageDigest hasher = MessageDigest.getInstance(ALGORYTHM_SHA1);
			byte[] hash = hasher.digest(deviceId.getBytes(CHARACTER_SET));

			sIdentifier = new String();
			for (int count = 0; count < hash.length; count++) {
				sIdentifier += Integer.toString((hash[count] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, Message.EXCEPTION + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, Message.EXCEPTION + e.getMessage());
		}
		
		return sIdentifier;
	}
	
	/**
	 * Get the String value from android.os.Build.Product as the device name.
	 * 
	 * @return The product name
	 */
	public static String getDeviceName() {
		return Build.PRODUCT;
	}
	
	/**
	 * Get the device's display DPI (Dots per inch). This requires
	 * initialization of this class. (init).
	 * 
	 * @return The display DPI.
	 */
	public static int getDisplayDpi() {
		return sDisplayDpi;
	}

	/**
	 * Get the device's display height in pixels. This requires initialization of
	 * this class. (init).
	 * 
	 * @return The display height.
	 */
	public static int getDisplayHeight() {
		return sDisplayHeight;
	}

	/**
	 * Get the device's display width in pixels. This requires initialization of
	 * this class. (init).
	 * 
	 * @return The display width.
	 */
	public static int getDisplayWidth() {
		return sDisplayWidth;
	}

	/**
	 * Get the timezone of the device.
	 * 
	 * @return The timezone String.
	 */
	public static String getGeoTimezone() {
		TimeZone zone = TimeZone.getDefault();
		return zone.getID();
	}
	
	/**
	 * Get the language and country.
	 * 
	 * @return The language and country e.g. en_US.
	 */
	public static String getLanguage() {
		Locale l = Locale.getDefault();
		String country = l.getLanguage() + "_" + l.getCountry();
		return country;
	}
	
	/*
	 * Acquire device's MAC address
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		if (context == null) {
			Log.e(TAG, Message.BAD_CONTEXT);
		} else {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (wifiManager == null ? null : wifiManager.getConnectionInfo());
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		}
		return macAddress;
	}
	
	/**
	 * Get the md5 hash value of given string
	 * 
	 * @param text
	 * @return
	 */
	public static String getMD5Hash(String text) {
		String resStr = null;

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(ALGORYTHM_MD5);
			messageDigest.reset();
			messageDigest.update(text.getBytes(CHARACTER_SET));
			byte[] resultByte = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < resultByte.length; i++) {
				String appd = Integer.toHexString((int) resultByte[i] & 0xFF);
				if (appd.length() == 1)
					hexString.append('0');
				hexString.append(appd);
			}
			resStr = hexString.toString();

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resStr;
	}
	
	/**
	 * Get the OS Version
	 * 
	 * @return The OS Version String.
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Get the sha1 hash value of given string
	 * 
	 * @param text
	 * @return
	 */
	public static String getSha1Hash(String text) {
		String resStr = null;

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(ALGORYTHM_SHA1);
			messageDigest.reset();
			messageDigest.update(text.getBytes(CHARACTER_SET));
			byte[] resultByte = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < resultByte.length; i++) {
				String appd = Integer.toHexString((int) resultByte[i] & 0xFF);
				if (appd.length() == 1)
					hexString.append('0');
				hexString.append(appd);
			}
			resStr = hexString.toString();

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resStr;
	}
	
	/**
	 * Get the offset of the timezone according to GMT
	 * 
	 * @return String of timezone according to GMT, daylight saving included Ex: GMT-5 GMT-2 GMT+3 GMT+5:30
	 */
	public static String getTimezone() {
		StringBuffer timezone = new StringBuffer("GMT");
		TimeZone zone = TimeZone.getDefault();
		int minuteOffsetFromGmt = zone.getOffset(System.currentTimeMillis()) / 1000 / 60;
		int hourOffsetFromGmt = minuteOffsetFromGmt / 60;
		if (hourOffsetFromGmt > 0) {
			timezone.append("+").append(hourOffsetFromGmt);
		} else if (hourOffsetFromGmt < 0) {
			timezone.append(hourOffsetFromGmt);
		}
		if (minuteOffsetFromGmt % 60 != 0) {
			timezone.append(':').append(Math.abs(minuteOffsetFromGmt % 60));
		}
		return timezone.toString();
	}
	
	/**
	 * Initialize the appContext and acquire DisplayMetric information
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		sAppContext = context;
		// Both android.view.Display and android.util.DisplayMetrics provides a
		// variety of display metrics,
		// such as display size and density, through the
		// DisplayMetrics data structure
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display d = wm.getDefaultDisplay();
			if (d != null) {
				d.getMetrics(dm);

				sDisplayDpi = dm.densityDpi;
				sDisplayWidth = dm.widthPixels;
				sDisplayHeight = dm.heightPixels;
			}
		}
	}
    
	private static String intToHex(int i) {
		String resStr = null;
		
		if (i > 0 && i < 255) {
			String str = Integer.toHexString(i).toUpperCase(Locale.US);
			if (str.length() == 1) {
				str = "0" + str;
			}
			resStr = "%" + str;
		}
		
		return resStr;
	}

	private static boolean isUnescaped(char c) {
		String unescaped = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-.!~*'()\u0000";
		return unescaped.indexOf(c) != -1;
	}	

	
	
	public static DeviceIdsInfo getDeviceIdsInfo(Context context) {
		if (sDeviceIdInfo == null) {
			sDeviceIdInfo = new DeviceIdsInfo();
			String macAddress = getMacAddress(context);

			try {
				MessageDigest hasher = MessageDigest.getInstance(DIGEST_ALGORITHM);
				byte[] hash = hasher.digest(macAddress.getBytes(CHARACTER_SET));
				for (int count = 0; count < hash.length; count++) {
					sDeviceIdInfo.mMacSha1 += Integer.toString((hash[count] & 0xff) + 0x100, 16).substring(1);
				}
			} catch (Exception e) {
				sDeviceIdInfo.mMacSha1 = "";
			}

			try {
				MessageDigest hasher = MessageDigest.getInstance("MD5");
				byte[] hash = hasher.digest(macAddress.getBytes(CHARACTER_SET));
				for (int count = 0; count < hash.length; count++) {
					sDeviceIdInfo.mMacMD5 += Integer.toString((hash[count] & 0xff) + 0x100, 16).substring(1);
				}
			} catch (Exception e) {
				sDeviceIdInfo.mMacSha1 = "";
			}
		}
		return sDeviceIdInfo;
	}

	public static class DeviceIdsInfo {
		String mMacSha1 = "";
		String mMacMD5 = "";

		public String getMacSha1() {
			return mMacSha1;
		}

		public String getMacMd5() {
			return mMacMD5;
		}
	}	
	
}
