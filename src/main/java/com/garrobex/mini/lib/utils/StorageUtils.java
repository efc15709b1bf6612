package com.garrobex.mini.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * A static wrapper over the default SharedPreferences. Until setGlobalPreference runs, writes do
 * nothing and reads return null.
 */
public class StorageUtils {
	
	// data types for saving and retrieving the preference
	public static final int PREF_TYPE_BOOL = 0;
	public static final int PREF_TYPE_INT = 1;
	public static final int PREF_TYPE_FLOAT = 2;
	public static final int PREF_TYPE_LONG = 3;
	public static final int PREF_TYPE_STRING = 4;
	public static final int PREF_TYPE_STRING_SET = 5;
	
	/**
	 * These defaults are returned for absent keys. String and string-set reads give null.
	 */
	final private static int V_DEFAULT_INT = 0;

	final private static boolean V_DEFAULT_BOOL = false;
	final private static float V_DEFAULT_FLOAT = 0;
	final private static long V_DEFAULT_LONG = 0;

	final private static String V_DEFAULT_STRING = null;
	final private static Set<String> V_DEFAULT_STRING_SET = null;
	
	private static SharedPreferences preference;
	
	/**
	 * Set the global Preference so that one does not need to get it from the context.
	 * @param ctx
	 */
	public static void setGlobalPreference(Context ctx) {
		preference = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	public static SharedPreferences getPreference() {
		return preference;
	}
	
	/**
	 * Write the object to the preference with key and the default type of String
	 * @param key The key to be used
	 * @param value The value to be used
	 */
	public static void setPreference(String key, Object value) {
		// Defaults to the String type, so value must be a String or null. Any other type throws
		// ClassCastException.
		setPreference(key, value, PREF_TYPE_STRING);
	}
	
	/**
	 * Write the object to the preference with key and type
	 * @param key The key to be used
	 * @param value The value to be used
	 * @param type The type to be used
	 */
	
	@SuppressLint("NewApi")
	public static void setPreference(String key, Object value, int type) {
		if (preference != null) {
			SharedPreferences.Editor edit = preference.edit();
			// value must be the boxed type matching type, or the cast throws ClassCastException. A
			// null value for bool, float, int or long throws NullPointerException on unboxing. An
			// unknown type writes nothing, but the editor is still saved.
			switch (type) {
			case PREF_TYPE_BOOL:
				edit.putBoolean(key, (Boolean) value);
				break;
	
			case PREF_TYPE_FLOAT:
				edit.putFloat(key, (Float) value);
				break;
				
			case PREF_TYPE_INT:
				edit.putInt(key, (Integer) value);
				break;
	
			case PREF_TYPE_LONG:
				edit.putLong(key, (Long) value);
				break;
	
			case PREF_TYPE_STRING:
				edit.putString(key, (String) value);
				break;
	
			case PREF_TYPE_STRING_SET:
				// putStringSet needs a newer API than the other put calls, hence the lint
				// suppression.
				edit.putStringSet(key, (Set<String>) value);
				break;
	
			}
			edit.commit();
			edit.apply();
		}
	}

	/**
	 * Return the Object value from the preference base on the key and type of String
	 * @param key The key to be used
	 * @return
	 */
	public static Object getPreference(String key) {
		return getPreference(key, PREF_TYPE_STRING );
	}

	/**
	 * Return the Object value from the preference base on the key and type
	 * @param key The key to be used
	 * @param type The type to be used
	 * @return
	 */
	
	@SuppressLint("NewApi")
	public static Object getPreference(String key, int type) {
		// Stays null when no preference is set or the type is unknown. Missing keys give false, 0,
		// 0f, 0L or null.
		Object obj = null;

		if (preference != null) {
			switch (type) {
			case PREF_TYPE_BOOL:
				// SharedPreferences throws ClassCastException if the key holds a value of another
				// type.
				obj = Boolean.valueOf(preference.getBoolean(key, V_DEFAULT_BOOL));
				break;
	
			case PREF_TYPE_FLOAT:
				obj = Float.valueOf(preference.getFloat(key, V_DEFAULT_FLOAT));
				break;
				
			case PREF_TYPE_INT:
				obj = Integer.valueOf(preference.getInt(key, V_DEFAULT_INT));
				break;
	
			case PREF_TYPE_LONG:
				obj = Long.valueOf(preference.getLong(key, V_DEFAULT_LONG));
				break;
	
			case PREF_TYPE_STRING:
				obj = preference.getString(key, V_DEFAULT_STRING);
				break;
	
			case PREF_TYPE_STRING_SET:
				obj = preference.getStringSet(key, V_DEFAULT_STRING_SET);
				break;
	
			}
		}

		return obj;
	}
}
