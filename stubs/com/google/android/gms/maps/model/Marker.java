// Stand-in for Google Play services' maps API (no Play services app here): a marker on a GoogleMap,
// which overrides remove() to take it off the map.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    protected Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    /** A marker that belongs to no map has nothing to leave. */
    public void remove() {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
