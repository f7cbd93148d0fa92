/*
 * Stores, orders, looks up and removes favourite stops in the "favourites" SQLite table through
 * one shared instance returned by getInstance. Every method gets its database from the one
 * RocketManDB helper and runs its SQL through SQLiteInstrumentation, and most writing methods are
 * synchronized on that instance. Display order lives in the orderNumber column: insertFavourite
 * appends after the current maximum, insertFavourites empties the table and re-appends in list
 * order, and swapFavourite moves one row while shifting the rows between. getFavourites reads rows
 * sorted by orderNumber, first checking whether the userFavTag column exists, and
 * cursorToFavourite turns each row into a FavouriteData. User tags are stored as one comma-joined
 * string and split back on read.
 */
package com.syvotor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syvotor.common.AgencyType;
import com.syvotor.common.RocketManApp;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.database.RocketManDB;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A data access object for the favorites table.
 */
public class FavouritesDAO {
    private static final String TAG = "FavouritesDAO";

    /**
     * SQLite insert reports an error by returning -1 instead of a row id, so insertFavourite
     * compares against this value.
     */
    private static final int FAILED_INSERT = -1;

    /**
     * One helper shared by every method; close() closes it, and later calls that ask it for a
     * database get one again.
     */
    public RocketManDB mRocketManDB;

    // private constructor
    private FavouritesDAO() {
        // Runs once, when the holder class below is first initialised.
        mRocketManDB = new RocketManDB(RocketManApp.context);
    }

    //FavouritesDAOHolder is loaded on the first execution of FavouritesDAO.getInstance()
    //or the first access to FavouritesDAOHolder.mInstance, not before.
    private static class FavouritesDAOHolder {
        /**
         * Class initialisation runs at most once and is made thread-safe by the JVM, so concurrent
         * first calls to getInstance all get this same object without any locking here.
         */
        private static final FavouritesDAO mInstance = new FavouritesDAO();
    }

    public static FavouritesDAO getInstance() {
        return FavouritesDAOHolder.mInstance;
    }

    /**
     * Closes the database if it is open.
     */
    public void close() {
        mRocketManDB.close();
    }

    /**
     * Deletes all favourites from the database.
     */
    public void deleteAllFavourites() {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();
        // A null where clause deletes every row. This method is not synchronized itself;
        // insertFavourites calls it while already holding the instance lock.
        SQLiteInstrumentation.delete(db, "favourites", null, null);
    }

    /**
     * Replace the list of current favourites with a new list of favourites.
     *
     * @param newFavorites new favourites list, with order included
     */
    public synchronized void insertFavourites(List<FavouriteData> newFavorites) {
        // Delete all favourites in the db.
        deleteAllFavourites();

        // The table was just emptied, so each insertFavourite appends at max + 1 and the rows get
        // order numbers 1, 2, 3... in list order, making list index i match order number i + 1.
        for (int i = 0; i < newFavorites.size(); i++) {
            FavouriteData fav = newFavorites.get(i);
            insertFavourite(fav);
        }
    }

    /**
     * Gets the max order number of the current set of favourites.
     * @return max order number
     */
    private int getMaxOrderNumber() {
        SQLiteDatabase db = mRocketManDB.getReadableDatabase();
        int orderNumber = 0;

        // An aggregate without GROUP BY always yields exactly one row, so the count check below
        // passes even on an empty table, where MAX is NULL.
        String countQuery = "SELECT MAX(orderNumber) AS orderNumber FROM favourites";

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, countQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // On an empty table this reads the NULL maximum, which Android's SQLite cursor returns
            // as 0, so the first favourite inserted gets order number 1.
            orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
        }

