// Stand-in for Google Maps for Android (play-services-maps needs Google Play services, which the host here lacks): told when a map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
