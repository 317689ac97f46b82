// Stand-in for Google Play services' maps API (no Play services app here): called back with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
