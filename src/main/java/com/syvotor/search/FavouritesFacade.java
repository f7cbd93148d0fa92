/*
 * Entry point for favourite stops and routes, pairing the local FavouritesDAO store with
 * Utility.updateFavsToFireStore, which receives Add or Delete operations. The add overloads build
 * a FavouriteData from search or prediction data, save it locally and then push it to Firestore.
 * The remove overloads differ: some only send a Delete to Firestore, while others also delete
 * local rows. getKeyWithoutDirection matches records whatever their direction.
 */
package com.syvotor.search;

import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.database.dao.FavouritesDAO;
import com.syvotor.enums.FavOperationEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavouritesFacade {
    /**
     * Writes to the local store only; nothing is sent to Firestore.
     */
    public static void addFavouritesListToDB(List<FavouriteData> favourites) {
        FavouritesDAO.getInstance().insertFavourites(favourites);
    }

    /**
     * Sends only a Firestore Delete; the local store is not touched here.
     */
    public static void removeFavourite(FavouriteData favourite) {
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Delete, false, null);
    }

    /**
     * With group true the local rows of the group are removed too; with false it behaves like the
     * single-argument overload.
     */
    public static void removeFavourite(FavouriteData favourite, boolean group) {
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Delete, false, null);
        if (group) {
            FavouritesDAO.getInstance().removeFavouriteByGroup(favourite);
        }
    }

    /**
     * Local insert only; the overloads below call this and then sync to Firestore.
     */
    public static void addFavourite(FavouriteData favourite) {
        FavouritesDAO.getInstance().insertFavourite(favourite);
    }

    public static boolean updateUserFavTag(FavouriteData favourite) {
        return FavouritesDAO.getInstance().updateFavouriteUserTag(favourite);
    }

    /**
     * The DAO decides how the two positions are read and reordered.
     */
    public static void swapFavourite(int fromPosition, int toPosition) {
        FavouritesDAO.getInstance().swapFavourite(fromPosition, toPosition);
    }

    /**
     * Stop ID, direction name, coordinates and stop title come from the stop data, and the route,
     * direction and agency fields from the prediction. The order number goes after the existing
     * list: with 4 stored favourites the new one gets 5.
     */
    public static void addFavourite(PredictionRouteData predictionRouteData, StopSearchData stopData) {
        int listSize = getAllFavourites().size();
        FavouriteData favourite = new FavouriteData();
        favourite.setDirName(stopData.getDirName());
        favourite.setDirTitle(predictionRouteData.getDirTitle());
        favourite.setRouteTag(predictionRouteData.getRouteTag());
        favourite.setRouteTitle(predictionRouteData.getRouteTitle());
        favourite.setStopID(stopData.getStopId());
        favourite.setLat(stopData.getLat());
        favourite.setLng(stopData.getLng());
        favourite.setStopTag(predictionRouteData.getStopTag());
        favourite.setStopTitle(stopData.getStopTitle());
        favourite.setOrderNumber(listSize + 1);
        favourite.setAgencyType(predictionRouteData.getAgencyType());
        favourite.setDirectionID(predictionRouteData.getDirectionId());
        favourite.setAgencyTag(predictionRouteData.getAgencyTag());
        // The colour is looked up with the prediction's route tag and the stop's own tag.
        favourite.setRouteColor(stopData.getColourForTag(predictionRouteData.getRouteTag(), stopData.getStopTag()));
        favourite.setUserFavTags(new ArrayList<>());
        favourite.setGTFS(stopData.isIsGTFS());
        FavouritesFacade.addFavourite(favourite);
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Add, false, null);
    }

    /**
     * Unlike the prediction overload, this one sets order number 0 rather than appending, keeps
     * the stop's user tags and uses the route title as the direction title.
     */
    public static void addFavourite(StopSearchData stopSearchData) {
        FavouriteData favourite = new FavouriteData();
        favourite.setDirName(stopSearchData.getDirName());
        favourite.setDirTitle(stopSearchData.getRouteTitle());
        favourite.setRouteTag(stopSearchData.getRouteTag());
        favourite.setRouteTitle(stopSearchData.getRouteTitle());
        favourite.setStopID(stopSearchData.getStopId());
        favourite.setLat(stopSearchData.getLat());
        favourite.setLng(stopSearchData.getLng());
        favourite.setStopTag(stopSearchData.getStopTag());
        favourite.setStopTitle(stopSearchData.getStopTitle());
        favourite.setOrderNumber(0);
        favourite.setAgencyType(stopSearchData.getAgencyType());
        favourite.setDirectionID(stopSearchData.getDirectionId());
        favourite.setAgencyTag(stopSearchData.getAgencyTag());
        favourite.setRouteColor(stopSearchData.getColourForTag(stopSearchData.getRouteTag(), stopSearchData.getStopTag()));
        favourite.setUserFavTags(stopSearchData.getUserFavTags());
        favourite.setGTFS(stopSearchData.isIsGTFS());
        FavouritesFacade.addFavourite(favourite);
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Add, false, null);
    }

    /**
     * Builds the same record as the add overload but never saves it; only a Firestore Delete is
     * sent, the local store is left as is, and the GTFS flag is not set.
     */
    public static void removeFavourite(StopSearchData stopSearchData) {
        FavouriteData favourite = new FavouriteData();
        favourite.setDirName(stopSearchData.getDirName());
        favourite.setDirTitle(stopSearchData.getRouteTitle());
        favourite.setRouteTag(stopSearchData.getRouteTag());
        favourite.setRouteTitle(stopSearchData.getRouteTitle());
        favourite.setStopID(stopSearchData.getStopId());
        favourite.setLat(stopSearchData.getLat());
        favourite.setLng(stopSearchData.getLng());
        favourite.setStopTag(stopSearchData.getStopTag());
        favourite.setStopTitle(stopSearchData.getStopTitle());
        favourite.setOrderNumber(0);
        favourite.setAgencyType(stopSearchData.getAgencyType());
        favourite.setDirectionID(stopSearchData.getDirectionId());
        favourite.setAgencyTag(stopSearchData.getAgencyTag());
        favourite.setRouteColor(stopSearchData.getColourForTag(stopSearchData.getRouteTag(), stopSearchData.getStopTag()));
        favourite.setUserFavTags(stopSearchData.getUserFavTags());
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Delete, false, null);
    }

    /**
     * The record built here has no stop ID, coordinates or stop title.
     */
    public static void removeFavourite(PredictionRouteData route) {
        FavouriteData favourite = new FavouriteData();
        favourite.setDirTitle(route.getDirTitle());
        favourite.setRouteTag(route.getRouteTag());
        favourite.setRouteTitle(route.getRouteTitle());
        favourite.setStopTag(route.getStopTag());
        favourite.setAgencyType(route.getAgencyType());
        favourite.setDirectionID(route.getDirectionId());
        favourite.setAgencyTag(route.getAgencyTag());
        favourite.setGTFS(route.isGTFS());
        // The local delete ignores direction, so every stored direction leaves Firestore too.
        for (FavouriteData stored : getAllFavourites()) {
            if (stored.getKeyWithoutDirection().equals(favourite.getKeyWithoutDirection())) {
                Utility.updateFavsToFireStore(stored, FavOperationEnum.Delete, false, null);
            }
        }
        // The local delete runs after the matching Firestore deletes above, because those deletes
        // use the stored rows that this call removes.
        FavouritesDAO.getInstance().removeFavouriteByTag(route);
        // Also sends a Delete for the partial record itself, in addition to the stored matches.
        Utility.updateFavsToFireStore(favourite, FavOperationEnum.Delete, false, null);
    }

    public static boolean isFavourite(PredictionRouteData route) {
        return FavouritesDAO.getInstance().isFavourite(route);
    }

    public static List<FavouriteData> getAllFavourites() {
        return FavouritesDAO.getInstance().getFavourites();
    }

    public static void deleteAllFavourites() {
        FavouritesDAO.getInstance().deleteAllFavourites();
    }

    /**
     * Keys ignore direction, so when two directions of one route and stop are stored, the one
     * later in DAO order overwrites the earlier and only one entry remains.
     */
    public static Map<String, FavouriteData> getAllFavouritesWithKey() {
        List<FavouriteData> favourites = FavouritesDAO.getInstance().getFavourites();
        Map<String, FavouriteData> result = new HashMap<>();

        for (FavouriteData favouriteData : favourites) {
            result.put(favouriteData.getKeyWithoutDirection(), favouriteData);
        }

        return result;
    }
}
