/*
 * Creates and versions the SQLite file that holds the card table and the card media table.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet and calls onUpgrade when the
 * stored version is older than the one passed in. An upgrade discards all stored data. It drops
 * both tables, stores false under the "firstTime" preference, recreates the tables empty and asks
 * the application to sync again.
 */
package com.garrobex.mini.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.utils.StorageUtils;

public class MiniDBHelper extends SQLiteOpenHelper {

    private static final String TAG = MiniDBHelper.class.getSimpleName();

    /**
     * UUID is UNIQUE, so a second insert with the same uuid breaks the constraint and fails unless
     * the caller picks a conflict strategy. The LONG columns get SQLite's NUMERIC affinity,
     * because the type name contains none of INT, CHAR, TEXT, BLOB or REAL.
     */
    private static final String SQL_CREATE_TABLE_CARD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CardTableColumns.TABLE_NAME + " ( "

            + CardTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CardTableColumns.UUID + " TEXT UNIQUE, "
            + CardTableColumns.CARD_URL + " TEXT, "
            + CardTableColumns.TYPE + " TEXT, "
            + CardTableColumns.VERSION + " INTEGER, "
            + CardTableColumns.CREATED_UNIX + " LONG, "
            + CardTableColumns.UPDATED_UNIX + " LONG, "
            + CardTableColumns.STATES + " TEXT, "
            + CardTableColumns.AUTHOR_DISPLAY_NAME + " TEXT, "
            + CardTableColumns.AUTHOR_SCREEN_NAME + " TEXT, "
            + CardTableColumns.AUTHOR_AVATAR + " TEXT, "
            + CardTableColumns.SOURCE_NAME + " TEXT, "
            + CardTableColumns.SOURCE_URL + " TEXT, "
            + CardTableColumns.SOURCE_FAVICON + " TEXT, "
            + CardTableColumns.CONTENT_TEXT + " TEXT, "
            + CardTableColumns.CONTENT_TEXT_AUTHOR + " TEXT, "
            + CardTableColumns.CONTENT_COMMENT + " TEXT, "
            + CardTableColumns.FAVOURITE + " INTEGER, "
            + CardTableColumns.ISREAD + " INTEGER "
            + ");";

    /**
     * No foreign key ties ARTICLE_UUID to a card row, so the database does not remove media rows
     * when their card is deleted.
     */
    private static final String SQL_CREATE_TABLE_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CardMediaTableColumns.TABLE_NAME + " ( "

            + CardMediaTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CardMediaTableColumns.ARTICLE_UUID + " INTEGER, "
            + CardMediaTableColumns.URL + " TEXT, "
            + CardMediaTableColumns.TYPE + " TEXT, "
            + CardMediaTableColumns.SUBTYPE + " TEXT, "
            + CardMediaTableColumns.MIME_TYPE + " TEXT, "
            + CardMediaTableColumns.CONTENT_TYPE + " TEXT, "
            + CardMediaTableColumns.CONTENT_SOURCE + " TEXT, "
            + CardMediaTableColumns.LOCATION + " TEXT "
            + " );";

    public MiniDBHelper(final Context context, final String name, final int version) {
        // The null cursor factory makes queries return the default cursor type.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d(TAG, "onCreate");

        // create tables
        db.execSQL(SQL_CREATE_TABLE_CARD_TABLE);
        // IF NOT EXISTS lets onUpgrade reuse this method. It would also leave an old schema in
        // place if the drops were skipped.
        db.execSQL(SQL_CREATE_TABLE_MEDIA_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // re-create tables
        db.execSQL("DROP TABLE IF EXISTS " + CardTableColumns.TABLE_NAME);
        // Both drops must come before onCreate, or the IF NOT EXISTS clauses would keep the old
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + CardMediaTableColumns.TABLE_NAME);
        StorageUtils.setPreference("firstTime", Boolean.valueOf(false), StorageUtils.PREF_TYPE_BOOL);
        onCreate(db);
        // The sync is requested only after the tables exist again, so the cards it fetches have
        // somewhere to go. Favourite and read flags are not restored.
        MiniApplication.requestSync();
    }

}
