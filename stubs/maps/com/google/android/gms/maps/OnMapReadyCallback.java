// Stand-in for Google Maps (play-services-maps can't be had here): no map is drawn; see the README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
