/*
 * Builds a CREATE TABLE statement piece by piece with DbUtills and runs it on an in-memory SQLite
 * database to show the text is valid. The expected string shows the appenders separate columns
 * with a bare comma, and the caller adds the closing parenthesis.
 */
package com.garrobex.mobile.core.util.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbUtillsTest {

    @Test
    public void buildsACreateTableThatSqliteRuns() {
        StringBuffer sql = new StringBuffer();
        DbUtills.appendCreateTable(sql, "cards");
        DbUtills.appendIntegerPrimaryKeyAutoIncrementRow(sql, "_id", true);
        DbUtills.appendTextRow(sql, "uuid", true);
        DbUtills.appendIntegerRow(sql, "pos", true);
        DbUtills.appendUniqueArgument(sql, "uuid");
        // None of the appenders used here closes the column list, so the parenthesis is added by
        // hand.
        sql.append(")");
        assertEquals("CREATE TABLE cards (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,pos INTEGER,UNIQUE (uuid) ON CONFLICT REPLACE)",
                sql.toString());

        // A null path gives an in-memory database that disappears on close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(sql.toString());
        db.execSQL("INSERT INTO cards (uuid, pos) VALUES (?, ?)", new Object[] {"a", 1});
        // Inserting the same uuid again triggers ON CONFLICT REPLACE. The first row is deleted and
        // the second is inserted, so the count stays at 1.
        db.execSQL("INSERT INTO cards (uuid, pos) VALUES (?, ?)", new Object[] {"a", 2});
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "cards"));
        db.close();
    }
}
