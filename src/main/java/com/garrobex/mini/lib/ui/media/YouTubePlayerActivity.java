/*
 * Activity that builds a YouTube embed URL from the "video_id" extra and stores it as "video_url".
 * VideoWebActivity then loads that URL. getYouTubeVideoId gets the id from a shared link.
 */
package com.garrobex.mini.lib.ui.media;

import android.net.Uri;
import android.os.Bundle;

/**
 * Plays the YouTube video of extra "video_id": its embed page, shown as VideoWebActivity shows one.
 */
public class YouTubePlayerActivity extends VideoWebActivity {

    /**
     * The id in a YouTube link: the "v" parameter of a watch link, else the last path segment
     * (youtu.be/ID, youtube.com/embed/ID).
     */
    public static String getYouTubeVideoId(String url) {
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on an opaque URI, so a non-hierarchical URI skips straight to
        // the path.
        String id = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
        return id != null ? id : uri.getLastPathSegment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which reads "video_url" from this same intent.
        getIntent().putExtra("video_url", "https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
        super.onCreate(savedInstanceState);
    }
}
