/*
 * Checks the exact request URLs FiveMinAPI builds: the path for each resource, the query
 * parameters in a fixed order, and the key pair placed after the resource parameters. The video
 * URLs also end with show_renditions.
 */
package com.garrobex.mobile.fiveminlibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiveMinAPITest {

    private static final String API = "http://api.5min.com/";
    private static final String KEYS = "sid=YOUR_5MIN_SID&skey=YOUR_5MIN_SKEY";

    @Test
    public void requestUrls() {
        // When not given, show_renditions is true.
        assertEquals(API + "video/12/info.xml?" + KEYS + "&show_renditions=true",
                FiveMinAPI.get5MinVideoRequestUrl(12));
        assertEquals(API + "video/12/info.xml?page=2&" + KEYS + "&show_renditions=true",
                FiveMinAPI.get5MinVideoRequestUrl(12, 2));
        assertEquals(API + "video/12/info.xml?num_related_return=5&" + KEYS + "&show_renditions=false",
                FiveMinAPI.get5MinVideoAndRelatedVideosRequestUrl("12", "5", false));
        assertEquals(API + "video/list/info.xml?video_group_id=7&" + KEYS + "&show_renditions=true",
                FiveMinAPI.get5MinVideoPlayListRequestUrl(7));
        // A count of 0 leaves out num_of_videos, and the sort defaults to most_recent.
        assertEquals(API + "category/news/videos.xml?sort=most_recent&restriction=no_html&" + KEYS,
                FiveMinAPI.get5MinCategoryRequestUrl("news", 0));
        assertEquals(API + "category/3/videos.xml?num_of_videos=10&sort=top_rated&restriction=no_html&" + KEYS,
                FiveMinAPI.get5MinCategoryRequestUrl(3, 10, FiveMinAPI.SortType.top_rated));
        // The studio list is fetched from a different host than the API root.
        assertEquals("http://studios.example/5min_studio_list.xml?" + KEYS, FiveMinAPI.get5MinAllStudiosRequestUrl());
        assertEquals(API + "studio/4/videos.xml?restriction=no_html&" + KEYS, FiveMinAPI.get5MinStudioRequestUrl(4));
        // Search terms are inserted into the path as given, so the caller must encode them, as the
        // %20 shows.
        assertEquals(API + "search/cute%20cats/videos.xml?num_of_videos=5&restriction=no_html&" + KEYS,
                FiveMinAPI.get5MinSearchRequestUrl("cute%20cats", 5));
    }
}
