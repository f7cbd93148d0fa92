// Stand-in for Google Maps: draws nothing; keeps the markers added to it (with their options and
// tags), the info window adapter and the region the camera was last moved to (the whole world at
// first). Test hooks (package-private, for tests in package com.google.android.gms.maps):
// getMarkers() and getInfoWindowAdapter().
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static int nextMarkerId = 0;

    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLngBounds visibleBounds = new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180));

    GoogleMap() {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, markers);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        visibleBounds = update.bounds;
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds));
    }

    List<Marker> getMarkers() {
        return markers;
    }

    InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }
}
