/*
 * Shows one salesman's last reported position as a marker on a map. The list screen passes the
 * salesman and a location in the intent; initView fetches the location again, stores it in
 * salesmanCurrLocation, and initiateMap then either loads the map asynchronously or, once mMap
 * exists, redraws at once. Drawing needs, in order, the map ready, a location permission and a
 * stored location: onMapReady checks the permission, enables the my-location layer and connects a
 * GoogleApiClient whose onConnected draws the marker. The refresh button repeats the fetch for the
 * same salesman.
 */
package com.renmebex.lwsaleswise.admin_activities.my_salesmans;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.home.FragmentHome;
import com.renmebex.lwsaleswise.pojo.Salesmans;
import com.renmebex.lwsaleswise.pojo.SalesmansCurrLocation;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import org.json.JSONObject;

public class SalesmanLocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Built only after the map is ready and permission is held; it stays null otherwise, which
     * onDestroy checks.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Null until onMapReady; initiateMap uses this to tell a first load from a refresh.
     */
    private GoogleMap mMap;
    SettingsMain settingsMain;
    Salesmans salesmanData = null;
    /**
     * Replaced by each successful fetch; onConnected reads it to place the marker.
     */
    SalesmansCurrLocation salesmanCurrLocation = null;
    ImageView btnRefreshActivity;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesman_location);
        setTitle("Salesman Location");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();

        btnRefreshActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-runs the fetch for the same salesman, which redraws through initiateMap.
                if (salesmanData != null) {
                    getSalesmanCurrentLocation(salesmanData);
                }
            }
        });
    }

    private void initView() {

        settingsMain = new SettingsMain(this);
        btnRefreshActivity = (ImageView) findViewById(R.id.btnRefreshActivity);
        Intent intent = getIntent();
        // Both extras are expected; the log lines below dereference them, so starting this
        // activity without them fails here.
        salesmanData = (Salesmans) intent.getSerializableExtra("salesmansData");
        Log.d("salesmans id ", salesmanData.getSalesmanName() + salesmanData.getId());
        salesmanCurrLocation = (SalesmansCurrLocation) intent.getSerializableExtra("salesmansCurrLocation");
        Log.d("salesmanCurrLocation", "" + salesmanCurrLocation.getSalesmanId() + salesmanCurrLocation.getId());


        // The location passed in the intent is only logged; the marker uses the result of this
        // fresh fetch.
        getSalesmanCurrentLocation(salesmanData);

    }


    private void initiateMap() {
        try {
            if (mMap == null) {
                // getMapAsync calls onMapReady later on the main thread, and nothing is drawn
                // until then.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(SalesmanLocationActivity.this);
            } else {
                // a refresh: the map is ready, so the marker moves to the location just fetched
                onConnected(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored before the permission check so that onRequestPermissionsResult can call
        // back in with it.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is requested, though either grant passes the check above; a
            // denial leaves the map with no marker and no client.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FragmentHome.MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        mMap.setMyLocationEnabled(true);
        // The client is built and connected only once permission is held, and its onConnected
        // callback draws the first marker.
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            // Disconnects only if the client was built, which needs both a ready map and a
            // permission grant.
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant re-enters onMapReady with the stored map to finish the setup skipped earlier; a
        // denial or an empty result does nothing.
        if (requestCode == FragmentHome.MY_PERMISSIONS_REQUEST_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mMap);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // initiateMap also calls this directly on each refresh with a null bundle, so this toast
        // shows every time the marker is redrawn.
        Toast.makeText(this, "onConnected", Toast.LENGTH_SHORT).show();

        // Without either location permission nothing is drawn, even when a location has been
        // fetched.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Needs both the map and a fetched location; if either is missing, the map is left
        // unchanged.
        if (mMap != null && salesmanCurrLocation != null) {

            /*******************add marker*************************/
            LatLng latLng = new LatLng(salesmanCurrLocation.getLat(), salesmanCurrLocation.getLng());
            // The title joins name, email and login status with newlines.
            String title = salesmanData.getSalesmanName() + "\n" + salesmanData.getEmail() + "\n" + salesmanData.getLoginStatus();
            // Clearing first keeps a single marker after each refresh.
            mMap.clear();
            addMarkerToMap(mMap, latLng, title);
            Log.d("latLng", latLng.toString());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)      // Sets the center of the map to the salesman's location
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "GPS Disconnected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void addMarkerToMap(GoogleMap map, LatLng latlng, String title) {

        MarkerOptions marker = new MarkerOptions();
        marker.position(latlng);
        marker.title(title);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
        map.addMarker(marker);
    }

    private void getSalesmanCurrentLocation(Salesmans salesmans) {
        if (SettingsMain.isConnectingToInternet(this)) {
            SettingsMain.showDilog(this);
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                // Adds the salesman's id to the same four SettingsMain values that the list screen
                // sends.
                params.put("salesman_id", salesmans.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(this, UrlController.GET_SALESMANS_CURR_LOCATION, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_SALESMANS_CURR_LOCA", "" + response.toString());
                            if (response.getBoolean("success")) {
                                try {
                                    JSONObject object = response.getJSONObject("data");
                                    JSONObject salesmanCurrObj = object.getJSONObject("salesmans");
                                    Log.d("salesmanCurrArray", salesmanCurrObj.toString());
                                    SalesmansCurrLocation salesmansCurrLocation = null;
                                    if (salesmanCurrObj != null) {
                                        salesmansCurrLocation = new SalesmansCurrLocation();
                                        salesmansCurrLocation.setId(salesmanCurrObj.getInt("id"));
                                        salesmansCurrLocation.setSalesmanId(salesmanCurrObj.getInt("salesman_id"));
                                        salesmansCurrLocation.setDate(salesmanCurrObj.getString("date"));
                                        salesmansCurrLocation.setLat(salesmanCurrObj.getDouble("latitude"));
                                        salesmansCurrLocation.setLng(salesmanCurrObj.getDouble("longitude"));

                                        /******* Firstly check if it is not 0 then it is logout otherwise it is login*********/
                                        if (salesmanCurrObj.getInt("status") == 0) {
                                            salesmansCurrLocation.setStatus("Logged In");
                                        } else {
                                            salesmansCurrLocation.setStatus("Logged Out");
                                        }
                                    }

                                    // Stored before initiateMap because onConnected reads the
                                    // field. A parse failure skips both and keeps the previous
                                    // location on the map.
                                    salesmanCurrLocation = salesmansCurrLocation;
                                    initiateMap();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A false success flag shows the server's message and leaves the
                                // map as it is.
                                Toast.makeText(SalesmanLocationActivity.this, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on every successful reply, including a false success flag and caught
                    // parse errors.
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Boolean error = throwable instanceof ConnectTimeoutException;
                    Log.d("GET_SALESMANS_CURR_LO", String.valueOf(error));
                    // Only a connect timeout gets its own text; other failures with a JSON body
                    // show the generic message.
                    Toast.makeText(SalesmanLocationActivity.this, error ? "Connection timed out" : "Something went wrong Please try again", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // For an error body that is not JSON, the dialog is hidden and the result
                    // logged, with no toast.
                    super.onFailure(statusCode, headers, res, t);
                    SettingsMain.hideDilog();
                    Log.d("GET_SALESMANS_CURR_LO", String.valueOf(t instanceof ConnectTimeoutException));

                }
            });
        } else {
            SettingsMain.hideDilog();
            Toast.makeText(SalesmanLocationActivity.this, "Internet error", Toast.LENGTH_SHORT).show();
        }
    }


}
