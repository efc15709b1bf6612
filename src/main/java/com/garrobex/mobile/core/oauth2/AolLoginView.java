/*
 * Hosts a WebView that runs a browser sign-in with the OAuth authorization-code flow and reports
 * the result to an AolLoginListener. Client id, secret, scope and callback come from XML
 * attributes that init reads once. login() resets cookies and form data, then loads the
 * authorization URL. The WebViewClient catches redirects to the callback, trades the code for
 * tokens with a Volley POST, and handleLogin then fetches user data with a GET before calling
 * onLoginSuccess. Every failure path goes through handleError to onLoginError, and the shared
 * request queue runs only while the view is attached to a window.
 */
package com.garrobex.mobile.core.oauth2;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrobex.mobile.core.R;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AolLoginView extends RelativeLayout {
	/**
	 * Created in init, stopped on detach and restarted on attach; both the token request and the
	 * user-data request go through it.
	 */
	private RequestQueue mRequestQueue;

	private WebView mWebView;

	private AolLoginListener mListener;

	/**
	 * Optional; buildAuthUrl adds it only when it is non-null, so setLoginId must be called before
	 * login to take effect.
	 */
	private String mLoginId;

	private String mClientId;
	private String mClientSecret;
	private String mScope;
	/**
	 * Redirect URI, sent in both the authorization URL and the token request and matched as a URL
	 * prefix; it must be set in XML, since startsWith(null) throws.
	 */
	private String mCallback;
	private Context mContext;

	/**
	 * Both constructors take an AttributeSet, because init reads the client settings from it.
	 */
	public AolLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AolLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}

	/**
	 * Stores the listener, replacing any earlier one, so only the last caller receives results.
	 */
	public void login(AolLoginListener listener) {
		this.mListener = listener;

		CookieManager cookieManager = CookieManager.getInstance();
		// Dropping all cookies means the authorization page starts without an earlier signed-in
		// session.
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Password and form saving are turned off and stored form data is cleared, so the WebView
		// does not keep the credentials typed into it.
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.clearFormData();
		WebViewDatabase.getInstance(mContext).clearFormData();

		// The client is set before loadUrl so that even the first redirect to the callback is
		// caught.
		mWebView.setWebViewClient(getWebViewClient());
		mWebView.loadUrl(buildAuthUrl(AolAuthConstants.AOL_AUTHORIZATION_URL));
	}

	private void init(Context ctx, AttributeSet attrs) {
		mRequestQueue = Volley.newRequestQueue(ctx);

		// Missing attributes give null. recycle runs in finally, even if a read throws.
		TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.AolSigninView, 0, 0);
		try {
			mClientId = a.getString(R.styleable.AolSigninView_clientId);
			mClientSecret = a.getString(R.styleable.AolSigninView_clientSecret);
			mScope = a.getString(R.styleable.AolSigninView_scope);
			mCallback = a.getString(R.styleable.AolSigninView_callback);
		} finally {
			a.recycle();
		}
		this.mContext = ctx;

		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root adds the layout as a child; the layout must contain a
		// WebView with the id auth_webview.
		View aolSigninView = li.inflate(R.layout.aol_login_activity, this);

		mWebView = (WebView) aolSigninView.findViewById(R.id.auth_webview);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// the queue's threads run again after a detach stopped them
		mRequestQueue.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mRequestQueue.stop();
		super.onDetachedFromWindow();
	}

	/**
	 * Returning true stops the WebView from loading the callback URL; any other URL falls through
	 * to the default handling, which lets the WebView load it.
	 */
	private WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				if (url.startsWith(mCallback)) {
					Uri callback = Uri.parse(url);
					final String authCode = callback.getQueryParameter(AolAuthConstants.KEY_CODE);
					String errorCode = callback.getQueryParameter("error");
					String msg = callback.getQueryParameter("error_description");

					if (!StringUtil.isNullOrEmpty(authCode)) {
						// request for access token
						StringRequest tokenRequest = new StringRequest(StringRequest.Method.POST, AolAuthConstants.AOL_ACCESSTOKEN_URL,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// An empty body reaches neither listener method.
										if (!StringUtil.isNullOrEmpty(response)) {
											try {
												JSONObject responseObj = new JSONObject(response);
												String accessToken = responseObj.optString(AolAuthConstants.KEY_ACCESS_TOKEN);
												String tokenType = responseObj.optString(AolAuthConstants.KEY_TOKEN_TYPE);
												// optString gives an empty string and optInt gives 0
												// when a key is absent, so a partial body still goes
												// on to handleLogin.
												int expiresIn = responseObj.optInt(AolAuthConstants.KEY_EXPIRES_IN);
												String refreshToken = responseObj.optString(AolAuthConstants.KEY_REFRESH_TOKEN);
												handleLogin(accessToken, tokenType, expiresIn, refreshToken);
											} catch (JSONException e) {
												handleError(e);
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// The HTTP status becomes the error code; when there is no
										// network response, such as on a timeout, the code is
										// empty.
										if (error.networkResponse != null)
											handleError("" + error.networkResponse.statusCode, "error getting auth token: " + error.getMessage());
										else
											handleError("", "error getting auth token: " + error.getMessage());
									}
								}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> params = new HashMap<String, String>();
								params.put(AolAuthConstants.KEY_CLIENT_ID, mClientId);
								params.put(AolAuthConstants.KEY_CLIENT_SECRET, mClientSecret);
								params.put(AolAuthConstants.KEY_GRANT_TYPE, AolAuthConstants.VALUE_GRANT_TYPE_AUTHORIZATION_CODE);
								params.put(AolAuthConstants.KEY_CODE, authCode);
								params.put(AolAuthConstants.KEY_REDIRECT_URI, mCallback);
								params.put(AolAuthConstants.KEY_OAUTH_VERSION, AolAuthConstants.VALUE_OAUTH_VERSION_2);
								return params;
							}
						};

						if (mRequestQueue != null)
							mRequestQueue.add(tokenRequest);
					} else {
						// A callback with neither a code nor an error is consumed silently:
						// nothing is loaded and no listener method is called.
						if (!StringUtil.isNullOrEmpty(errorCode))
							handleError(errorCode, msg);
					}
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}
		};
	}

	private String buildAuthUrl(String authUrl) {
		Uri.Builder authUri = Uri.parse(authUrl).buildUpon();
		authUri.appendQueryParameter(AolAuthConstants.KEY_CLIENT_ID, mClientId)
				.appendQueryParameter(AolAuthConstants.KEY_REDIRECT_URI, mCallback)
				.appendQueryParameter(AolAuthConstants.KEY_RESPONSE_TYPE, AolAuthConstants.VALUE_RESPONSE_TYPE_CODE)
				.appendQueryParameter(AolAuthConstants.KEY_SCOPE, mScope);

		if (mLoginId != null)
			authUri.appendQueryParameter(AolAuthConstants.KEY_LOGINID, mLoginId);

		return authUri.build().toString();
	}

	/**
	 * An empty code marks a local JSON parse failure, as opposed to a server status.
	 */
	private void handleError(Exception e) {
		if (mListener != null) {
			mListener.onLoginError("", e.getMessage());
		}
	}

	private void handleError(String code, String msg) {
		if (mListener != null) {
			mListener.onLoginError(code, msg);
		}
	}

	/**
	 * Second step of the flow: the token values are held until the user data returns, and then
	 * everything is passed to onLoginSuccess together.
	 */
	private void handleLogin(final String accessToken, final String tokenType, final int expiresIn, final String refreshToken) {

		// sign in success
		Uri.Builder userDataUri = Uri.parse(AolAuthConstants.AOL_GETUSERDATA_URL).buildUpon();
		// The access token travels in the query string next to f=json.
		userDataUri.appendQueryParameter("f", "json").appendQueryParameter(AolAuthConstants.KEY_ACCESS_TOKEN, accessToken);

		StringRequest userInfoRequest = new StringRequest(StringRequest.Method.GET, userDataUri.build().toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!StringUtil.isNullOrEmpty(response)) {
							try {
								JSONObject responseObj = new JSONObject(response);
								// Expected shape:
								// {"response":{"data":{"userData":{"login_id":..,"displayName":..}}}};
								// a body without it throws JSONException and is reported as an error.
								JSONObject resObject = responseObj.getJSONObject("response");
								JSONObject dataObject = resObject.getJSONObject("data");
								JSONObject userDataObject = dataObject.getJSONObject("userData");
								String loginId = userDataObject.optString(AolAuthConstants.KEY_LOGINID);
								String displayName = userDataObject.optString(AolAuthConstants.KEY_DISPLAYNAME);
								// Always passed as an empty string; the user-data response is not
								// read for an avatar.
								String avatarUrl = "";

								// Volley delivers responses on the main thread, so the listener
								// runs there.
								if (mListener != null) {
									mListener.onLoginSuccess(accessToken, loginId, displayName, avatarUrl, expiresIn, refreshToken);
								}
							} catch (JSONException e) {
								handleError(e);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null)
							handleError("" + error.networkResponse.statusCode, "error getting user data: " + error.getMessage());
						else
							handleError("", "error getting user data: " + error.getMessage());
					}
				});

		if (mRequestQueue != null)
			mRequestQueue.add(userInfoRequest);

	}

}