        cursor.close();
        return orderNumber;
    }

    /**
     * Moves the favourite at position1 to position2, shifting the favourites in between.
     *
     * @param position1 favourite's current position
     * @param position2 favourite's new position
     * @return true on success
     */
    public synchronized boolean swapFavourite(int position1, int position2) {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        List<FavouriteData> favourites = getFavourites();

        // Callers pass 0-based list positions, which are turned into the order numbers stored at
        // them; removals can leave gaps, so with order numbers 1, 3, 4 moving list item 0 to 2
        // moves order number 1 to 4.
        position1 = favourites.get(position1).getOrderNumber();
        position2 = favourites.get(position2).getOrderNumber();

        // Decisions use the order numbers in this snapshot, read before any update, so rows
        // already rewritten in the database are not matched twice. With numbers 1, 2, 3, 4 and a
        // move from 1 to 3: row 1 becomes 3, row 2 becomes 1, row 3 becomes 2 and row 4 is
        // untouched. When both positions are equal, the row is rewritten to its own number and the
        // shift range is empty.
        Iterator<FavouriteData> iterator = favourites.iterator();
        while (iterator.hasNext()) {
            FavouriteData fd = iterator.next();
            if (position1 <= position2) {
                if (fd.getOrderNumber() == position1) {
                    ContentValues values = new ContentValues();
                    values.put("orderNumber", position2);
                    String where = "_id=" + fd.getId();
                    SQLiteInstrumentation.update(db, "favourites", values, where, null);
                }
                if (fd.getOrderNumber() > position1 && fd.getOrderNumber() <= position2) {
                    ContentValues values = new ContentValues();
                    values.put("orderNumber", fd.getOrderNumber() - 1);
                    String where = "_id=" + fd.getId();
                    SQLiteInstrumentation.update(db, "favourites", values, where, null);
                }
            } else {
                if (fd.getOrderNumber() == position1) {
                    ContentValues values = new ContentValues();
                    values.put("orderNumber", position2);
                    String where = "_id=" + fd.getId();
                    SQLiteInstrumentation.update(db, "favourites", values, where, null);
                    // The snapshot is sorted by orderNumber, so by the time the moved row is
                    // reached, every row in the shift range has already been handled and nothing
                    // after it needs changing.
                    break;
                }
                if (fd.getOrderNumber() >= position2 && fd.getOrderNumber() < position1) {
                    ContentValues values = new ContentValues();
                    values.put("orderNumber", fd.getOrderNumber() + 1);
                    String where = "_id=" + fd.getId();
                    SQLiteInstrumentation.update(db, "favourites", values, where, null);
                }
            }
        }
        // Positions outside the list make the get calls above throw IndexOutOfBoundsException
        // before anything is written; otherwise the method returns true regardless of update
        // results.
        return true;
    }

    /**
     * Insert new favouriteID into database. Assumes that the favouriteID does not exist in database.
     *
     * @param favourite favouriteID to insert
     * @return true on success
     */
    public synchronized boolean insertFavourite(FavouriteData favourite) {
        boolean success = false;

        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        ContentValues values = new ContentValues();

        int agencyType = favourite.getAgencyType();
        // An agencyType of -1 means none was set, so the GTFS flag picks the stored type instead.
        if (favourite.getAgencyType() == -1) {
            if (favourite.getIsGTFS()) {
                agencyType = AgencyType.AgencyTypeGtfs.getValue();
            } else {
                agencyType = AgencyType.AgencyTypeNone.getValue();
            }
        }

        values.put("dirName", favourite.getDirName());
        values.put("dirTitle", favourite.getDirTitle());
        values.put("routeTag", favourite.getRouteTag());
        values.put("routeTitle", favourite.getRouteTitle());
        values.put("stopID", favourite.getStopID());
        values.put("stopLat", favourite.getLat());
        values.put("stopLng", favourite.getLng());
        values.put("stopTag", favourite.getStopTag());
        values.put("stopTitle", favourite.getStopTitle());
        values.put("displayTitle", favourite.getDisplayTitle());
        // New favourites always go after the current last one; gaps left by removals are not
        // refilled.
        values.put("orderNumber", getMaxOrderNumber() + 1);
        values.put("agencyType", agencyType);
        values.put("directionID", favourite.getDirectionID());
        values.put("agencyTag", favourite.getAgencyTag());
        values.put("routeColor", favourite.getRouteColor());
        // List.toString gives "[work, home]", which this turns into "work,home"; cursorToFavourite
        // splits on the comma to rebuild the list. A null or empty list is stored as "".
        values.put("userFavTag", favourite.getUserFavTags() == null
                || favourite.getUserFavTags().isEmpty() ?
                "" : favourite.getUserFavTags().toString().replace("[", "")
                .replace("]", "").replace(", ", ","));

        // "dirTitle" is the column SQLite may set to NULL if the values were empty; the result is
        // the new row id, or -1 on failure.
        long insertID = SQLiteInstrumentation.insert(db, "favourites", "dirTitle", values);

        if (insertID != FAILED_INSERT) {
            success = true;
        }

        return success;
    }

    /**
     * Loads all favourites from the database
     *
     * @return list of favourites
     */
    public List<FavouriteData> getFavourites() {
        SQLiteDatabase db = mRocketManDB.getReadableDatabase();
        List<FavouriteData> favourites = new ArrayList<FavouriteData>();

        /* Check if new column exists */
        boolean isUserFavTagNewColumnExists = checkIfColumnExists("favourites", "userFavTag");

        String[] favouriteColumns = new String[(isUserFavTagNewColumnExists) ? 19 : 18];
        favouriteColumns[0] = "_id";
        favouriteColumns[1] = "dirName";
        favouriteColumns[2] = "dirTitle";
        favouriteColumns[3] =
                "routeTag";
        favouriteColumns[4] =
                "routeTitle";
        favouriteColumns[5] =
                "stopID";
        favouriteColumns[6] =
                "stopLat";
        favouriteColumns[7] =
                "stopLng";
        favouriteColumns[8] =
                "stopTag";
        favouriteColumns[9] =
                "stopTitle";
        favouriteColumns[10] =
                "displayTitle";
        favouriteColumns[11] =
                "orderNumber";
        favouriteColumns[12] =
                "agencyType";
        favouriteColumns[13] =
                "directionID";
        favouriteColumns[14] =
                "agencyTag";
        favouriteColumns[15] =
                "routeColor";
        // routeTextColor and dirNamePrefix are selected but cursorToFavourite does not read them.
        favouriteColumns[16] =
                "routeTextColor";
        favouriteColumns[17] =
                "dirNamePrefix";
        if (isUserFavTagNewColumnExists)
            favouriteColumns[18] =
                "userFavTag";

        Log.i("GET VERSION", "" + db.getVersion());
        // Ascending orderNumber makes list index the position that swapFavourite callers pass.
        Cursor cursor = SQLiteInstrumentation.query(db, "favourites", favouriteColumns, null, null,
                null, null, "orderNumber ASC");

        // loop over the rows and construct a favourite
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FavouriteData fav = cursorToFavourite(cursor);
            favourites.add(fav);
            cursor.moveToNext();
        }
        cursor.close();
        return favourites;
    }

    /**
     * Builds a favourite from the cursor
     */
    private FavouriteData cursorToFavourite(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column absent from the
        // projection; only the userFavTag lookup below catches it.
        long id = cursor
                .getLong(cursor
                        .getColumnIndexOrThrow("_id"));

        String dirName = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("dirName"));

        String dirTitle = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("dirTitle"));

        String routeTag = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("routeTag"));

        String routeTitle = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("routeTitle"));

        String stopID = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("stopID"));

        double lat = cursor
                .getDouble(cursor
                        .getColumnIndexOrThrow("stopLat"));

        double lng = cursor
                .getDouble(cursor
                        .getColumnIndexOrThrow("stopLng"));

        String stopTag = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("stopTag"));

        String stopTitle = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("stopTitle"));

        int orderNumber = cursor
                .getInt(cursor
                        .getColumnIndexOrThrow("orderNumber"));

        int agencyType = cursor
                .getInt(cursor
                        .getColumnIndexOrThrow("agencyType"));

        String directionID = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("directionID"));

        String agencyTag = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("agencyTag"));

        String colorHex = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("routeColor"));

        String userTag;
        try {
            userTag = cursor.getString(cursor
                    .getColumnIndexOrThrow("userFavTag"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            userTag = "";
        }

        ArrayList<String> userFavTagList = new ArrayList<>();
        // Reverses the join done on insert: "work,home" gives [work, home], "work" gives [work],
        // and null, empty or blank text gives an empty list.
        if (userTag != null && !userTag.trim().isEmpty()) {
            if (userTag.contains(",")) {
                userFavTagList.addAll(Arrays.asList(userTag.split(",")));
            } else {
                userFavTagList.add(userTag);
            }
        }

        FavouriteData favourite = null;

        // agencyType is treated as bit flags, so any value with the GTFS bit set marks the
        // favourite as GTFS; the two constructor calls differ only in that last flag.
        if ((agencyType & AgencyType.AgencyTypeGtfs.getValue()) != 0) {
            // gtfs
            favourite = new FavouriteData(id, dirName, dirTitle, routeTag, routeTitle,
                    stopID, lat, lng, stopTag, stopTitle, orderNumber, agencyType, directionID, agencyTag, colorHex,
                    userFavTagList, true);
        } else {
            // not gtfs
            favourite = new FavouriteData(id, dirName, dirTitle, routeTag, routeTitle,
                    stopID, lat, lng, stopTag, stopTitle, orderNumber, agencyType, directionID,
                    agencyTag, colorHex, userFavTagList, false);
        }

        return favourite;
    }

    /**
     * Removes favouriteID from database.
     *
     * @param prd predictions route data
     */
    public synchronized void removeFavouriteByTag(PredictionRouteData prd) {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        // Non-GTFS favourites are matched by agency, route tag and stop tag; GTFS ones by agency,
        // route title and stop tag. isFavourite uses the same keys, so a route it reports as a
        // favourite is one this call deletes. Every matching row is removed, and the others keep
        // their order numbers, leaving a gap.
        if (!prd.isGTFS()) {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTag=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {prd.getAgencyTag(), prd.getRouteTag(), prd.getStopTag()};

            SQLiteInstrumentation.delete(db, "favourites", whereClause, whereArgs);
        } else {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTitle=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {prd.getAgencyTag(), prd.getRouteTitle(), prd.getStopTag()};

            SQLiteInstrumentation.delete(db, "favourites", whereClause, whereArgs);
        }
    }

    /**
     * Removes favouriteID from database.
     *
     * @param fav favoriteID
     */
    public synchronized void removeFavouriteByGroup(FavouriteData fav) {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        // Same matching keys as removeFavouriteByTag, but read from a stored FavouriteData instead
        // of prediction data.
        if (!fav.getIsGTFS()) {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTag=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {fav.getAgencyTag(), fav.getRouteTag(), fav.getStopTag()};

            SQLiteInstrumentation.delete(db, "favourites", whereClause, whereArgs);
        } else {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTitle=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {fav.getAgencyTag(), fav.getRouteTitle(), fav.getStopTag()};

            SQLiteInstrumentation.delete(db, "favourites", whereClause, whereArgs);
        }
    }

    /**
     * Checks if a predictions route is a favouriteID.
     *
     * @param prd predictions route
     * @return true if favourite false otherwise
     */
    public boolean isFavourite(PredictionRouteData prd) {
        boolean found = false;
        SQLiteDatabase db = mRocketManDB.getReadableDatabase();

        String[] columns = new String[1];
        columns[0] = "_id";

        Cursor cursor;

        // Only the _id column is fetched because the answer depends only on whether any row
        // matches.
        if (!prd.isGTFS()) {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTag=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {prd.getAgencyTag(), prd.getRouteTag(), prd.getStopTag()};

            cursor = SQLiteInstrumentation.query(db, "favourites", columns, whereClause,
                    whereArgs, null, null, null);

            if (cursor.getCount() > 0) {
                found = true;
            }

            cursor.close();
        } else {
            String whereClause = "agencyTag=?" + " AND "
                    + "routeTitle=?" + " AND "
                    + "stopTag=?";
            String[] whereArgs =
                    new String[] {prd.getAgencyTag(), prd.getRouteTitle(), prd.getStopTag()};

            cursor = SQLiteInstrumentation.query(db, "favourites", columns, whereClause,
                    whereArgs, null, null, null);

            if (cursor.getCount() > 0) {
                found = true;
            }

            cursor.close();
        }

        return found;
    }

    /**
     * Updates a favourite (based on its id).
     *
     * @param fav favouriteID to update (new favourite)
     * @return true on success
     */
    public synchronized boolean updateFavourite(FavouriteData fav) {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only agencyType and routeTag are rewritten; every other column keeps its stored value.
        values.put("agencyType", fav.getAgencyType());
        values.put("routeTag", fav.getRouteTag());
        String where = "_id=" + fav.getId();
        long ret = SQLiteInstrumentation.update(db, "favourites", values, where, null);

        // update returns the number of rows changed, 0 when the id is no longer stored.
        return (ret > 0);
    }

    public synchronized boolean updateFavouriteUserTag(FavouriteData fav) {
        SQLiteDatabase db = mRocketManDB.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Joined the same way as in insertFavourite; an empty list prints as "[]" and is stored as
        // "".
        values.put("userFavTag", fav.getUserFavTags().toString().replace("[", "")
                .replace("]", "").replace(", ", ","));
        String where = "_id=" + fav.getId();
        long ret = SQLiteInstrumentation.update(db, "favourites", values, where, null);

        // update returns the number of rows changed, 0 when the id is no longer stored.
        return (ret > 0);
    }

    public synchronized boolean checkIfColumnExists(String tableName, String columnToCheckIfExists) {
        SQLiteDatabase db = mRocketManDB.getReadableDatabase();
        boolean exists;
        try {
            // Selecting a column the table lacks makes SQLite throw, which the catch turns into
            // false; when the query succeeds the index check confirms the column is in the result.
            Cursor cursor = SQLiteInstrumentation.query(db, tableName, new String[]
                    {columnToCheckIfExists}, null, null, null, null, null);
            exists = (cursor.getColumnIndex(columnToCheckIfExists) >= 0);
            cursor.close();
        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }

    public synchronized void addNewColumn(String tableName, String columnToAdd, String dataTypeForColumn) {
        try {
            SQLiteDatabase db = mRocketManDB.getWritableDatabase();
            // The statement is built from the arguments as given. SQLite rejects adding a column
            // that already exists, so callers check with checkIfColumnExists first.
            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + tableName + " ADD COLUMN " + columnToAdd + " " + dataTypeForColumn);
        } catch (SQLException e) {
            // Failures are logged and reported to New Relic but not rethrown, so the caller cannot
            // tell whether the column was added.
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }
}
