/*
 * Fetches card data from the server and turns it into CardItem arrays or a count of new cards.
 * Each public entry point first calls setPrefSettings so that MiniApi.ENV_URL_PREFIX holds the
 * application's environment URL, then appends an API path to it. Card lists go through
 * makeGETRequest, which reports failures to MiniApplication.mErrorHandler as message codes, and
 * are parsed by MiniFeedParser. Callers get null on any failure, while the count request yields 0.
 */
package com.garrobex.mini.lib.parse;

import android.app.Activity;
import android.content.Context;

import com.garrobex.mini.lib.MiniApi;
import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.utils.UtilityMethods;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class MiniFeedRequester {
    /**
     * Used by makeGETRequest as both the connect timeout and the socket read timeout, in
     * milliseconds.
     */
    private static final int TIME_OUT = 5000;
    private static Context mContext = null;

    /**
     * Writes the shared static ENV_URL_PREFIX, so every URL built afterwards uses it; a context
     * that is neither the application nor an Activity leaves the previous prefix in place. The
     * Activity branch requires the Activity's application to be a MiniApplication, or the cast
     * throws.
     */
    private static void setPrefSettings(Context context) {
        if (context instanceof MiniApplication) {
            MiniApplication myApp = (MiniApplication) context;
            MiniApi.ENV_URL_PREFIX = myApp.getEnvURL();
        } else if (context instanceof Activity) {
            Activity aActivity = (Activity) context;
            mContext = context.getApplicationContext();
            MiniApplication myApp = (MiniApplication) aActivity.getApplication();
            MiniApi.ENV_URL_PREFIX = myApp.getEnvURL();
        }

    }

    /**
     * Ask the server how many cards are newer than the given one
     *
     * @return The number of new cards, or 0 on error
     */
    public static int areThereAnyNewCards(Context context, String reference_card) {
        setPrefSettings(context);
        String url = MiniApi.ENV_URL_PREFIX + "api/1.0/count/cards/" + reference_card;

        MiniFeedParser miniParser;
        InputStream stream = null;
        int totalCards = 0;
        try {
            // Opens the URL directly instead of going through makeGETRequest, so TIME_OUT does not
            // apply here and failures post nothing to the error handler; any exception simply
            // yields 0.
            stream = new URL(url).openConnection().getInputStream();
            miniParser = new MiniFeedParser();
            totalCards = miniParser.parseNewCardsCheck(stream);

        } catch (Exception e) {
            return 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return totalCards;
    }

    /**
     * Fetch the cards from the server and parse them
     *
     * @return The cards
     */
    public static CardItem[] getNextCards(Context context, String continuationId) {
        setPrefSettings(context);
        // For continuation id abc, the URL ends in api/1.0/cards?continuation=abc&limit=50, asking
        // for the next page of up to 50 cards.
        String url = MiniApi.ENV_URL_PREFIX + "api/1.0/cards" + "?continuation=" + continuationId + "&limit=50";
        return getCards(url);
    }

    /**
     * Fetch the cards from the server and parse them
     *
     * @return The cards
     */
    public static CardItem[] getCards(Context context) {
        setPrefSettings(context);
        String url = MiniApi.ENV_URL_PREFIX + "api/1.0/cards";
        // Tablets ask for 30 cards; other devices send no limit and get the server's default page
        // size.
        if (UtilityMethods.isTablet(context))
            url = MiniApi.ENV_URL_PREFIX + "api/1.0/cards" + "?limit=30";
        return getCards(url);
    }

    /**
     * Fetch the cards from the server and parse them
     *
     * @return The cards
     */
    public static CardItem[] getCards(String urlString) {
        CardItem[] cards;
        MiniFeedParser miniParser;
        InputStream stream = null;
        try {
            // A null stream means makeGETRequest has already reported the failure, so only null is
            // returned here.
            stream = makeGETRequest(urlString);
            if (stream != null) {
                miniParser = new MiniFeedParser();
                // The parser closes the stream itself; the finally block closes it again and
                // ignores any error from that.
                cards = miniParser.parse(stream);
            } else {
                cards = null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return cards;
    }


    private static InputStream makeGETRequest(String url) {
        HttpGet get = new HttpGet(url);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpclient.execute(get);
            // Only status 200 returns a stream, which the caller must close; any other status
            // shuts down the client's connections and posts message 0.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return response.getEntity().getContent();
            } else {
                httpclient.getConnectionManager().shutdown();
                MiniApplication.mErrorHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Exceptions are mapped to HTTP status constants used as message codes: protocol
            // errors post 400, timeouts and refused connections post 410, and anything else posts
            // 500, after which null is returned.
            if (e instanceof ClientProtocolException) {
                MiniApplication.mErrorHandler.sendEmptyMessage(HttpStatus.SC_BAD_REQUEST);
            } else if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof ConnectTimeoutException) {
                MiniApplication.mErrorHandler.sendEmptyMessage(HttpStatus.SC_GONE);
            } else {
                MiniApplication.mErrorHandler.sendEmptyMessage(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            }
        }
        return null;
    }


}
