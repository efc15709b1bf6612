/*
 * Maps a card row's type column to a CardType and a new Card subclass, and builds a readable label
 * for the row. The adapter calls getCardItemTypeFromCursor for view types and createCardFromCursor
 * for new views; both go through getCardTypeFromCursor, so a row's view type and its card class
 * come from one decision. PROJECTION_CARDS lists the columns the cards read.
 */
package com.garrobex.mini.lib.ui.cards;

import android.database.Cursor;

public class CardUtil {
    private static String TAG = CardUtil.class.getSimpleName();

    /**
     * BaseMiniCard.bindView reads uuid, card_url, created_unix, states, source_name, source_url,
     * source_favicon and content_text with getColumnIndexOrThrow, so a query without any of them
     * throws at bind time.
     */
    public static String[] PROJECTION_CARDS = new String[] {
            "_id",
            "uuid",
            "card_url",
            "type",
            "created_unix",
            "states",

            "author_display_name",
            "author_screen_handle",
            "author_avatar",

            "source_name",
            "source_url",
            "source_favicon",

            "content_text",
            "content_text_author",
            "content_comment",

            "favouritearticle",
            "readarticle"
    };

    /**
     * The flip flag is passed through unchanged to the new card's constructor.
     */
    public static Card createCardFromCursor(Cursor cursor, boolean iscardflipped) {
        CardType type = getCardTypeFromCursor(cursor);

        return createCardFromType(type, iscardflipped);
    }

    public static Card createCardFromType(CardType type, boolean iscardflipped) {
        Card card;
        switch (type) {
            case GIF_IMAGE:
                card = new GIFCard(iscardflipped);
                break;
            case IMAGE:
                card = new ImageCard(iscardflipped);
                break;
            case VIDEO:
                card = new VideoCard(iscardflipped);
                break;
            case QUOTE:
                card = new QuoteCard(iscardflipped);
                break;
            case TWITTER:
                card = new TwitterCard(iscardflipped);
                break;
            case HEADLINE:
            // HEADLINE and any type not listed above share the HeadlineCard fallback.
            default:
                card = new HeadlineCard(iscardflipped);
                break;
        }

        return card;
    }

    public static int getCardItemTypeFromCursor(Cursor cursor) {
        // Returns the matched type's ordinal, 0 to 5, which fits the count that getViewTypeCount
        // reports.
        return getCardTypeFromCursor(cursor).getTypeId();
    }

    private static CardType getCardTypeFromCursor(Cursor c) {
        // The substring tests run in order and the first match wins: "gif" is checked before
        // "image", so a type like "gif_image" becomes GIF_IMAGE. A null or unmatched type,
        // including one containing "comment", falls back to HEADLINE.
        String type = c.getString(c.getColumnIndex("type"));

        CardType result;

        if (type == null) {
            result = CardType.HEADLINE;
        } else if (type.contains("gif")) {
            result = CardType.GIF_IMAGE;
        } else if (type.contains("image")) {
            result = CardType.IMAGE;
        } else if (type.contains("quote")) {
            result = CardType.QUOTE;
        } else if (type.contains("video")) {
            result = CardType.VIDEO;
        } else if (type.contains("twitter")) {
            result = CardType.TWITTER;
        } else {
            result = CardType.HEADLINE;
        }

        return result;
    }

    //getting card type along with card uuid
    public static String[] getCardTypeStringFromCursor(Cursor c) {
        // Returns {label, uuid}. "gif" or "image" gives "Image card", then "headline", "quote",
        // "video", "comment" and "twitter" are tried in that order. A state of "breaking" or
        // "sponsored" adds a suffix, so type "image" with state "breaking" gives "Image card -
        // Breaking". A null type stays null and an unmatched type is returned as read.
        String type = c.getString(c.getColumnIndex("type"));
        String state = c.getString(c.getColumnIndex("states"));
        String uuid = c.getString(c.getColumnIndex("uuid"));

        if (type == null) {
            //the type could not be read, leave it as it is
        } else if (type.contains("gif") || type.contains("image")) {
            type = "Image card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
                if("sponsored".equals(state))
                    type = type + " - Sponsored";
        } else if (type.contains("headline")) {
            type = "Headline card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
                if("sponsored".equals(state))
                    type = type + " - Sponsored";
        } else if (type.contains("quote")) {
            type = "Quote card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
                if("sponsored".equals(state))
                    type = type + " - Sponsored";

        } else if (type.contains("video")) {
            type = "Video card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
            if("sponsored".equals(state))
                type = type + " - Sponsored";

        } else if (type.contains("comment")) {
            type = "Comment card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
            if("sponsored".equals(state))
                type = type + " - Sponsored";

        } else if (type.contains("twitter")) {
            type = "Tweet card";
            if("breaking".equals(state))
                type = type + " - Breaking";
            else
            if("sponsored".equals(state))
                type = type + " - Sponsored";
        }

        String[] typeWithUuid = {type, uuid};
        return typeWithUuid;
    }
}
