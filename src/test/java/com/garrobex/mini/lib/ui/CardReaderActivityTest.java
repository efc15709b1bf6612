/*
 * Checks that CardReaderActivity shows a URL in a WebView. A URL given as the intent action loads
 * as a page, an image URL given as data is wrapped in a minimal HTML page, and an intent with
 * neither closes the reader. The bottom bar's buttons drive WebView back, forward and reload, and
 * the open button starts a chooser around ACTION_VIEW of the page. A WebChromeClient fullscreen
 * view hides the bottom bar until back. The server comes from StandInTest.
 */
package com.garrobex.mini.lib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garrobex.mini.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInTest;

@RunWith(RobolectricTestRunner.class)
public class CardReaderActivityTest extends StandInTest {

    private static CardReaderActivity open(Intent intent) {
        // setClass only retargets the intent, so the action and data a test set stay as given;
        // setup runs the activity through create, start, resume and visible.
        intent.setClass(RuntimeEnvironment.getApplication(), CardReaderActivity.class);
        return Robolectric.buildActivity(CardReaderActivity.class, intent).setup().get();
    }

    @Test
    public void theReaderLoadsPagesAndImagesAndItsButtonsActOnTheWebView() throws Exception {
        // a page URL given as the action
        String page = server.getUrl() + "api/1.0/cards";
        CardReaderActivity reader = open(new Intent(page));
        final ShadowWebView web = shadowOf((WebView) reader.findViewById(R.id.webView));
        // The load may be posted rather than done inside onCreate, so the main looper is idled
        // until a URL is recorded.
        ShareCardTest.idleUntil(() -> web.getLastLoadedUrl() != null);
        assertEquals(page, web.getLastLoadedUrl());

        // a link in the page loads in the reader, back and forward walk the history
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) reader.findViewById(R.id.webView), page + "?limit=2");
        assertEquals(page + "?limit=2", web.getLastLoadedUrl());
        web.pushEntryToHistory(page); // the engine's history, which Robolectric leaves to the test
        web.pushEntryToHistory(page + "?limit=2");
        // Each bar button is expected to call its WebView method exactly once.
        reader.findViewById(R.id.back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        reader.findViewById(R.id.forward).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        reader.findViewById(R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        // Cleared so the next started activity read is the chooser from the open button and not an
        // earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        reader.findViewById(R.id.open).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());

        // a page's fullscreen video takes the screen until back
        WebChromeClient chrome = web.getWebChromeClient();
        View video = new View(reader);
        // The hide callback is a no-op; only where the view is placed is checked.
        chrome.onShowCustomView(video, () -> { });
        ViewGroup videoLayout = (ViewGroup) reader.findViewById(R.id.videoLayout);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.bottombar).getVisibility());
        // Back first leaves fullscreen, so this press must not finish the reader.
        reader.onBackPressed();
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bottombar).getVisibility());
        assertFalse(reader.isFinishing());

        // an image URL given as the data is shown as an image page
        String image = server.getUrl() + "feed/images/image-1.png";
        reader = open(new Intent().setData(Uri.parse(image)));
        final ShadowWebView imageWeb = shadowOf((WebView) reader.findViewById(R.id.webView));
        // Image pages go through loadData, which is why getLastLoadedUrl stays null while
        // getLastLoadData holds the HTML.
        ShareCardTest.idleUntil(() -> imageWeb.getLastLoadData() != null);
        assertEquals("<html><body><img src=\"" + image + "\"/></body></html>", imageWeb.getLastLoadData().data);
        assertNull(imageWeb.getLastLoadedUrl());

        // with no URL at all the reader just closes
        assertTrue(open(new Intent()).isFinishing());
    }
}
