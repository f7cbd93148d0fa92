/*
 * Callback fired when a favourite entry's next action is tapped.
 */
package com.syvotor.adapters;

import com.syvotor.data.FavouriteData;

public interface OnFavouriteNextClicked {
    void nextClicked(FavouriteData data);
}
