/*
 * Content provider over the card and card-media tables held by MiniDBHelper. A URI whose path is
 * one of the two table names selects that table; any other URI throws. Queries watch their URI,
 * and every write notifies it, so open cursors reload. Inserting a card first tries an update by
 * uuid; when a row matched, the card's media rows are deleted, so the caller inserts them anew.
 * Only a real insert appends the new row id to the returned URI.
 */
package com.garrobex.mini.lib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garrobex.mini.lib.MiniApplication;

/**
 * Serves the card and card-media tables of MiniDBHelper. A card stored again (same uuid) is
 * updated in place and its old media rows are dropped, so a re-sync duplicates neither.
 */
public class MiniCardProvider extends ContentProvider {

    /**
     * Callers append a table name, for example CONTENT_URI_BASE + "/" +
     * CardTableColumns.TABLE_NAME.
     */
    public static final String CONTENT_URI_BASE = "content://" + MiniApplication.AUTHORITY;

    private static final String DATABASE_NAME = "mini.db";
    private static final int DATABASE_VERSION = 1;
    private static final int CARDS = 1;
    private static final int MEDIA = 2;
    /**
     * Matches only the exact table paths; a URI with an appended row id does not match and throws
     * in table().
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(MiniApplication.AUTHORITY, CardTableColumns.TABLE_NAME, CARDS);
        sMatcher.addURI(MiniApplication.AUTHORITY, CardMediaTableColumns.TABLE_NAME, MEDIA);
    }

    private MiniDBHelper mHelper;

    @Override
    public boolean onCreate() {
        // The database is opened lazily by the getReadable/getWritable calls, not here.
        mHelper = new MiniDBHelper(getContext(), DATABASE_NAME, DATABASE_VERSION);
        return true;
    }

    private static String table(Uri uri) {
        // Shared by every operation, so an unknown URI fails the same way in query, insert,
        // update, delete and getType.
        switch (sMatcher.match(uri)) {
            case CARDS:
                return CardTableColumns.TABLE_NAME;
            case MEDIA:
                return CardMediaTableColumns.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Lets the cursor be told of changes that writes announce on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // A directory type for both tables, as no single-row URIs are matched.
        return "vnd.android.cursor.dir/vnd." + MiniApplication.AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri result = uri;
        // Read for every table but used only for cards; the media table's values are stored as
        // given.
        String[] uuid = { values.getAsString(CardTableColumns.UUID) };
        if (table.equals(CardTableColumns.TABLE_NAME)
                && db.update(table, values, CardTableColumns.UUID + " = ?", uuid) > 0) {
            // Drops the card's old media rows so the media inserted after this call are not added
            // twice.
            db.delete(CardMediaTableColumns.TABLE_NAME, CardMediaTableColumns.ARTICLE_UUID + " = ?", uuid);
        } else {
            // db.insert returns -1 when the row cannot be stored, which then ends the returned
            // URI.
            result = ContentUris.withAppendedId(uri, db.insert(table, null, values));
        }
        // Sent on both paths, so observers reload after an update in place too.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is passed through unchanged; a null selection updates every row of the
        // table.
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
