/*
 * Checks that ViddlerVideo keeps its fields through a Parcel round trip, with times given in
 * seconds, and what an empty time string becomes.
 */
package com.garrobex.mini.lib.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViddlerVideoTest {

    @Test
    public void parcelRoundTripKeepsTheTimesGivenInSeconds() {
        ViddlerVideo video = new ViddlerVideo();
        video.setId("a1b2c3d4");
        video.setTitle("Launch");
        // Upload time goes in as a string and publish time as a long, both in seconds; 1394013600
        // seconds must come back as 1394013600000 ms.
        video.setUploadTime("1394013600");
        video.setPublishTime(1394017200L);
        video.setLength(95);
        video.setVideoSource("http://www.viddler.com/file/a1b2c3d4/html5mobile/");
        video.setCommentCount(4);
        video.setDiaplyRatio("16:9");

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first value written.
        parcel.setDataPosition(0);
        ViddlerVideo copy = ViddlerVideo.CREATOR.createFromParcel(parcel);

        assertEquals(1394013600000L, copy.getUploadTime().getTime());
        assertEquals(1394017200000L, copy.getPublishTime().getTime());
        // Equal formatted strings show the copy holds the same instants as the original.
        assertEquals(video.getUploadTimeFormatted(), copy.getUploadTimeFormatted());
        assertEquals(video.getPublishTimeFormatted(), copy.getPublishTimeFormatted());
        assertEquals("Launch", copy.getTitle());
        assertEquals(95, copy.getLength());
        assertEquals("http://www.viddler.com/file/a1b2c3d4/html5mobile/", copy.getVideoSource());
        assertEquals(4, copy.getCommentCount());
        assertEquals("16:9", copy.getDisplayRatio());
    }

    @Test
    public void anEmptyTimeMeansNow() {
        ViddlerVideo video = new ViddlerVideo();
        long before = System.currentTimeMillis();
        video.setPublishTime("");
        // An empty string must give a time within 60 seconds of the moment taken before the call.
        assertTrue(Math.abs(video.getPublishTime().getTime() - before) < 60000);
    }
}
