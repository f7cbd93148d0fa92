// Stand-in for Google Maps: camera moves, kept as the region they show. At zoom level z the region
// spans 360 / 2^z degrees of latitude and of longitude around the target (zoom 0: the whole world).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        double half = 180 / Math.pow(2, zoom);
        return new CameraUpdate(new LatLngBounds(
                new LatLng(latLng.latitude - half, latLng.longitude - half),
                new LatLng(latLng.latitude + half, latLng.longitude + half)));
    }
}
