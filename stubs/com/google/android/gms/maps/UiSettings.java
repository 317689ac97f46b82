// Stand-in for Google Play services' maps API (no Play services app here): keeps the map's UI flags.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;
    /**
     * Starts false; the real compass starts enabled.
     */
    private boolean compassEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
