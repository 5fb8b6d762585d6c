// Stand-in for Google Maps (play-services-maps can't be had here): no map is drawn; see the README.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
