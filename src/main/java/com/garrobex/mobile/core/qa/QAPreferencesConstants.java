/*
 * Preference key and default value for the QA ad-manifest toggle.
 */
package com.garrobex.mobile.core.qa;

public class QAPreferencesConstants {
	//QA prefs constants
	public static final String QA_PREFERENCES_USE_QAADMANIFEST = "qapreferences_use_qaadmanifest";
	public static final boolean QA_PREFERENCES_USE_QAADMANIFEST_DEF_VALUE = false;
}
