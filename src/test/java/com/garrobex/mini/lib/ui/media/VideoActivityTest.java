package com.garrobex.mini.lib.ui.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.VideoView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.SyncHost;
import com.garrobex.mini.lib.ui.CardReaderActivity;
import com.garrobex.mini.lib.ui.MiniMainActivity;
import com.garrobex.mini.lib.ui.cards.BaseMiniCard;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

/**
 * The stand-in plays the video sites on port 80, as the 5min API's URL is fixed
 * (stubs/hosts maps its host, instagram.com and vine.co here): it needs root, as in CI; on a
 * shared machine run it in a network namespace of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.class)
public class VideoActivityTest {

    /**
     * Polls up to 250 rounds of 20 ms, about 5 s, draining the main looper each round without
     * moving its clock. Unlike idleUntil it asserts nothing, so a timeout shows up as the caller's
     * next assertion failing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup runs create, start and resume, so any hand-off made in those steps has already
     * happened on return.
     */
    private static VideoActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static VideoActivity open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("video_url", url));
    }

    /**
     * The shadow records the URI set on the VideoView and its state without playing anything.
     */
    private static ShadowVideoView player(VideoActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.surface_view));
    }

    /**
     * Returns null if no URI was set within the wait.
     */
    private static String played(String url) throws InterruptedException {
        ShadowVideoView player = player(open(url));
        waitFor(() -> player.getVideoURIString() != null);
        return player.getVideoURIString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void thePlayButtonOfAVideoCardInTheRiverOpensItsYouTubeVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer feed = SyncHost.startFeed(app);
        try {
            MiniMainActivity main = Robolectric.buildActivity(MiniMainActivity.class).setup().get();
            SyncHost.runSyncs(app);
            GridView river = (GridView) main.findViewById(R.id.staggeredCardView2);
            // Waits until at least five cards are laid out.
            waitFor(() -> river.getChildCount() > 4);
            assertEquals("card-05-video", ((BaseMiniCard) river.getChildAt(4).getTag()).getUuid());
            shadowOf(app).clearNextStartedActivities();

            river.getChildAt(4).findViewById(R.id.btn_card_video_play).performClick();
            Intent play = nextStarted();
            assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
            // The card's play button passes its YouTube watch URL unchanged.
            assertEquals("http://www.youtube.com/watch?v=vid0000001", play.getStringExtra("video_url"));

            // Opening that intent hands off to the player and finishes the VideoActivity.
            VideoActivity video = open(play);
            Intent youTube = nextStarted();
            assertEquals(YouTubePlayerActivity.class.getName(), youTube.getComponent().getClassName());
            assertTrue(video.isFinishing());
            YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, youTube).setup().get();
            WebView page = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            // The embed URL reuses the watch link's v parameter, vid0000001.
            assertEquals("https://www.youtube.com/embed/vid0000001", shadowOf(page).getLastLoadedUrl());
        } finally {
            feed.stop();
        }
    }

    @Test
    public void aViddlerVideoPlaysItsOwnUrlOncePrepared() {
        String url = "http://www.viddler.com/file/a1b2c3d4/html5mobile/";
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("video_url", url)).setup();
        ShadowVideoView player = player(video.get());
        // A viddler link needs no look-up: the URI is set during setup.
        assertEquals(url, player.getVideoURIString());

        // The listener is called by hand in place of a real media player; the state becomes START
        // only after this, so playback waits for preparation.
        player.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // rotated while playing, the video goes on from where it was
        ((VideoView) video.get().findViewById(R.id.surface_view)).seekTo(5000);
        player = player(video.recreate().get());
        player.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, ((VideoView) video.get().findViewById(R.id.surface_view)).getCurrentPosition());
    }

    @Test
    public void fiveMinInstagramAndVineVideosAreLookedUpOnTheirSites() throws Exception {
        // start() returns the server, which serves the sites' look-up pages.
        StandInServer sites = new StandInServer(80).start();
        try {
            assertEquals("http://av.5min.example/videos/581851013_600.mp4",
                    played("http://on.garrobex.com/video/window-insider-march-581851013?icid=mini"));
            assertEquals("http://scontent.instagram.example/videos/qX7bR2Lm_n.mp4",
                    played("http://instagram.com/p/qX7bR2Lm/"));
            assertEquals("http://v.cdn.vine.example/r/videos/hJ2pXeWq9Ta.mp4",
                    played("http://vine.co/v/hJ2pXeWq9Ta/embed/simple"));

            // a video the site does not have shows the error, whose OK closes the player
            VideoActivity missing = open("http://vine.co/v/noSuchVideo");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(missing.isFinishing());

            // a look-up that answers after the player has closed is let go
            List<Runnable> lookUps = new ArrayList<>();
            // Look-up tasks are collected instead of run. They run only after the activity is
            // destroyed, and the test passes if handling that late result throws nothing.
            ShadowPausedAsyncTask.overrideExecutor(lookUps::add);
            Robolectric.buildActivity(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                    .putExtra("video_url", "http://instagram.com/p/qX7bR2Lm/")).setup().pause().stop().destroy();
            lookUps.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            sites.stop();
        }
    }

    @Test
    public void anyOtherUrlOpensInTheReader() {
        // A URL that matches no video site is passed as the reader's data, and the VideoActivity
        // finishes.
        VideoActivity video = open("http://news.example/story-5");
        Intent reader = nextStarted();
        assertEquals(CardReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://news.example/story-5", reader.getDataString());
        assertTrue(video.isFinishing());
    }

    @Test
    public void aMissingUrlShowsTheErrorDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Without a video_url extra the dialog is already showing when setup returns, with no
        // wait.
        open(new Intent(app, VideoActivity.class));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.toast_video_cannot_play_dialog_title), dialog.getTitle());
        assertEquals(app.getString(R.string.toast_video_cannot_play), dialog.getMessage());
    }
}
