/*
 * WebChromeClient that moves a page's fullscreen video view into videoLayout while hiding
 * nonVideoLayout. onShowCustomView and onHideCustomView swap the two layouts and tell an optional
 * callback; isVideoFullscreen keeps the swap from running twice. The host activity calls
 * onBackPressed first so back leaves fullscreen before anything else.
 */
package com.garrobex.mini.lib.ui.media;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows the fullscreen video view of webView's page in videoLayout in place of nonVideoLayout, and
 * back leaves fullscreen before anything else.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Set by the host, for example to hide system bars while fullscreen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;

    private boolean isVideoFullscreen;
    private View videoView;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the view is gone.
     */
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
            VideoEnabledWebView webView) {
        this.activityNonVideoView = nonVideoLayout;
        this.activityVideoView = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one video is already shown is declined at once through its own
        // callback.
        if (isVideoFullscreen) {
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout in place for when the video closes.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        // The video view fills videoLayout.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Returns early so a hide without a shown view does not touch the null fields.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        // Layouts are restored before the WebView is told, so the page is visible when it resumes.
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoView = null;
        videoViewCallback.onCustomViewHidden();
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Falls back to the framework's default progress view when no loading view was given.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /**
     * @return true when back left fullscreen, false when the caller should handle it
     */
    public boolean onBackPressed() {
        // Leaving fullscreen consumes the back press; otherwise the caller handles it as usual.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
