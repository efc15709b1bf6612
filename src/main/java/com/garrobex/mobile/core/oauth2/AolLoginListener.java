/*
 * Callbacks through which AolLoginView reports a finished sign-in or a failure.
 */
package com.garrobex.mobile.core.oauth2;

public interface AolLoginListener{
	public void onLoginSuccess(String accessToken, String loginId, String displayName, String avatarUrl, int expiresIn, String refreshToken);
	public void onLoginError(String errorCode, String msg);
}
