/*
 * Tests VideoRenderer under Robolectric against AdSlot, a fake that acts as the SDK's context, ad,
 * slot, rendition and asset at once and records each event the renderer dispatches. AdSlot.start
 * loads and starts the renderer and idles the main looper. It then acts as the media player
 * through ShadowVideoView. Tests compare the recorded events in order, polling with waitFor for
 * those that arrive later.
 */
package tv.freewheel.staticlib.renderers.temporal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.staticlib.renderers.interfaces.IAdInstance;
import tv.freewheel.staticlib.renderers.interfaces.ICreativeRendition;
import tv.freewheel.staticlib.renderers.interfaces.ICreativeRenditionAsset;
import tv.freewheel.staticlib.renderers.interfaces.IRendererContext;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

    /** The ad SDK's side: one slot over the content video, one ad, and the events it gets. */
    static class AdSlot implements IRendererContext, IAdInstance, ISlot, ICreativeRendition, ICreativeRenditionAsset {
        /**
         * An empty anonymous subclass, so every constant read here comes from the bodies
         * IConstants itself supplies.
         */
        final IConstants constants = new IConstants() {};
        /**
         * Event names in arrival order; this list type allows reads while another thread appends,
         * which is how waitFor polls it.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        final HashMap<String, Object> parameters = new HashMap<String, Object>();
        final FrameLayout base = new FrameLayout(RuntimeEnvironment.getApplication());
        final VideoView display = new VideoView(RuntimeEnvironment.getApplication());
        String url = "http://ads.example/ad.mp4";

        /**
         * Base starts with this one child; the first test checks that the count is back to one
         * after dispose.
         */
        AdSlot() {
            base.addView(display);
        }

        @Override public IConstants getConstants() { return constants; }
        @Override public IAdInstance getAdInstance() { return this; }
        /**
         * Gives null for unset names; only the failure test puts a start timeout.
         */
        @Override public Object getParameter(String name) { return parameters.get(name); }
        @Override public void setRendererCapability(String eventType, int status) { }
        @Override public void dispatchEvent(String eventType) { events.add(eventType); }
        @Override public SurfaceView getVideoDisplay() { return display; }
        @Override public ISlot getSlot() { return this; }
        @Override public ICreativeRendition getActiveCreativeRendition() { return this; }
        @Override public String getCustomId() { return "preroll"; }
        @Override public int getTimePositionClass() { return constants.TIME_POSITION_CLASS_PREROLL(); }
        @Override public void play() { }
        @Override public int getWidth() { return 640; }
        @Override public int getHeight() { return 360; }
        @Override public ViewGroup getBase() { return base; }
        @Override public ICreativeRenditionAsset getPrimaryCreativRenditionAsset() { return this; }
        @Override public String getURL() { return url; }

        @Override
        public void dispatchEvent(String eventType, HashMap<String, Object> info) {
            // Records the type, a colon and the Bundle's error code, as in error:timeout; an info
            // map without that Bundle makes this throw.
            Bundle extra = (Bundle) info.get(constants.INFO_KEY_EXTRA_INFO());
            events.add(eventType + ":" + extra.getString(constants.INFO_KEY_ERROR_CODE()));
        }

        /** Loads and starts the renderer, and lets the ad view load the ad. */
        VideoAdView start(VideoRenderer renderer, int durationMs, int playheadMs) {
            renderer.load(this);
            renderer.start();
            // Runs what the renderer posted to the main looper, so its view is in base before the
            // lookup below.
            shadowOf(Looper.getMainLooper()).idle();
            VideoAdView view = (VideoAdView) base.findViewById(2011120714);
            ShadowVideoView shadow = shadowOf(view);
            assertEquals(url, shadow.getVideoURIString());
            // Robolectric plays no media, so the test acts as the player: it sets the duration and
            // then reports the ad prepared.
            shadow.setDuration(durationMs);
            shadow.getOnPreparedListener().onPrepared(null);
            // the playhead moves once the ad has started
            view.seekTo(playheadMs);
            return view;
        }

        /**
         * Polls up to 50 times, 100 ms apart, about five seconds. On timeout it returns quietly,
         * and the next assertion then fails showing the whole list.
         */
        void waitFor(String event) throws InterruptedException {
            for (int i = 0; i < 50 && !events.contains(event); i++) {
                Thread.sleep(100);
            }
        }
    }

    private static void click(VideoAdView view) {
        // Sends a lone ACTION_UP at (10,10) with no DOWN before it; the expected events show that
        // this alone counts as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void playsAdAndReportsQuartiles() throws Exception {
        AdSlot slot = new AdSlot();
        VideoRenderer renderer = new VideoRenderer();
        // A 10000 ms ad with the playhead at 8000: 80% passes the 25, 50 and 75% marks, so all
        // three quartile events are due, but adComplete is not.
        VideoAdView view = slot.start(renderer, 10000, 8000);
        assertTrue(view.isPlaying());
        slot.waitFor("adThirdQuartile");
        assertEquals(Arrays.asList("adLoaded", "adStarted", "adFirstQuartile", "adMidpoint", "adThirdQuartile"), slot.events);

        // a click while paused resumes the ad; the next one is the viewer's click on the ad
        renderer.pause();
        click(view);
        click(view);
        // Completion is reported by hand, because the shadow never ends playback on its own.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("adPause", "adResume", "adClick", "adComplete", "adStopped"),
                slot.events.subList(5, slot.events.size()));

        renderer.dispose();
        // Runs any removal the renderer posted before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slot.base.getChildCount());
    }

    @Test
    public void failures() throws Exception {
        AdSlot slot = new AdSlot();
        // With no usable URL, load alone reports nullAsset and no adLoaded.
        slot.url = "no url";
        new VideoRenderer().load(slot);
        assertEquals(Arrays.asList("error:nullAsset"), slot.events);

        // an ad whose playhead does not move fails after the configured timeout (two ticks)
        slot = new AdSlot();
        slot.parameters.put("timeoutMillisecondsBeforeStart", "1000");
        // The playhead stays at 0 because nothing seeks again, so the ad starts but never appears
        // to move.
        slot.start(new VideoRenderer(), 10000, 0);
        slot.waitFor("error:timeout");
        assertEquals(Arrays.asList("adLoaded", "adStarted", "error:timeout"), slot.events);

        slot = new AdSlot();
        VideoAdView view = slot.start(new VideoRenderer(), 10000, 0);
        // A what of 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN and an extra of -1004 is MEDIA_ERROR_IO.
        // The test expects the code unknown as the third event, after adLoaded and adStarted.
        shadowOf(view).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("error:unknown", slot.events.get(2));
    }
}
