/*
 * Callbacks reporting a route prediction added to or removed from favourites.
 */
package com.syvotor.adapters;

import com.syvotor.data.PredictionRouteData;

public interface OnFavouritesChanged {
	void added(PredictionRouteData data);
	void removed(PredictionRouteData data);
}
