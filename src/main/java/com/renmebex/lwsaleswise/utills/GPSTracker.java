/*
 * Reads the provider state and the last known fix once, in the constructor, and does not update
 * them afterwards. The getters report that snapshot. The dialog only opens the system location
 * settings and does not refresh the values.
 */
package com.renmebex.lwsaleswise.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position, from GPS or else the network, taken when it is created.
 */
public class GPSTracker {

    /**
     * Kept for the settings dialog, which is built and launched from this context.
     */
    private Context mContext;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reflects only whether a provider is switched on, so it can be true while the getters
            // still return 0 for lack of a known fix.
            canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // GPS is preferred. The network fix is used only when GPS has none, and both may be
            // null.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without permission, location stays null and both getters report 0.
            e.printStackTrace();
        }
    }

    /* true when GPS or network location is switched on */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /* 0 when no position is known */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    /**
     * Same fallback as getLatitude: 0 when no fix was known at construction.
     */
    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /* Offers to open the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
