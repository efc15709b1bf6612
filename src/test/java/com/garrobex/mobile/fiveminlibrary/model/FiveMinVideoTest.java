/*
 * Checks that FiveMinVideo survives a Parcel round trip together with its nested image,
 * renditions, back links and related videos. It also checks that the natural order and the two
 * comparators sort as expected. The video helper fills in only the title, view count and publish
 * date that the ordering reads.
 */
package com.garrobex.mobile.fiveminlibrary.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiveMinVideoTest {

    private static FiveMinVideo video(String title, int views, long time) {
        FiveMinVideo video = new FiveMinVideo();
        video.setTitle(title);
        video.setViews(views);
        video.setPublishDate(new Date(time));
        return video;
    }

    @Test
    public void parcelRoundTrip() {
        // Of the constructor's arguments, the assertions confirm that 7 becomes the view count,
        // 800 the bitrate, "en" the language and "cat" the keywords.
        FiveMinVideo video = new FiveMinVideo(7, "http://av.example/v_4.mp4", "video/mp4", "full", 2000, 95, 800,
                "en", "Pets", "Ann", "TV-G", "cat");
        video.setVideoId(101);
        video.setTitle("Cat piano");
        video.setPublishDate(new Date(1394013600000L));
        Image image = new Image();
        image.setThumbnailLink("http://pic.example/cat_480_320.jpg");
        image.setImageHeight(320);
        video.setVideoImage(image);
        Rendition rendition = new Rendition();
        rendition.setUrl("http://av.example/v_8.mp4");
        rendition.setHeight(720);
        video.addRendition(rendition);
        video.addBackLink("http://pets.example/");
        video.addRelatedVideo(video("Dog drums", 3, 1393923600000L));

        // writeParcelable stores the class name along with the data. setDataPosition(0) rewinds
        // the parcel; without it, the read would start after the bytes just written.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(video, 0);
        parcel.setDataPosition(0);
        // The class loader lets readParcelable find the class named in the parcel.
        FiveMinVideo copy = parcel.readParcelable(FiveMinVideo.class.getClassLoader());

        assertEquals(101, copy.getVideoId());
        assertEquals("Cat piano", copy.getTitle());
        assertEquals(7, copy.getViews());
        assertEquals(800, copy.getBitrate());
        assertEquals("en", copy.getLang());
        assertEquals("cat", copy.getKeywords());
        assertEquals(1394013600000L, copy.getPublishDate().getTime());
        assertEquals("http://pic.example/cat_480_320.jpg", copy.getVideoImage().getThumbnailLink());
        assertEquals(320, copy.getVideoImage().getImageHeight());
        assertEquals("http://av.example/v_8.mp4", copy.getRenditions().get(0).getUrl());
        assertEquals(720, copy.getRenditions().get(0).getHeight());
        assertEquals(Arrays.asList("http://pets.example/"), copy.getBacklinks());
        assertEquals("Dog drums", copy.getRelatedVideos().get(0).getTitle());
        // Related videos are parcelled as full videos, publish date included.
        assertEquals(1393923600000L, copy.getRelatedVideos().get(0).getPublishDate().getTime());
    }

    @Test
    public void comparators() {
        FiveMinVideo a = video("Apple", 50, 1000L);
        FiveMinVideo b = video("Banana", 10, 3000L);
        FiveMinVideo c = video("Cherry", 5, 2000L);
        List<FiveMinVideo> list = new ArrayList<FiveMinVideo>(Arrays.asList(b, c, a));

        // Natural order is by title.
        Collections.sort(list);
        assertEquals(Arrays.asList(a, b, c), list);
        // dateComparator puts the newest first: 3000, then 2000, then 1000.
        Collections.sort(list, FiveMinVideo.dateComparator);
        assertEquals(Arrays.asList(b, c, a), list);
        // viewsComparator sorts by views in ascending order: 5, 10, 50.
        Collections.sort(list, FiveMinVideo.viewsComparator);
        assertEquals(Arrays.asList(c, b, a), list);
    }
}
