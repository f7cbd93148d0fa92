// Stand-in for Google Maps: a marker icon; it holds nothing, as nothing is drawn.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
