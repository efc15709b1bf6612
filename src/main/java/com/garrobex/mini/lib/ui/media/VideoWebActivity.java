/*
 * Activity whose whole content is one WebView loading the URL from the "video_url" extra, with
 * JavaScript on so embedded players can run.
 */
package com.garrobex.mini.lib.ui.media;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the embed page given in extra "video_url" in a WebView.
 */
public class VideoWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Embedded video players run in JavaScript, so without it the page shows no player.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebChromeClient has no fullscreen video support; fullscreen requests are not
        // shown.
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("video_url"));
    }
}
