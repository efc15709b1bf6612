/*
 * Runs FWVideoActivity's ad flow under Robolectric through a small subclass that plays a fixed
 * main video and records ad start and complete events by custom id. Each scenario sets up the
 * activity, passes ad settings to setUpFreewheelVariables and calls loadAdManager. It then drains
 * the main looper and counts how often playMainVideo ran. Prerolls are driven by hand through the
 * shadowed VideoAdView's prepared and completion listeners. A failed load or failed request must
 * still end in playMainVideo.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.staticlib.renderers.temporal.VideoAdView;

@RunWith(RobolectricTestRunner.class)
public class FWVideoActivityTest {

    /** A caller's player: plays its main video after the ads. */
    public static class Player extends FWVideoActivity {
        /**
         * Created in onCreate, so it is only set once setup has run.
         */
        FWVideoView view;
        /**
         * Counts playMainVideo calls; each load is expected to add exactly one.
         */
        int mainVideoStarts;
        final List<String> adEvents = new ArrayList<String>();
        /**
         * Records the event type and the slot's custom id. The same listener serves both start and
         * complete events, so this single list shows their order.
         */
        final IEventListener adEvent = new IEventListener() {
            @Override
            public void run(IEvent e) {
                adEvents.add(e.getType() + ":" + e.getData().get(freewheelConstants.INFO_KEY_CUSTOM_ID()));
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new FWVideoView(this);
            setContentView(view);
        }

        /**
         * The base activity calls this when the ads are over or have failed. It shows the view and
         * starts the main video.
         */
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
        @Override public IEventListener getEventAdStartedListener() { return adEvent; }
        @Override public IEventListener getEventAdCompleteListener() { return adEvent; }
        /**
         * Quartile and player-control events are not recorded, so null is returned for them.
         */
        @Override public IEventListener getEventAd25PercentListener() { return null; }
        @Override public IEventListener getEventAd50PercentListener() { return null; }
        @Override public IEventListener getEventAd75PercentListener() { return null; }
        @Override public IEventListener getEventAdResumeListener() { return null; }
        @Override public IEventListener getEventAdPauseListener() { return null; }
        @Override public IEventListener getEventAdMuteListener() { return null; }
        @Override public IEventListener getEventAdUnmuteListener() { return null; }
        @Override public IEventListener getEventAdRewindListener() { return null; }
    }

    private Player play(String adManagerUrl, String videoAssetId) {
        // setup runs create, start and resume, so onCreate has built the view before the ad
        // manager is loaded.
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        // Across scenarios, only the ad manager URL and the video asset id change.
        player.setUpFreewheelVariables(1234, adManagerUrl, "http://ads.example/ad/g/1", "profile", "site", videoAssetId);
        player.loadAdManager(player.getApplicationContext());
        // Idling lets all work posted to the main looper run before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsMainVideoAfterPrerolls() {
        Player player = play("http://ads.example/AdManager.apk", "asset");
        assertNotNull(player.getFreewheelAdManager());
        assertNotNull(player.freewheelPrerollSlots);
        // For the plain asset, the main video is started once and is playing.
        assertEquals(1, player.mainVideoStarts);
        assertEquals(View.VISIBLE, player.view.getVisibility());
        assertTrue(player.view.isPlaying());

        // a second request reuses the loaded manager
        player.loadAdManager(player.getApplicationContext());
        // The second load adds exactly one more start, bringing the total to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.mainVideoStarts);
    }

    @Test
    public void playsPrerollsThroughVideoRendererThenMainVideo() {
        Player player = play("http://ads.example/AdManager.apk", "two-prerolls");
        for (String slot : new String[] {"preroll-1", "preroll-2"}) {
            assertEquals(0, player.mainVideoStarts);
            // The VideoAdView is looked up by this fixed id on each pass, and each preroll's URL
            // is checked against its slot.
            ShadowVideoView ad = shadowOf((VideoAdView) player.findViewById(2011120714));
            assertEquals("http://ads.example/" + slot + ".mp4", ad.getVideoURIString());
            // Firing prepared and then completion simulates an ad playing through to the end;
            // idling lets the next slot or the main video begin.
            ad.getOnPreparedListener().onPrepared(null);
            ad.getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each ad fires its start event and then its complete event before the next ad begins.
        assertEquals(Arrays.asList("adImpression:preroll-1", "adComplete:preroll-1", "adImpression:preroll-2",
                "adComplete:preroll-2"), player.adEvents);
        // After the last preroll, the ad view is gone and the main video has started exactly once.
        assertNull(player.findViewById(2011120714));
        assertEquals(1, player.mainVideoStarts);
    }

    @Test
    public void failuresPlayMainVideo() {
        // With an empty ad manager URL, no manager is created but the main video still plays.
        Player player = play("", "asset");
        assertNull(player.getFreewheelAdManager());
        assertEquals(1, player.mainVideoStarts);

        player = play("http://ads.example/AdManager.apk", "asset");
        final IConstants constants = player.freewheelConstants;
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(constants.INFO_KEY_SUCCESS(), "false");
        // Cleared beforehand so the later assertNull shows that the failed request leaves no slots
        // behind.
        player.freewheelPrerollSlots = null;
        // A hand-made request-complete event carrying success "false" is passed straight to the
        // activity's listener.
        player.eventRequestComplete.run(new IEvent() {
            @Override public String getType() { return constants.EVENT_REQUEST_COMPLETE(); }
            @Override public HashMap<String, Object> getData() { return data; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The failure starts the main video again, giving a second start for this player.
        assertEquals(2, player.mainVideoStarts);
        assertNull(player.freewheelPrerollSlots);
    }
}
