/*
 * Sends each marker's info window request to an adapter looked up by marker id, so one map can
 * show different window styles. A marker with no entry gets null from both methods, and the map
 * then falls back to its default window.
 */
package com.syvotor.adapters;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

public class GenericInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    Map<String, GoogleMap.InfoWindowAdapter> adapterMap;
    public GenericInfoWindowAdapter(Map<String,GoogleMap.InfoWindowAdapter> adapterMap){
        this.adapterMap = adapterMap;
    }

    @Override
    public View getInfoContents(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterMap.get(marker.getId());
        if(adapter != null) {
            return adapter.getInfoContents(marker);
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterMap.get(marker.getId());
        if(adapter != null) {
            return adapter.getInfoWindow(marker);
        }
        return null;
    }
}
