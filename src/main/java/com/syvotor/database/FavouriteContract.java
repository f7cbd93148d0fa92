/*
 * Names the favourites table and its columns as string constants, so the schema SQL and any
 * queries share one set of names. The nested entry class implements BaseColumns, which supplies
 * the _ID name that the create statement uses as the primary key column.
 */
package com.syvotor.database;

import android.provider.BaseColumns;

public final class FavouriteContract {
    /**
     * The constructor is public, so instances can be made even though the class holds only static
     * constants.
     */
    public FavouriteContract(){}

    /* Inner class that defines the table contents */
    public static abstract class FavouriteEntry implements BaseColumns {
        /**
         * Each of these strings ends up as a table or column name in the stored database. Renaming
         * one means existing databases no longer match the new name unless they are migrated.
         */
        public static final String TABLE_NAME = "favourites";
        public static final String COLUMN_NAME_DIR_NAME = "dirName";
        public static final String COLUMN_NAME_DIR_TITLE = "dirTitle";
        public static final String COLUMN_NAME_ROUTE_TAG = "routeTag";
        public static final String COLUMN_NAME_ROUTE_TITLE = "routeTitle";
        public static final String COLUMN_NAME_STOP_ID = "stopID";
        public static final String COLUMN_NAME_STOP_LAT = "stopLat";
        public static final String COLUMN_NAME_STOP_LNG = "stopLng";
        /**
         * Stop tag, route tag and agency tag together form the key that the upgrade step groups on
         * when it deletes duplicate favourites.
         */
        public static final String COLUMN_NAME_STOP_TAG = "stopTag";
        public static final String COLUMN_NAME_STOP_TITLE = "stopTitle";
        public static final String COLUMN_NAME_DISPLAY_TITLE = "displayTitle";
        public static final String COLUMN_NAME_ORDER_NUMBER = "orderNumber";
        public static final String COLUMN_NAME_AGENCY_TYPE = "agencyType";
        public static final String COLUMN_NAME_DIRECTION_ID = "directionID";
        public static final String COLUMN_NAME_AGENCY_TAG = "agencyTag";
        public static final String COLUMN_NAME_ROUTE_COLOR = "routeColor";
        public static final String COLUMN_NAME_ROUTE_TEXT_COLOR = "routeTextColor";
        public static final String COLUMN_NAME_DIR_NAME_PREFIX = "dirNamePrefix";
        public static final String COLUMN_NAME_USER_FAV_TAG = "userFavTag";
    }
}
