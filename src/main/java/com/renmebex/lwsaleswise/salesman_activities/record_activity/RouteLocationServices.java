/*
 * Runs from onCreate until onDestroy, listening to both the GPS and network providers on the main
 * looper. A fix is recorded only while the saved recording message is "started". Each recorded fix
 * extends the static trackLocations and totalDistance that RecordActivityFragment also reads and
 * fills. It then stores the point with its running distance, broadcasts a snapshot, and posts the
 * position when a network is up. onDestroy unregisters the listener and zeroes that static state,
 * so a later start begins empty unless the fragment refills it first.
 */
package com.renmebex.lwsaleswise.salesman_activities.record_activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;

import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Records the salesman's route while it runs: each GPS or network fix is added to the alive route
 * in the local DB, broadcast as "GPSLocationUpdates" to RecordActivityFragment and sent to the
 * server as the salesman's current location.
 */
public class RouteLocationServices extends Service implements LocationListener {

    /**
     * Tag for the logged server answers, the only trace of a location update's outcome.
     */
    private static final String TAG = "RouteLocationServices";

    /* The route so far; RecordActivityFragment fills it before starting the service to resume a route. */
    public static ArrayList<Location> trackLocations = new ArrayList<>();
    /* Kilometres covered by trackLocations. */
    public static double totalDistance = 0;

    /**
     * Read on every fix, both for the recording flag and for the id and credentials sent with the
     * update.
     */
    SettingsMain settingsMain;
    /**
     * Kept so onDestroy can unregister the same listener from both providers.
     */
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        settingsMain = new SettingsMain(this);
        // a new route starts unless the salesman still has an alive one to resume
        if (LocationDAO.open(this).getAliveRoute(settingsMain.getUserLogin()) == null) {
            // Stamped as "yyyy-MM-dd HH:mm:ss"; resuming an alive route keeps the time saved when
            // that route began.
            settingsMain.setServiceStartTime(Utils.getDate("yyyy-MM-dd HH:mm:ss"));
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers feed the same listener, so trackLocations can interleave GPS and network
        // fixes.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                // Skips a provider the device does not have, instead of requesting updates for it.
                if (locationManager.getAllProviders().contains(provider)) {
                    // A minimum time and distance of 0 deliver every fix, however close. The main
                    // looper keeps onLocationChanged on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Without the location permission that provider is skipped; the service keeps
                // running with no updates from it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed the system does not restart the service, so recording resumes
        // only when the fragment starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // a fix that comes after "Stop My Route" would open a new route in the DB
        if (!settingsMain.getRecodingMsg().equals("started")) {
            // Fixes arriving while recording is not "started" are dropped, with no distance and no
            // DB write.
            return;
        }
        if (!trackLocations.isEmpty()) {
            // distanceTo gives metres, so /1000 adds kilometres; a fix 250 m past the last one
            // adds 0.25. The first fix adds nothing, since there is no earlier point.
            totalDistance += trackLocations.get(trackLocations.size() - 1).distanceTo(location) / 1000;
        }
        trackLocations.add(location);
        // Stores the point with the cumulative distance that already includes this fix.
        LocationDAO.open(this).addLocationPoint(location, totalDistance);

        Intent intent = new Intent("GPSLocationUpdates");
        intent.putExtra("Status", "location updated");
        // Sent as a copy, so later adds to trackLocations do not change the list a receiver
        // already holds.
        intent.putExtra("Location", new ArrayList<>(trackLocations));
        intent.putExtra("Distance", totalDistance);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The server call comes last, so the route is still stored and shown when the device is
        // offline.
        updateSalesmanLocation(location);
    }

    private void updateSalesmanLocation(Location location) {
        // Offline fixes are not queued for the server; they remain only in the local DB.
        if (SettingsMain.isConnectingToInternet(this)) {
            RequestParams params = new RequestParams();
            params.put("salesman_id", settingsMain.getUserLogin());
            params.put("latitude", String.valueOf(location.getLatitude()));
            params.put("longitude", String.valueOf(location.getLongitude()));
            params.put("email", settingsMain.getUserName());
            params.put("password", settingsMain.getUserPassword());
            // Answers are only logged; a failed update is neither retried nor reported to the
            // user.
            UrlController.saleswise_post(this, UrlController.UPDATE_LOCATION, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d(TAG, "UPDATE_LOCATION " + response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d(TAG, "UPDATE_LOCATION " + errorResponse + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.d(TAG, "UPDATE_LOCATION " + res + t);
                }
            });
        }
    }

    /**
     * Provider status and on/off changes are not acted on; the registrations made in onCreate stay
     * as they are.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Unregisters this listener from every provider in one call.
        locationManager.removeUpdates(this);
        // Clears the shared route state so the next run starts at zero kilometres.
        trackLocations.clear();
        totalDistance = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the fragment gets data through the broadcast and the static fields.
        return null;
    }
}
