/*
 * Names the card table's columns and builds its content URI from MiniCardProvider's base URI.
 * MiniDBHelper uses these names in its CREATE TABLE statement.
 */
package com.garrobex.mini.lib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition of the card table
 *
 */
public class CardTableColumns implements BaseColumns {
    /**
     * Table Name
     */
    public static final String TABLE_NAME = "card_table";

    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(MiniCardProvider.CONTENT_URI_BASE
            + "/" + TABLE_NAME);

    /**
     * Card Columns
     */
    public static final String _ID = "_id";
    /**
     * UUID of the card
     */
    public static final String UUID = "uuid";
    public static final String CARD_URL = "card_url";
    /**
     * The stored column names differ from the constant names, for example FAVOURITE maps to
     * "favouritearticle". Queries must use the constant and not guess the column text.
     */
    public static final String FAVOURITE = "favouritearticle";
    /**
     * Card type
     */
    public static final String TYPE = "type";
    public static final String VERSION = "version";
    public static final String CREATED_UNIX = "created_unix";
    /**
     * Newest card first. The trailing space lets DEFAULT_ORDER_LIMIT read "created_unix DESC LIMIT
     * 1", which returns only the newest row.
     */
    public static final String DEFAULT_ORDER = CREATED_UNIX + " DESC ";
    public static final String DEFAULT_ORDER_LIMIT = DEFAULT_ORDER + "LIMIT 1";
    public static final String UPDATED_UNIX = "updated_unix";
    public static final String STATES = "states";
    public static final String AUTHOR_DISPLAY_NAME = "author_display_name";
    public static final String AUTHOR_SCREEN_NAME = "author_screen_handle";
    public static final String AUTHOR_AVATAR = "author_avatar";
    public static final String SOURCE_NAME = "source_name";
    public static final String SOURCE_URL = "source_url";
    public static final String SOURCE_FAVICON = "source_favicon";
    public static final String CONTENT_TEXT = "content_text";
    public static final String CONTENT_TEXT_AUTHOR = "content_text_author";
    public static final String CONTENT_COMMENT = "content_comment";
    /**
     * Created as INTEGER, like FAVOURITE, so it holds a numeric flag.
     */
    public static final String ISREAD = "readarticle";
}
