/*
 * Holds the query and form parameter names, JSON response keys, fixed parameter values and
 * endpoint URLs for an OAuth authorization-code sign-in. AolLoginView uses them to build the
 * authorization URL, to fill the token request form and to read the JSON responses.
 */
package com.garrobex.mobile.core.oauth2;

public class AolAuthConstants {
	//query  string keys (from Authorization service)
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_CLIENT_SECRET = "client_secret";
	public static final String KEY_CODE = "code";
	public static final String KEY_GRANT_TYPE = "grant_type";
	public static final String KEY_REDIRECT_URI = "redirect_uri";
	public static final String KEY_SCOPE = "scope";
	public static final String KEY_RESPONSE_TYPE = "response_type";
	/**
	 * Sent as a query parameter in the authorization URL, and also read as a key from the
	 * user-data JSON.
	 */
	public static final String KEY_LOGINID = "login_id";
	/**
	 * Read as a JSON key from the token response; it is the same string as
	 * VALUE_GRANT_TYPE_REFRESH_TOKEN.
	 */
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	/**
	 * Sent in the token request form with the value VALUE_OAUTH_VERSION_2.
	 */
	public static final String KEY_OAUTH_VERSION = "oauth_version";

	//response json keys (from Authorization service)
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_TOKEN_TYPE = "token_type";
	public static final String KEY_EXPIRES_IN = "expires_in";
	/**
	 * Camel case, unlike the other keys, because it names a field of the user-data JSON rather
	 * than a token field.
	 */
	public static final String KEY_DISPLAYNAME = "displayName";

	//grant types
	public static final String VALUE_GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

	//reponse type
	public static final String VALUE_RESPONSE_TYPE_CODE = "code";

	//grant types
	public static final String VALUE_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	//oauth version
	public static final String VALUE_OAUTH_VERSION_2 = "2.0";

	// Token request URL
	public static final String AOL_AUTHORIZATION_URL = "https://api.screenname.garrobex.com/auth/authorize";

	// Token conversion URL
	public static final String AOL_ACCESSTOKEN_URL = "https://api.screenname.garrobex.com/auth/access_token";

	// Get User Info URL
	public static final String AOL_GETUSERDATA_URL = "https://api.screenname.garrobex.com/auth/getUserData";

	// SignOut URL
	public static final String AOL_SIGNOUT_URL = "https://api.screenname.garrobex.com/auth/logout";

	// Web Session URL
	public static final String AOL_WEBSESSION_URL = "https://api.screenname.garrobex.com/auth/web_session";

}
