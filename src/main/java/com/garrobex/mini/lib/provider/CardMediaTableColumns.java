package com.garrobex.mini.lib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition of the card media table
 *
 */
public class CardMediaTableColumns implements BaseColumns {
    /**
     * Table Name
     */
    public static final String TABLE_NAME = "cardmedia_table";

    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(MiniCardProvider.CONTENT_URI_BASE
            + "/" + TABLE_NAME);

    /**
     * Media Table Columns
     */
    public static final String _ID = "_id";
    /**
     * Sorts by the autoincrement row id, which is the order of insertion.
     */
    public static final String DEFAULT_ORDER = _ID;
    /**
     * Article UUID Link
     */
    public static final String ARTICLE_UUID = "article_uuid";
    /**
     * ARTICLE_UUID ties each media row to a card. The table has no sort on time, only
     * DEFAULT_ORDER.
     */
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String SUBTYPE = "subtype";
    public static final String MIME_TYPE = "mime_type";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_SOURCE = "content_source";
    public static final String LOCATION = "location";
}
