package com.garrobex.mini.lib.parse;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.ui.cards.StaggeredCardFragment;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniFeedParser {

    public MiniFeedParser() {

    }

    /**
     * Parse the JSON in the stream, returning the number of new cards
     *
     * @return - the "count" value, or 0 if it can't be read
     */
    public int parseNewCardsCheck(InputStream stream) throws IOException {
        // Returns 0 for any failure: an unreadable stream, bad JSON, a missing "data" object, or a
        // non-numeric "count".
        int totalCards = 0;
        try {
            String json = UtilityMethods.convertStreamToString(stream);

            if (json != null) {
                try {
                    JSONObject json_root = new JSONObject(json);
                    if (json_root != null) {
                        JSONObject dataNode = json_root.optJSONObject("data");
                        if (dataNode != null) {
                            String jsoncount = dataNode.optString("count");
                            // optString gives "" for a missing "count". parseInt then throws
                            // NumberFormatException, the outer catch swallows it, and 0 is
                            // returned.
                            totalCards = Integer.parseInt(jsoncount);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
        }
        return totalCards;
    }

    /**
     * Parse the JSON in the stream, returning a list of Mini card items
     *
     * @return - the parsed cards, or null if the JSON can't be read
     */
    public CardItem[] parse(InputStream stream) throws IOException {
        CardItem[] mini_cards = null;
        JSONObject json_root;
        try {
            String json = UtilityMethods.convertStreamToString(stream);
            Gson g = new GsonBuilder().create();

            try {
                json_root = new JSONObject(json);
                // "data" is read as text and parsed again. If it is missing, optString gives ""
                // and new JSONObject("") throws JSONException, so the method returns null.
                String dataString = json_root.optString("data");
                JSONObject dataNode = new JSONObject(dataString);
                // With no "cards" array, data is null. The NullPointerException from
                // data.toString() leaves this method, and getCards(String) turns it into null.
                JSONArray data = dataNode.optJSONArray("cards");
                String continuationId = dataNode.optString("continuation", null);
                // Convert the JSON array in "cards" to a Java Array of
                // CardItem objects
                mini_cards = g.fromJson(data.toString(), CardItem[].class);

                // Store the continuation id once at least 10 cards came back
                if (mini_cards != null && mini_cards.length >= 10) {
                    if (continuationId == null) {
                        continuationId = "-1";
                    }
                    // The continuation is stored only when at least 10 cards arrived. "-1" marks
                    // that there is no continuation, and any other value clears isLoadMore.
                    MiniApplication.CONTINUATION_ID = continuationId;
                    if (!MiniApplication.CONTINUATION_ID.equals("-1"))
                        StaggeredCardFragment.isLoadMore = false;
                }

            } catch (JSONException e) {
            }
        } finally {
            // The stream is closed here as well as by the caller.
            if (stream != null) {
                stream.close();
            }
        }

        return mini_cards;
    }


}
