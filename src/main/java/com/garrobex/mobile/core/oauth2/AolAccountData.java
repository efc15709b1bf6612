/*
 * Holds the values a successful login yields: access token, login id, display name, avatar URL,
 * token lifetime and refresh token, each set once in the constructor and read through getters.
 */
package com.garrobex.mobile.core.oauth2;

public class AolAccountData {
	private final String accessToken;
	private final String loginId;
	private final String displayName;
	private final String avatarUrl;
	private final int expiresIn;
	private final String refreshToken;

	/**
	 * Stores each argument as given, with no null checks, so any getter may return null.
	 */
	public AolAccountData(String aAccessToken, String aLoginId, String aDisplayName, String aAvatarUrl, int aExpiresIn, String aRefreshToken) {
		accessToken = aAccessToken;
		loginId = aLoginId;
		displayName = aDisplayName;
		avatarUrl = aAvatarUrl;
		expiresIn = aExpiresIn;
		refreshToken = aRefreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
