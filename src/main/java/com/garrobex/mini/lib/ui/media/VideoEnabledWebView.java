/*
 * WebView subclass with only the XML constructor, used as the page view whose fullscreen videos
 * VideoEnabledWebChromeClient shows.
 */
package com.garrobex.mini.lib.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The reader's WebView, used from XML; VideoEnabledWebChromeClient shows its fullscreen videos.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
