package com.garrobex.mini.lib.parse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MiniFeedRequesterTest {
    private StandInServer server;
    private MiniApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (MiniApplication) RuntimeEnvironment.getApplication();
        setEnvironment(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setEnvironment(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.envConfigKey), url).commit();
    }

    @Test
    public void countsTheCardsNewerThanTheGivenOne() {
        // Counting from card-04-quote finds three newer cards; card-01-headline and an id the feed
        // lacks both give 0.
        assertEquals(3, MiniFeedRequester.areThereAnyNewCards(app, "card-04-quote"));
        assertEquals(0, MiniFeedRequester.areThereAnyNewCards(app, "card-01-headline"));
        assertEquals(0, MiniFeedRequester.areThereAnyNewCards(app, "no-such-card"));
    }

    @Test
    public void aFailedFetchTellsTheUser() throws Exception {
        assertNull(MiniFeedRequester.getNextCards(app, "no-such-card"));
        // The toast is posted to the main looper, so it can only be read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feed_error_server), ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port number with no listener, so
        // the next fetch cannot connect and the unreachable message is shown instead.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setEnvironment("http://127.0.0.1:" + closedPort + "/");
        assertNull(MiniFeedRequester.getCards(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feed_error_unreachable), ShadowToast.getTextOfLatestToast());
    }
}
