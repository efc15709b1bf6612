/*
 * Shows a link passed in the launching intent, either by handing it to an installed app, by
 * showing it as a bare image, or by loading it in a video-capable WebView with back, forward,
 * refresh and open buttons. onCreate builds the view first, then validateWEBURL picks the path:
 * image data URLs and non-URLs are handled at once, while valid URLs go through
 * checkForKnownIntents and, if no app takes them, a background CheckWebViewURL content-type probe
 * that ends in either an inline image page or loadWebView. The indeterminate progress spinner is
 * shared state, turned on during setup and off by whichever path finishes. onBackPressed can
 * destroy the WebView and set the field to null, so later handlers check it.
 */
package com.garrobex.mini.lib.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.ui.media.VideoEnabledWebChromeClient;
import com.garrobex.mini.lib.ui.media.VideoEnabledWebView;
import com.garrobex.mini.lib.utils.Connectivity;
import com.garrobex.mini.lib.utils.UtilityMethods;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CardReaderActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "CardReaderActivity";
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private View bottomBar;
    private ImageButton fwd, back, refresh, open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets leave orientation to the system.
        if (!UtilityMethods.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Window features must be requested before setContentView, which initWebView calls;
        // requesting one afterwards throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // The WebView has to exist before validateWEBURL, because every path there loads content
        // into it.
        initWebView();

        validateWEBURL();

        Connectivity.isPhoneOnlineToast(this);
    }

    private void initWebView() {
        setContentView(R.layout.video_html5web_view);
        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Overview mode was just switched on, so this branch always runs and pages start at 100%
        // scale.
        if (webView.getSettings().getLoadWithOverviewMode()) {
            webView.setInitialScale(100);
        }

        // Every page is requested with this fixed user agent instead of the device default.
        webView.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; U; Android 2.3; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like"
                        + " Gecko) Version/4.0 Mobile Safari/530.17");

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The bottom bar is kept in a field so the fullscreen callback can hide it.
        bottomBar = findViewById(R.id.bottombar);
        fwd = (ImageButton) findViewById(R.id.forward);
        fwd.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        refresh = (ImageButton) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        open = (ImageButton) findViewById(R.id.open);
        open.setOnClickListener(this);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setLogo(R.drawable.ic_action_egdt_logofull);
        }

        // The spinner stays on until one of the load paths switches it off.
        setSupportProgressBarIndeterminateVisibility(true);
    }

    private void validateWEBURL() {
        // The target comes from the intent action first and falls back to the data string; the
        // open button repeats this lookup, so both must change together.
        String webViewURL = getIntent().getAction();
        if (webViewURL == null) {
            webViewURL = getIntent().getDataString();
        }
        // With no target the activity just closes; the return is needed because finish() does not
        // stop this method.
        if ((webViewURL == null) || (webViewURL.length() == 0)) {
            finish();
            return;
        }
        Log.d(TAG, "WebURL:" + webViewURL);
        // An image data URL is wrapped in a minimal img page; escaping keeps a quote inside the
        // URL from ending the src attribute. No chrome client is installed on this path, so the
        // spinner is switched off by hand.
        if (webViewURL.startsWith("data:image")) {
            String data = "<html><body><img src=\"" + escapeAttribute(webViewURL) + "\"/></body></html>";
            webView.loadData(data, "text/html", "UTF-8");
            setSupportProgressBarIndeterminateVisibility(false);
        } else {
            if (URLUtil.isValidUrl(webViewURL)) {
                boolean isHandled = checkForKnownIntents(webViewURL);
                if (!isHandled) {
                    // The content-type check opens a network connection, which the platform
                    // forbids on the main thread, so it runs in an AsyncTask.
                    CheckWebViewURL task = new CheckWebViewURL();
                    task.execute(new String[] {
                        webViewURL
                    });
                }
            } else {
                // Anything that is not a valid URL is sent as search text; Uri.encode turns "cats
                // & dogs" into "cats%20%26%20dogs".
                webViewURL = "https://www.google.com/search?q=" + Uri.encode(webViewURL); // search
                                                                              // the
                                                                              // webview
                loadWebView(webViewURL);
            }
        }
    }

    /**
     * Returns true only when another app's activity was started and this one finished; false means
     * the caller must load the URL itself.
     */
    private boolean checkForKnownIntents(String webViewURL) {
        boolean retVal = false;
        // If the URL cannot be parsed, the whole URL string is used for the host tests below.
        String hostName = webViewURL;
        try {
            URL netUrl = new URL(webViewURL);
            hostName = netUrl.getHost();
        } catch (Exception e) {
            // do nothing
        }

        // indexOf matches anywhere in the host, so subdomains also match.
        if ((hostName.indexOf("engadget.com") != -1) || (hostName.indexOf("engt.co") != -1)) {
            String ePackageName = "com.garrobex.mobile.engadget";
            String ePackageName1 = "com.garrobex.mobile.engadget.universal";
            String activityName = "com.garrobex.mobile.engadget.ui.LinksHandlerActivity";
            // Strips this suffix before handing off, e.g. "x/?ncid=rss_truncated" becomes "x/".
            if (webViewURL.indexOf("/?ncid=rss_truncated") != -1) {
                webViewURL = webViewURL.replace("/?ncid=rss_truncated", "/");
            }

            // Tries the first package, then the second, with the same activity name; either
            // success ends the search.
            boolean isEAppPlayBuild = startAppSpecificIntent(ePackageName, activityName, webViewURL);
            if (!isEAppPlayBuild) {
                isEAppPlayBuild = startAppSpecificIntent(ePackageName1, activityName, webViewURL);
            }
            retVal = isEAppPlayBuild;
        } else if (hostName.indexOf("twitter.com") != -1) {

            // Only done when the first flag of MiniApplication.shareIntents is set.
            if (MiniApplication.shareIntents[0]) {
                if (webViewURL.indexOf("status/") != -1) {
                    Intent eIntent = new Intent(Intent.ACTION_VIEW);
                    webViewURL = "twitter://status?status_id=" + stripTwitterStatusID(webViewURL);
                    eIntent.setType("application/twitter");
                    eIntent.setData(Uri.parse(webViewURL));

                    // If no app can take the intent the exception is swallowed and retVal stays
                    // false, so the link falls back to the WebView.
                    try {
                        startActivity(eIntent);
                        finish();
                        retVal = true;
                    } catch (Exception ex) {
                        // no activity could handle the intent
                    }
                }
            }

        } else if ((hostName.startsWith("instagram.com")) || (hostName.startsWith("instagr.am"))
                || (hostName.indexOf("://instagram.com") != -1) || (hostName.indexOf("://instagr.am") != -1)
                || (hostName.startsWith("www.instagram.com"))
                || (hostName.startsWith("www.instagr.am"))) {
            // getLaunchIntentForPackage returns null when the package has no launch activity, so
            // this doubles as an installed check before the explicit component is set.
            Intent iIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (iIntent != null) {
                iIntent.setComponent(new ComponentName("com.instagram.android",
                    "com.instagram.android.activity.UrlHandlerActivity"));
                iIntent.setData(Uri.parse(webViewURL));

                try {
                    startActivity(iIntent);
                    finish();
                    retVal = true;
                } catch (Exception exi) {
                    // no activity could handle the intent
                }
            }
        } else if (hostName.indexOf("www.facebook.com") != -1) {

            if (webViewURL.indexOf("photo.php?") != -1) {
                Intent iIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                if (iIntent != null) {
                    iIntent = new Intent(Intent.ACTION_VIEW);
                    iIntent.setData(Uri.parse("fb://photo/" + stripFacebookID(webViewURL)));
                    try {
                        startActivity(iIntent);
                        finish();
                        retVal = true;
                    } catch (Exception ex) {
                        // no activity could handle the intent
                    }
                }
            }
        }
        return retVal;
    }

    private void loadWebView(String webViewURL) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // The chrome client swaps between these two layouts when video enters or leaves
        // fullscreen, showing the inflated loading view meanwhile.
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.video_loading_progress, null);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The spinner is on while progress is below 100 and off once it reaches exactly
                // 100.
                if (progress < 100) {
                    setSupportProgressBarIndeterminateVisibility(true);
                }
                if (progress == 100) {
                    setSupportProgressBarIndeterminateVisibility(false);
                }
            }
        };

        // Hide the page chrome while a video plays fullscreen and restore it afterwards.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // INVISIBLE keeps the WebView's space in the layout, while GONE lets the bottom
                // bar's space be reclaimed.
                webView.setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);
                bottomBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

                // Errors from the action bar are ignored so they cannot break the fullscreen
                // toggle.
                try {
                    ActionBar ab = getSupportActionBar();
                    if (ab != null) {
                        if (fullscreen) {
                            ab.hide();
                        } else {
                            ab.show();
                        }
                    }
                } catch (Exception ex) {
                    // nothing
                }

            }
        });
        // The client is installed before loadUrl so it receives progress from the first load.
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(webViewURL);
    }

    /**
     * Probes the URL's Content-Type header in the background and, on the main thread, shows the
     * URL as an image page or a normal page; webUrl carries the URL from doInBackground to
     * onPostExecute.
     */
    class CheckWebViewURL extends AsyncTask<String, Integer, String> {
        private String webUrl;

        @Override
        protected String doInBackground(String... params) {
            String retVal = null;
            try {
                webUrl = params[0];
                URL url = new URL(webUrl);
                URLConnection conn = url.openConnection();
                // Reading a header opens the connection; any failure leaves retVal null, and a
                // null type leads to a normal page load.
                retVal = conn.getHeaderField("Content-Type");
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (Exception ex) {
                // do nothing
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(String contentType) {
            // The spinner goes off here; if a page then loads, the chrome client turns it back on.
            setSupportProgressBarIndeterminateVisibility(false);
            boolean isImage = false;
            if (contentType != null) {
                // Prefix tests, so "image/jpeg" and "image/png" both count as images.
                isImage = contentType.startsWith("image") || contentType.startsWith("upload")
                        || contentType.startsWith("img");
                if (isImage) {
                    // web url is an image, so just display it
                    String data = "<html><body><img src=\"" + escapeAttribute(webUrl) + "\"/></body></html>";
                    webView.loadData(data, "text/html", "UTF-8");
                    return;
                }
            }
            loadWebView(webUrl);
        }
    }

    /**
     * Escapes the four characters that could break a double-quoted HTML attribute, e.g. a"b&c
     * becomes a&quot;b&amp;c; single quotes are left alone because the attribute uses double
     * quotes.
     */
    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Takes the text after the first "status/", drops anything from the first ? or #, then cuts at
     * the next slash; ".../status/123/photo/1?s=20" gives "123". Without "status/" the input comes
     * back unchanged, and null stays null.
     */
    private String stripTwitterStatusID(String url) {
        String result = url;
        String searchStr = "status/";
        // The status id may be followed by further path segments or a query

        if (result != null) {

            int startIndex = result.indexOf(searchStr);
            if (startIndex != -1) {
                String temp = result.substring(startIndex + searchStr.length()).replaceFirst("[?#].*", "");
                int endIndex = temp.indexOf("/");
                if (endIndex != -1) {
                    result = temp.substring(0, endIndex);
                } else {
                    result = temp;
                }
            }
        }
        return result;
    }

    /**
     * Returns the text between "fbid=" and the next "&", e.g. "photo.php?fbid=42&set=a" gives
     * "42", or all of it when no "&" follows; without "fbid=" the input comes back unchanged.
     */
    private String stripFacebookID(String url) {
        String result = url;
        if (result != null) {
            String searchStr = "fbid=";
            int startIndex = result.indexOf(searchStr);
            if (startIndex != -1) {
                String temp = result.substring(startIndex + searchStr.length());
                int endIndex = temp.indexOf("&");
                if (endIndex != -1) {
                    result = temp.substring(0, endIndex);
                } else {
                    result = temp;
                }
            }
        }
        return result;
    }

    /**
     * Starts the named activity with the URL only if the package manager resolves the explicit
     * component; the data is attached after that check.
     */
    private boolean startAppSpecificIntent(String packageName, String activityName, String url) {
        boolean retVal = false;
        Intent eIntent = new Intent();
        ComponentName cn = new ComponentName(packageName, activityName);
        eIntent.setComponent(cn);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(eIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            eIntent.setData(Uri.parse(url));
            try {
                startActivity(eIntent);
                finish();
                retVal = true;
            } catch (Exception ex) {
                // do nothing
            }
        }

        return retVal;
    }

    /**
     * Pauses this WebView by reflection and stops WebView timers, which are process-wide; when the
     * activity is finishing, the page is also replaced by a blank one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        callHiddenWebViewMethod("onPause");
        if (webView != null) {
            webView.pauseTimers();
        }
        if (isFinishing()) {
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
        }
    }

    /**
     * Mirrors onPause so the WebView and its timers restart when the activity returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callHiddenWebViewMethod("onResume");
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing or failing
     * method is only logged.
     */
    private void callHiddenWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "No such method: " + name + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Illegal Access: " + name + e);
            } catch (InvocationTargetException e) {
                Log.d(TAG, "Invocation Target Exception: " + name + e);
            }
        }
    }

    /**
     * The chrome client gets the first chance at back, such as leaving fullscreen video. If it
     * does not consume it, the activity closes and the WebView is blanked, destroyed and nulled,
     * so onDestroy skips its own cleanup. Before loadWebView runs the client is null and back
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (webChromeClient != null) {
            if (!webChromeClient.onBackPressed()) {
                super.onBackPressed();

                if (webView != null) {
                    webView.loadUrl("about:blank");
                    webView.destroy();
                    webView = null;
                }

            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy() while the WebView is still usable.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the activity window once it is detached.
        setVisible(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those after handing a link to another app, uses the slide-out
        // exit animation with no enter animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Back and forward act only when the history allows them; every branch checks for a null
     * WebView because onBackPressed may have destroyed it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v.getId() == R.id.forward) {
            if ((webView != null) && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (v.getId() == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
        } else if (v.getId() == R.id.open) {
            // Offers a chooser of browsable apps for the URL from the launching intent, not the
            // page now shown; if nothing can open it, the exception is ignored.
            Intent broswer = new Intent(Intent.ACTION_VIEW);
            broswer.addCategory(Intent.CATEGORY_BROWSABLE);
            String url = getIntent().getAction();
            if (url == null) {
                url = getIntent().getDataString();
            }
            if (url != null) {
                try {
                    broswer.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(broswer, getString(R.string.open_via)));
                } catch (ActivityNotFoundException anf) {
                }
            }

        }
    }

}
