/*
 * Opens the app's local SQLite database through SQLiteOpenHelper and builds the favourites table
 * from the contract's names on first creation. SQLiteOpenHelper compares the stored version with
 * DATABASE_VERSION and calls onUpgrade or onDowngrade when they differ. Both callbacks run the
 * same duplicate-removal statement and leave the columns unchanged. Statements go through New
 * Relic's SQLiteInstrumentation wrapper instead of calling the database directly.
 */
package com.syvotor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class RocketManDB extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 6;
    /**
     * The file name the helper opens. Changing it makes the helper create a fresh, empty database
     * instead of opening the old file.
     */
    public static final String DATABASE_NAME = "RocketMan.db";
    /**
     * Type strings begin with a space so they can be appended straight after a column name.
     */
    public static final String VARCHAR_TYPE = " VARCHAR";
    private static final String FLOAT_TYPE = " FLOAT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Builds one CREATE TABLE statement. _ID is INTEGER PRIMARY KEY, stop latitude and longitude
     * are FLOAT, order number and agency type are INTEGER, and every other column is VARCHAR. The
     * columns are joined by commas and the list is closed with a parenthesis.
     */
    private static final String SQL_CREATE_FAVOURITES =
            "CREATE TABLE "
                    + FavouriteContract.FavouriteEntry.TABLE_NAME
                    + " ("
                    + FavouriteContract.FavouriteEntry._ID
                    + " INTEGER PRIMARY KEY"
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_DIR_NAME
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_DIR_TITLE
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_ROUTE_TAG
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_ROUTE_TITLE
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_ID
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_LAT
                    + FLOAT_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_LNG
                    + FLOAT_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_TAG
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_TITLE
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_DISPLAY_TITLE
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_ORDER_NUMBER
                    + INTEGER_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_AGENCY_TYPE
                    + INTEGER_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_DIRECTION_ID
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_AGENCY_TAG
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_ROUTE_COLOR
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_ROUTE_TEXT_COLOR
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_DIR_NAME_PREFIX
                    + VARCHAR_TYPE
                    + COMMA_SEP
                    + FavouriteContract.FavouriteEntry.COLUMN_NAME_USER_FAV_TAG
                    + VARCHAR_TYPE
                    + " )";

    private static final String SQL_DELETE_FAVOURITES =
            "DROP TABLE IF EXISTS " + FavouriteContract.FavouriteEntry.TABLE_NAME;

    /**
     * Passes a null cursor factory, so SQLite's default cursor is used.
     */
    public RocketManDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any non-null db passes this check, so the create statement runs through the
        // instrumentation wrapper. The else branch keeps the direct execSQL call.
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db,SQL_CREATE_FAVOURITES);
        } else {
            db.execSQL(SQL_CREATE_FAVOURITES);
        }
    }

    /**
     * Runs whatever the old and new version numbers are. It adds or alters no columns and only
     * removes duplicate rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Remove duplicate favourites, keeping the first row for each stop, route and agency
        String SQL_DELETE_DUPLICATES =
        "DELETE FROM "
        + FavouriteContract.FavouriteEntry.TABLE_NAME
        + " WHERE rowid NOT IN (SELECT min(rowid) FROM "
        + FavouriteContract.FavouriteEntry.TABLE_NAME
        + " GROUP BY "
        + FavouriteContract.FavouriteEntry.COLUMN_NAME_STOP_TAG
        + ", "
        + FavouriteContract.FavouriteEntry.COLUMN_NAME_ROUTE_TAG
        + ", "
        + FavouriteContract.FavouriteEntry.COLUMN_NAME_AGENCY_TAG
        + ")";

        // Uses the same routing as onCreate: a non-null db sends the delete through the
        // instrumented call.
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db,SQL_DELETE_DUPLICATES);
        } else {
            db.execSQL(SQL_DELETE_DUPLICATES);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades reuse the upgrade path, so moving to a lower version only deduplicates.
            // Without this override, SQLiteOpenHelper's default onDowngrade throws an exception.
            onUpgrade(db, oldVersion, newVersion);
    }
}
