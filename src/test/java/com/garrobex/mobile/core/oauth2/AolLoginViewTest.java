/*
 * Drives the login view's OAuth2 authorization-code flow against an HTTPS sign-in service started
 * on port 443 once for the class. Each test builds the view from an attribute set and starts a
 * login, then plays the browser's part. It fetches the authorize page with redirects off to get
 * the callback url and hands that url to the view's WebViewClient. The view then finishes the
 * sign-in and calls the listener, which writes a short summary into result; browse polls for it.
 */
package com.garrobex.mobile.core.oauth2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.mobile.core.R;
import com.sun.net.httpserver.HttpsServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.SignInService;

/**
 * Binds 443: run it as root (CI does) or alone inside `unshare -n`. The JDK's own
 * TLS serves the stand-in, so Robolectric's Conscrypt provider stays off here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AolLoginViewTest {

    private static final String CALLBACK = "minitest://signed-in";
    private static HttpsServer server;

    /**
     * Holds the outcome of the last login; empty means no callback yet, which is what browse waits
     * on.
     */
    private final StringBuilder result = new StringBuilder();
    private final AolLoginListener listener = new AolLoginListener() {
        @Override
        public void onLoginSuccess(String accessToken, String loginId, String displayName, String avatarUrl, int expiresIn, String refreshToken) {
            // Writes the login id, display name and lifetime, adding no token only when a token
            // came back empty; 3600 in the first test is that lifetime.
            result.append("success ").append(loginId).append(' ').append(displayName).append(' ').append(expiresIn)
                    .append(accessToken.isEmpty() || refreshToken.isEmpty() ? " no token" : "");
        }

        @Override
        public void onLoginError(String errorCode, String msg) {
            result.append("error ").append(errorCode);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class, since port 443 can be bound only once at a time.
        server = SignInService.start(443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private AolLoginView startLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AolLoginView view = new AolLoginView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clientId, "mini-client")
                .addAttribute(R.attr.clientSecret, "mini-secret")
                .addAttribute(R.attr.scope, "profile")
                .addAttribute(R.attr.callback, CALLBACK)
                .build());
        view.setLoginId("ada");
        // login loads the authorize url into the view's WebView, which the tests read back with
        // getLastLoadedUrl.
        view.login(listener);
        return view;
    }

    /** Hands a url to the view's WebViewClient as the browser would, then waits for the listener. */
    private void browse(AolLoginView view, String url) throws InterruptedException {
        WebView webView = (WebView) view.findViewById(R.id.auth_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The view must claim the callback url for itself; a false return would leave the WebView
        // to load the custom scheme.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        // Waits up to 10 s, idling the main looper every 20 ms so the listener's callback can run.
        for (long end = System.currentTimeMillis() + 10000; result.length() == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signsInThroughTheCodeFlow() throws Exception {
        AolLoginView view = startLogin();
        String authorize = shadowOf((WebView) view.findViewById(R.id.auth_webview)).getLastLoadedUrl();
        assertTrue(authorize.startsWith("https://api.screenname.garrobex.com/auth/authorize?client_id=mini-client&"));
        HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect.startsWith(CALLBACK + "?code="));

        browse(view, redirect);
        assertEquals("success ada ada 3600", result.toString());
    }

    @Test
    public void userDataWithoutTheUserIsAnError() throws Exception {
        // the user-data endpoint answers 200 with an error body
        server.removeContext("/auth/getUserData");
        // The replacement handler answers 200 but carries a 401 status in its JSON body.
        server.createContext("/auth/getUserData", exchange -> {
            byte[] body = "{\"response\":{\"statusCode\":401}}".getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            AolLoginView view = startLogin();
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) view.findViewById(R.id.auth_webview)).getLastLoadedUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            browse(view, page.getHeaderField("Location"));
            // The view reports this as an error with an empty code.
            assertEquals("error ", result.toString());
        } finally {
            // The shared server was changed, so it is restarted to bring back its normal handlers
            // for the other tests.
            stopServer();
            startServer();
        }
    }

    @Test
    public void aWrongCodeOrADeniedSignInIsAnError() throws Exception {
        browse(startLogin(), CALLBACK + "?code=not-issued");
        // A code the server never issued ends in error code 400.
        assertEquals("error 400", result.toString());

        result.setLength(0);
        // A denied sign-in reaches the callback with an error parameter instead of a code, and
        // that value becomes the error code.
        browse(startLogin(), CALLBACK + "?error=access_denied&error_description=denied");
        assertEquals("error access_denied", result.toString());
    }
}
