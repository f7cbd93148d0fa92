/*
 * Callback with no arguments, fired after the favourites have been modified.
 */
package com.syvotor.adapters;

public interface OnFavouritesModified {
    void onFavouritesModified();
}
