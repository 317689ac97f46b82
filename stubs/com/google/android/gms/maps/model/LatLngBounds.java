// Stand-in for Google Play services' maps API (no Play services app here): a rectangle of the map,
// used to bound place searches.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Southwest need not be south of northeast here; the real class throws.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
