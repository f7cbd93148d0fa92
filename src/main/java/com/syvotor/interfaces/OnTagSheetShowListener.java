/*
 * Callback asking for a tag bottom sheet for one FavouriteData.
 */
package com.syvotor.interfaces;

import com.syvotor.data.FavouriteData;

public interface OnTagSheetShowListener {
    void onTagBottomSheetShow(FavouriteData favouriteData);
}
