// Stand-in for Google Maps: a marker kept by its GoogleMap, with the options it was added with;
// remove() takes it off that map. setIcon is ignored (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {

    private final String id;
    private final Collection<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    public Marker(String id, MarkerOptions options, Collection<Marker> mapMarkers) {
        this.id = id;
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
