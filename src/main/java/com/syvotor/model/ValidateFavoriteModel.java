/*
 * Read-only result of a favourite check, whose list comes from the "RouteStops" JSON key rather
 * than a key named after the field; it has no setter.
 */
package com.syvotor.model;

import com.syvotor.data.ValidateFavouriteData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidateFavoriteModel {

    @SerializedName("RouteStops")
    private List<ValidateFavouriteData> validatedFavoriteModelList;

    public List<ValidateFavouriteData> getValidatedFavoriteModelList() {
        return validatedFavoriteModelList;
    }
}
