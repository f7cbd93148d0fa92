// Stand-in for Google Maps: tells the region the map shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
