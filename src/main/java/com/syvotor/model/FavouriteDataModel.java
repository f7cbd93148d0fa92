/*
 * Read-only wrapper whose favourite list comes from the "userFavourite" JSON key; with no setter
 * or constructor, only reflection-based mapping can fill it.
 */
package com.syvotor.model;

import com.syvotor.data.FavouriteData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavouriteDataModel {

    @SerializedName("userFavourite")
    private List<FavouriteData> favoriteModelList;

    public List<FavouriteData> getFavoriteModelList() {
        return favoriteModelList;
    }


}
