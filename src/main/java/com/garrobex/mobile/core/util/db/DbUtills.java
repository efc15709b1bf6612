/*
 * Builds SQLite table-definition text in pieces and counts rows through a content provider. Each
 * get method wraps its append twin in a fresh StringBuffer, so a full statement is made by
 * appending in order to one buffer: table header, then columns, then an optional unique clause. No
 * method here adds the closing parenthesis, so the caller must append it.
 */
package com.garrobex.mobile.core.util.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DbUtills
{

    private static final String COMMA = ",";

    /**
     * Column types start with a space so that a column name plus a type gives, for example, "name
     * TEXT".
     */
    public static final String TEXT = " TEXT";
    public static final String INTEGER = " INTEGER";
    public static final String UNIQUE = "UNIQUE";
    public static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";

    public static final String CREATE_TABLE = "CREATE TABLE ";

    public static final String ON_CONFLICT_REPLACE = "ON CONFLICT REPLACE";

    /**
     * Asks the provider for a single count(*) column matching the where clause and args, then
     * reads it from the first row.
     */
    public static int getRowCount(Context context, Uri contentUri, String where, String[] args)
    {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[] { "count(*) AS count" }, where, args,
                null);
        // The cursor starts before the first row, so it must be moved there before getInt(0) can
        // read the count.
        cursor.moveToFirst();
        int retVal = cursor.getInt(0);
        cursor.close();
        return retVal;
    }

    public static String getCreateTable(String tableName)
    {
        StringBuffer buff = new StringBuffer();
        appendCreateTable(buff, tableName);
        return buff.toString();
    }

    public static void appendCreateTable(StringBuffer buff, String tableName)
    {
        // Leaves the column list open, for example "CREATE TABLE items (" for tableName "items".
        buff.append(CREATE_TABLE).append(tableName).append(" (");
    }

    public static String getIntegerPrimaryKeyAutoIncrementRow(String rowName, boolean addComma)
    {
        StringBuffer buff = new StringBuffer();
        appendIntegerPrimaryKeyAutoIncrementRow(buff, rowName, addComma);
        return buff.toString();
    }

    public static void appendIntegerPrimaryKeyAutoIncrementRow(StringBuffer buff, String rowName, boolean addComma)
    {
        buff.append(rowName);
        buff.append(INTEGER_PRIMARY_KEY_AUTOINCREMENT);
        // The comma has no trailing space; pass false for the last column so that the list can be
        // closed.
        if (addComma)
        {
            buff.append(COMMA);
        }
    }

    public static String getTextRow(String rowName, boolean addComma)
    {
        StringBuffer buff = new StringBuffer();
        appendTextRow(buff, rowName, addComma);
        return buff.toString();
    }

    public static void appendTextRow(StringBuffer buff, String rowName, boolean addComma)
    {
        buff.append(rowName);
        buff.append(TEXT);
        if (addComma)
        {
            buff.append(COMMA);
        }
    }

    public static String getIntegerRow(String rowName, boolean addComma)
    {
        StringBuffer buff = new StringBuffer();
        appendIntegerRow(buff, rowName, addComma);
        return buff.toString();
    }

    public static void appendIntegerRow(StringBuffer buff, String rowName, boolean addComma)
    {
        buff.append(rowName);
        buff.append(INTEGER);
        if (addComma)
        {
            buff.append(COMMA);
        }
    }

    public static String getUniqueArgument(String uniqueRow)
    {
        StringBuffer buff = new StringBuffer();
        appendUniqueArgument(buff, uniqueRow);
        return buff.toString();
    }

    public static void appendUniqueArgument(StringBuffer buff, String uniqueRow)
    {
        // Gives "UNIQUE (col) ON CONFLICT REPLACE" with no leading comma, so the column before it
        // must have been appended with addComma true.
        buff.append(UNIQUE).append(" (").append(uniqueRow).append(") ").append(ON_CONFLICT_REPLACE);
    }

}
