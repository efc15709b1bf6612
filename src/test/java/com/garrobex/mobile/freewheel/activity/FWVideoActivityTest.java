package com.garrobex.mobile.freewheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.garrobex.mobile.freewheel.widget.FWVideoView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

@RunWith(RobolectricTestRunner.class)
public class FWVideoActivityTest {

    /** A caller's player: plays its main video after the ads. */
    public static class Player extends FWVideoActivity {
        FWVideoView view;
        int mainVideoStarts;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new FWVideoView(this);
            setContentView(view);
        }

        @Override
        public void playMainVideo() {
            mainVideoStarts++;
            view.setVisibility(View.VISIBLE);
            view.setVideoPath("http://media.example/main.mp4");
            view.start();
        }

        @Override public FWVideoView getVideoView() { return view; }
        @Override public double getVideoDurationInSecs() { return 60; }
        @Override public Activity getVideoActivity() { return this; }
        @Override public IEventListener getEventAdStartedListener() { return null; }
        @Override public IEventListener getEventAdCompleteListener() { return null; }
        @Override public IEventListener getEventAd25PercentListener() { return null; }
        @Override public IEventListener getEventAd50PercentListener() { return null; }
        @Override public IEventListener getEventAd75PercentListener() { return null; }
        @Override public IEventListener getEventAdResumeListener() { return null; }
        @Override public IEventListener getEventAdPauseListener() { return null; }
        @Override public IEventListener getEventAdMuteListener() { return null; }
        @Override public IEventListener getEventAdUnmuteListener() { return null; }
        @Override public IEventListener getEventAdRewindListener() { return null; }
    }

    private Player play(String adManagerUrl) {
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        player.setUpFreewheelVariables(1234, adManagerUrl, "http://ads.example/ad/g/1", "profile", "site", "asset");
        player.loadAdManager(player.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsMainVideoAfterPrerolls() {
        Player player = play("http://ads.example/AdManager.apk");
        assertNotNull(player.getFreewheelAdManager());
        assertNotNull(player.freewheelPrerollSlots);
        assertEquals(1, player.mainVideoStarts);
        assertEquals(View.VISIBLE, player.view.getVisibility());
        assertTrue(player.view.isPlaying());

        // a second request reuses the loaded manager
        player.loadAdManager(player.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.mainVideoStarts);
    }

    @Test
    public void failuresPlayMainVideo() {
        Player player = play("");
        assertNull(player.getFreewheelAdManager());
        assertEquals(1, player.mainVideoStarts);

        player = play("http://ads.example/AdManager.apk");
        final IConstants constants = player.freewheelConstants;
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(constants.INFO_KEY_SUCCESS(), "false");
        player.freewheelPrerollSlots = null;
        player.eventRequestComplete.run(new IEvent() {
            @Override public String getType() { return constants.EVENT_REQUEST_COMPLETE(); }
            @Override public HashMap<String, Object> getData() { return data; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.mainVideoStarts);
        assertNull(player.freewheelPrerollSlots);
    }
}
