/*
 * Parses XML feeds with FiveMinFeedParser and StudiosFeedParser and checks field by field what
 * ends up in the model objects. The video resource covers renditions, image attributes, related
 * videos and an item whose date comes from the clock. A parser built with true chooses a different
 * video URL. Inline strings cover a feed with no items, and items that end on self-closing tags or
 * carry credits.
 */
package com.garrobex.mobile.fiveminlibrary.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobile.fiveminlibrary.model.FiveMinVideo;
import com.garrobex.mobile.fiveminlibrary.model.Image;
import com.garrobex.mobile.fiveminlibrary.model.Rendition;
import com.garrobex.mobile.fiveminlibrary.model.Studio;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

    @Test
    public void videoFeed() throws Exception {
        // This is recorded before parsing so it can bound the second item's publish date.
        long before = System.currentTimeMillis();
        List<FiveMinVideo> videos = new FiveMinFeedParser().parseVideoListFeed(getClass().getResourceAsStream("videos.xml"));
        assertEquals(2, videos.size());

        FiveMinVideo cat = videos.get(0);
        assertEquals(101, cat.getVideoId());
        assertEquals("Cat piano", cat.getTitle());
        assertEquals("A cat plays.", cat.getDescription());
        assertEquals("http://www.5min.com/Video/101", cat.getWebLink());
        assertEquals("Pets Studio", cat.getStudioName());
        assertEquals("http://embed.5min.com/101/", cat.getEmbedLink());
        assertEquals(345, cat.getViews());
        assertEquals("http://av.5min.com/cat_4.mp4", cat.getVideoUrl());
        assertEquals("video/mp4", cat.getContentType());
        assertEquals(2000, cat.getFileSize());
        assertEquals(95, cat.getDuration());
        assertEquals(800, cat.getBitrate());
        assertEquals("en", cat.getLang());
        assertEquals("Pets", cat.getCategory());
        assertEquals("Ann Lee", cat.getAuthor());
        assertEquals("TV-G", cat.getRating());
        assertEquals("cat, piano", cat.getKeywords());
        // Back links are kept exactly as in the feed, escaped space included.
        assertEquals("[http://pets.example/cat%20piano]", cat.getBacklinks().toString());
        assertEquals(1394013600000L, cat.getPublishDate().getTime());

        assertEquals(2, cat.getRenditions().size());
        // Renditions keep their feed order, so index 1 is the 720p one.
        Rendition hd = cat.getRenditions().get(1);
        assertEquals("720p", hd.getRenditionName());
        assertEquals("http://av.5min.com/cat_8.mp4", hd.getUrl());
        assertEquals(4000, hd.getSize());
        assertEquals(1280, hd.getWidth());
        assertEquals(720, hd.getHeight());

        Image image = cat.getVideoImage();
        assertEquals("Cat", image.getTitle());
        assertEquals("http://pic.5min.com/cat_480_320.jpg", image.getThumbnailLink());
        assertEquals(480, image.getImageWidth());

        assertEquals(1, cat.getRelatedVideos().size());
        assertEquals("Dog drums", cat.getRelatedVideos().get(0).getTitle());

        FiveMinVideo bird = videos.get(1);
        assertEquals("Plain text.", bird.getDescription());
        assertTrue(bird.getRenditions().isEmpty());
        // This date is never earlier than the moment parsing began, so it comes from the clock
        // rather than from the feed.
        assertTrue(bird.getPublishDate().getTime() >= before);

        // With true, the main URL is cat_1 instead of cat_4. parseVideoFeed returns a single video
        // with its related videos attached.
        FiveMinVideo lowerDef = new FiveMinFeedParser(true).parseVideoFeed(getClass().getResourceAsStream("videos.xml"));
        assertEquals("http://av.5min.com/cat_1.mp4", lowerDef.getVideoUrl());
        assertEquals(1, lowerDef.getRelatedVideos().size());
        // A channel with no item yields null rather than an empty video.
        assertNull(new FiveMinFeedParser().parseVideoFeed("<rss><channel><title>none</title></channel></rss>"));

        // an item may end on a self-closing child; a credit not by the author, or with no role, is passed over
        videos = new FiveMinFeedParser().parseVideoListFeed("<rss><channel><item><title>One</title><enclosure url=\"e1\"/></item>"
                + "<item><media:credit role=\"camera\">Bo</media:credit><media:credit>Cy</media:credit><title>Two</title></item></channel></rss>");
        // Skipping the credits does not drop the second item, and its title is still read after
        // them.
        assertEquals(2, videos.size());
        assertEquals("Two", videos.get(1).getTitle());
    }

    @Test
    public void studiosFeedDropsStudiosWithoutId() throws Exception {
        // Only two studios come back, in feed order, with their ids read as ints.
        List<Studio> studios = new StudiosFeedParser().parse(getClass().getResourceAsStream("studios.xml"));
        assertEquals(2, studios.size());
        assertEquals(11, studios.get(0).getStudioId());
        assertEquals("Pets Studio", studios.get(0).getStudioName());
        assertEquals(12, studios.get(1).getStudioId());
        assertEquals("News Studio", studios.get(1).getStudioName());
    }
}
