/*
 * Lets a salesman start and stop route recording, which a separate started service does, and draws
 * the recorded track as a blue polyline on a Google map. It also loads the salesman's beats from
 * the server into a spinner, refreshes the local customer table for the chosen beat, and shares a
 * copy of the local database. onCreateView builds the broadcast receiver, wires the buttons and
 * calls initView and then initiateMap. When the map is ready a GoogleApiClient is connected,
 * onConnected requests fused location updates, and each update recentres the camera. Recording
 * state lives in the isStarted string and in the service's static trackLocations and
 * totalDistance, which this fragment both reads and prefills. The receiver is registered on
 * "GPSLocationUpdates" before the service starts and unregistered before it stops, and
 * onDestroyView releases the receiver and the location client.
 */
package com.renmebex.lwsaleswise.salesman_activities.record_activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.pojo.Bits;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map callback, fused-location listener and GoogleApiClient connection callbacks,
 * so each of those paths calls back into this one instance.
 */
public class RecordActivityFragment extends Fragment implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Button that copies the app database into the private files folder and offers the copy to
     * other apps through a share chooser.
     */
    Button bckDB;
    View view;
    String TAG = "RecordActivityFragment";
    /**
     * Static flag, so every instance shares it. It is true from onStart until onStop and is also
     * set in initView, and it gates every redraw of the track.
     */
    public static boolean isActive;
    SettingsMain settingsMain;
    Button recordRoute;
    TextView closeActivity;

    private GoogleMap mMap;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    private LatLng curr_latLng;

    LocationManager locationManager;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Holds "true" while recording and "stop" after the user stops; it starts as "false". The
     * record button treats any value other than "true" as a request to start.
     */
    String isStarted = "false";
    /**
     * The same intent object both starts and stops RouteLocationServices, and it is built once in
     * initView.
     */
    Intent routeLocationServiceIntent;

    CustomSearchableSpinner selectBeatsSpinner;
    /**
     * Kept index-aligned with the spinner's entries: slot 0 holds null for the "Select Beat"
     * prompt, so spinner position n maps to bitsList.get(n).
     */
    ArrayList<Bits> bitsList = new ArrayList<>();
    /**
     * Marks the fragment visible, so broadcasts and onConnected may draw onto the map.
     */
    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        Log.d("isActive in start", "" + isActive);
    }
    /**
     * Clears the flag so broadcasts that arrive while the fragment is stopped update the point
     * list without drawing.
     */
    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }
    /**
     * Unregisters the receiver, stops location updates and disconnects the client, so no callback
     * reaches the fragment after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        if (mGoogleApiClient != null) {
            // The fused API can only remove updates through a connected client, so removal is
            // skipped when the client never connected or has already dropped.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * Receives the recorded route locations broadcast as "GPSLocationUpdates".
     */
    BroadcastReceiver mMessageReceiver;
    /**
     * The last full point list received from the service broadcast.
     */
    ArrayList<Location> trackLocations;
    /**
     * Taken from the broadcast "Distance" extra, defaulting to 0, or from
     * RouteLocationServices.totalDistance in onConnected.
     */
    double totalRecordedDistance = 0;

    /**
     * Builds the receiver and the backup button, then calls initView and initiateMap. It then
     * restores the recording UI if the service is already running, or offers to resume or close an
     * unfinished stored route. Last it wires the record, close and beat-spinner listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record_activity, container, false);
        // Each broadcast carries the full point list recorded so far, so the static locations list
        // is replaced rather than appended to. drawLine then adds a fresh polyline through all of
        // the points.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String status = intent.getStringExtra("Status");
                    Log.d(TAG, status);
                    // The "Location" extra is read as a serialized ArrayList of Location. A
                    // missing or differently typed extra throws, and the catch below drops that
                    // broadcast.
                    trackLocations = (ArrayList<Location>) intent.getSerializableExtra("Location");
                    totalRecordedDistance = intent.getDoubleExtra("Distance", 0);
                    locations.clear();
                    locations.addAll(trackLocations);
                    // Draws only while the fragment is started, recording is on and the map has
                    // been delivered. Otherwise the points are kept for the next draw.
                    if (isActive && isStarted=="true" && mMap!=null) {
                        drawLine(locations, mMap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        bckDB=(Button)view.findViewById(R.id.bckDB);
        // Copies the live database file to files/Database/lwsaleswise.bck, then shares it through
        // the FileProvider.
        bckDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    Uri bckUri  = null;
                    File backupFile = null;
                    try
                    {


                        // The folder sits in app-private storage and is created with its parents
                        // on first use.
                        File newFolder = new File(getActivity().getFilesDir()+"/Database/");
                        if (!newFolder.exists()) {
                            newFolder.mkdirs();
                        }
                        if (newFolder.canWrite())
                        {
                            // Resolves the path of the database named "lwsaleswise" in the app's
                            // database directory.
                            String  currentDBPath=getActivity().getDatabasePath("lwsaleswise").getAbsolutePath();
                            File currentDB = new File(currentDBPath);
                            // backupFile is assigned even when the live database does not exist,
                            // so an older backup, if present, is what gets shared.
                            backupFile = new File(newFolder, "lwsaleswise.bck");
                            if(currentDB.exists()){
                                FileChannel src = new FileInputStream(currentDB).getChannel();
                                FileChannel dst = new FileOutputStream(backupFile).getChannel();
                                // Copies src.size() bytes starting at position 0, overwriting the
                                // backup with a full copy of the database file.
                                dst.transferFrom(src, 0, src.size());
                                src.close();
                                dst.close();
                            }
                        }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the backup stays in the app's own files; other apps read it only through the provider's grant
                    bckUri =  FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",backupFile);
                    if (bckUri!=null){
                        // ACTION_SEND puts the URI in EXTRA_STREAM, and the read-grant flag lets
                        // the chosen app open it without storage permission.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setDataAndType(bckUri, "*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, bckUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "share db file"));
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
        // initView must run first because it sets settingsMain, recordRoute,
        // routeLocationServiceIntent and the spinner, which every branch below uses.
        initView();
        initiateMap();
        // The service is still recording from an earlier session, so the button label and receiver
        // are restored and the service's static track is shown. The map may not be ready yet; in
        // that case onConnected draws the track after the client connects.
        if(Utils.isRouteLocationServicesRunning(getActivity())) {
            try {
                isStarted="true";
                Log.d(TAG, "service running");
                recordRoute.setText("Stop My Route");
                // Registering again makes new broadcasts from the running service reach this fresh
                // receiver instance.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                        new IntentFilter("GPSLocationUpdates"));
                if (isActive) {
                    System.out.println("isActive :: " + isActive);
                    locations.clear();
                    locations.addAll(RouteLocationServices.trackLocations);
                    if (isStarted=="true" && mMap != null) {
                        drawLine(locations, mMap);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            // check for a route that was not closed
            LocationDAO locationDAO = LocationDAO.open(getActivity());
            // getAliveRoute returns the logged-in salesman's route that was started but never
            // closed, or null when there is none.
            final SalesmanRoutes salesmanRoutes = locationDAO.getAliveRoute(settingsMain.getUserLogin());
            if(salesmanRoutes!=null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Route Available");
                // Not cancelable, so the user must choose to resume or close the old route before
                // the screen is used.
                builder.setCancelable(false);
                // add a list
                String[] options = {"Start from previous route", "Save previous and start new route"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:// resume the previous route
                                try {
                                    String appededLatLngString = salesmanRoutes.getAppededLatLng();
                                    // The stored track is a comma-separated list, with spaces
                                    // around commas trimmed, of entries "lat#lng#millis". For
                                    // example "12.9#77.6#1000, 12.91#77.61#61000" gives two
                                    // Locations, 60 seconds apart. Any malformed entry throws, and
                                    // the catch abandons the resume.
                                    List<String> previousLocationsList = Arrays.asList(appededLatLngString.split("\\s*,\\s*"));
                                    Log.d("previousLocationsList", "" + previousLocationsList.size());
                                    ArrayList<Location> previousLocations = new ArrayList<>();
                                    for (int i = 0; i < previousLocationsList.size(); i++) {
                                        Location location = new Location("");
                                        String locationObjString = previousLocationsList.get(i);
                                        Log.d("locationObjString", locationObjString);
                                        String[] locationDataArray = locationObjString.split("#");
                                        Double lat = Double.valueOf(locationDataArray[0]);
                                        Double lng = Double.valueOf(locationDataArray[1]);
                                        Long milisecondsDate = Long.valueOf(locationDataArray[2]);
                                        Log.d("lat",""+lat);
                                        location.setLatitude(lat);
                                        location.setLongitude(lng);
                                        location.setTime(milisecondsDate);
                                        previousLocations.add(location);
                                    }
                                    Log.d("previousLocations size ", "" + previousLocations.size());
                                    // push all locations to track locations of service
                                    RouteLocationServices.trackLocations.addAll(previousLocations);
                                    RouteLocationServices.totalDistance = salesmanRoutes.getTotalDistance();
                                    //code for resume recording
                                    isStarted = "true";
                                    recordRoute.setText("Stop My Route");
                                    Toast.makeText(getActivity(), "Recording started", Toast.LENGTH_SHORT).show();
                                    settingsMain.setRecordingMessage("started");
                                    // The receiver is registered before the service starts so the
                                    // first broadcasts of the resumed route are caught.
                                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                                            new IntentFilter("GPSLocationUpdates"));
                                    Log.d(TAG, "receiver register with service");
                                    getActivity().startService(routeLocationServiceIntent);
                                    if (isActive) {
                                        System.out.println("isActive :: " + isActive);
                                        locations.clear();
                                        locations.addAll(RouteLocationServices.trackLocations);
                                        if (isStarted=="true" && mMap != null) {
                                            drawLine(locations, mMap);
                                        }
                                    }

                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                break;

                            case 1: // close in db and start new route

                                // Stamps the open route with the current time in "yyyy-MM-dd
                                // HH:mm:ss" form, then starts recording a new route the same way
                                // as the record button.
                                LocationDAO.open(getActivity()).closePreviousRoute(Utils.getDate("yyyy-MM-dd HH:mm:ss"), settingsMain.getUserLogin());
                                //code for start recording

                                isStarted="true";
                                recordRoute.setText("Stop My Route");
                                Toast.makeText(getActivity(), "Recording started", Toast.LENGTH_SHORT).show();
                                settingsMain.setRecordingMessage("started");
                                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                                        new IntentFilter("GPSLocationUpdates"));
                                Log.d(TAG, "receiver register with service");
                                getActivity().startService(routeLocationServiceIntent);

                                break;

                        }
                    }
                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        // Toggles recording. Stopping unregisters the receiver, stops the service, stamps the
        // route end, clears the map and, when online, uploads every unsynced route as GPX.
        // Starting registers the receiver and starts the service.
        recordRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isStarted == "true") {
                        recordRoute.setText("Start My Route");
                        isStarted = "stop";
                        //code for stop recording
                        settingsMain.setRecordingMessage("stopped");
                        Toast.makeText(getActivity(), "Recording Stopped", Toast.LENGTH_SHORT).show();
                        // Unregistered before stopService, so late broadcasts from the stopping
                        // service do not redraw onto the map about to be cleared.
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
                        Log.d(TAG, "receiver unregister with service");
                        getActivity().stopService(routeLocationServiceIntent);


                        //update the stop date in db
                        LocationDAO.open(getActivity()).updateEndStatus(Utils.getDate("yyyy-MM-dd HH:mm:ss"), settingsMain.getUserLogin());

                        //upload pending data to server and clear the current traking location data .
                        locations.clear();
                        if (mMap != null) {
                            // Removes every polyline drawn during recording; the static point list
                            // was emptied just above.
                            mMap.clear();
                        }
                        if(SettingsMain.isConnectingToInternet(getActivity())) {
                            try {

                                LocationDAO locationDAO = LocationDAO.open(getActivity());
                                // Fetches every unsynced route of this salesman, including the one
                                // just stopped, and each is parsed and uploaded separately.
                                List<SalesmanRoutes> unsyncedSalesmanRoutesList = locationDAO.getAllUnSyncedRoutes(settingsMain.getUserLogin(), "");
                                if(unsyncedSalesmanRoutesList.size()!=0){
                                    Log.d("unsyncedSalesmanRoutesL"," "+unsyncedSalesmanRoutesList.size());
                                    for(int i=0;i<unsyncedSalesmanRoutesList.size();i++){
                                        SalesmanRoutes salesmanRoute=unsyncedSalesmanRoutesList.get(i);
                                        String appededLatLngString = salesmanRoute.getAppededLatLng();
                                        // Same "lat#lng#millis" comma-separated format as the
                                        // resume path.
                                        List<String> previousLocationsList = Arrays.asList(appededLatLngString.split("\\s*,\\s*"));
                                        Log.d("previousLocationsList", "" + previousLocationsList.size());
                                        ArrayList<Location> previousLocations = new ArrayList<>();
                                        try {
                                            for (int j = 0; j < previousLocationsList.size(); j++) {
                                                Location location = new Location("");
                                                String locationObjString = previousLocationsList.get(j);
                                                Log.d("locationObjString", locationObjString);
                                                String[] locationDataArray = locationObjString.split("#");
                                                Double lat = Double.valueOf(locationDataArray[0]);
                                                Double lng = Double.valueOf(locationDataArray[1]);
                                                Long milisecondsDate = Long.valueOf(locationDataArray[2]);
                                                Log.d("lat",""+lat);
                                                location.setLatitude(lat);
                                                location.setLongitude(lng);
                                                location.setTime(milisecondsDate);
                                                previousLocations.add(location);
                                            }
                                        } catch (Exception e) {
                                            // a route whose stored points don't read is left unsynced; the others still go up
                                            e.printStackTrace();
                                            continue;
                                        }
                                        Log.d("previousLocations size ", "" + previousLocations.size());

                                        // The first and last parsed points are sent as the route's
                                        // start and end positions.
                                        Location startLatLng = null, lastLatLng=null;
                                        if(previousLocations.size()!=0) {
                                            startLatLng = previousLocations.get(0);
                                            lastLatLng = previousLocations.get(previousLocations.size() - 1);
                                        }

                                        Log.d("startLatLng ", startLatLng.toString());
                                        Log.d("LastLatLng ", lastLatLng.toString());
                                        //upload route to server
                                        File gpxFile=Utils.getGpxFile(previousLocations);
                                        if (gpxFile != null) {
                                            try {
                                                String gpxContent = Utils.convertStreamToString(gpxFile);
                                                System.out.println(" exported file content :: " + gpxContent);

                                                //store
                                                if (SettingsMain.isConnectingToInternet(getActivity())) {
                                                    gpxFile.getName().split("_");
                                                    // Sends the stored distance, route id, salesman,
                                                    // route and start dates, the GPX text, and the start
                                                    // and end points for this route.
                                                    Utils.storeLocationFile(getActivity(),
                                                            salesmanRoute.getTotalDistance(),
                                                            salesmanRoute.getRouteId(),
                                                            settingsMain.getUserLogin(),
                                                            salesmanRoute.getRouteDate(),
                                                            salesmanRoute.getStartDate(),
                                                            gpxContent,
                                                            startLatLng,
                                                            lastLatLng
                                                           );

                                                }
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }else{
                            Log.d("RecordActivityFragment"," no internet");
                        }
                    } else {
                        // Starting from either "false" or "stop": the receiver is registered
                        // before startService so the first broadcast is received.
                        isStarted = "true";
                        recordRoute.setText("Stop My Route");
                        Toast.makeText(getActivity(), "Recording started", Toast.LENGTH_SHORT).show();
                        settingsMain.setRecordingMessage("started");

                        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                                new IntentFilter("GPSLocationUpdates"));
                        Log.d(TAG, "receiver register with service");
                        getActivity().startService(routeLocationServiceIntent);

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        closeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        // Position 0 is the "Select Beat" prompt and is ignored. Any other position saves that
        // beat as today's beat and reloads its customers from the server.
        selectBeatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    Log.d("bit position ",""+position);
                    if (position != 0){
                        Bits bits = bitsList.get(position);
                        settingsMain.setTodaysBits(bits);
                        getCustomersData(bits);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * Binds the views, builds the service intent, starts the beat download, prompts to open
     * location settings when GPS is off, and requests location permission if it is missing.
     */
    private void initView() {
        try {
            settingsMain = new SettingsMain(getActivity());
            recordRoute = (Button) view.findViewById(R.id.floatingActionButton);
            closeActivity = (TextView) view.findViewById(R.id.close_activity);
            recordRoute.setText("Start My Route");
            // onCreateView runs before onStart, so the flag is raised here to let the restore-draw
            // checks in onCreateView pass.
            isActive = true;
            // Explicit intent for RouteLocationServices, reused by every start and stop call in
            // this fragment.
            routeLocationServiceIntent = new Intent(getActivity(), RouteLocationServices.class);

            selectBeatsSpinner = (CustomSearchableSpinner) view.findViewById(R.id.selectBeatsSpinner);
            selectBeatsSpinner.setTitle("Select Beat");
            loadBeatsData();
            // Only the GPS provider is checked; when it is off, a dialog offers the system
            // location settings screen.
            if (checkGPSStatus()) {
                Log.d("checkGPSStatus", "true");
            } else {
                Log.d("checkGPSStatus", "false");

                new AlertDialog.Builder(getActivity())
                        .setTitle("Locaton permission")
                        .setMessage("Location services are disabled. Would you like to enable them")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                        .create()
                        .show();
            }

            // Asks for fine location here, so the later permission checks in onMapReady and
            // onConnected can pass.
            checkLocationPermission();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the company id, salesman id and stored credentials to GET_BEATS, then fills the
     * spinner with "bit, city" entries behind a prompt. It preselects the beat saved as today's
     * beat.
     */
    private void loadBeatsData() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_BEATS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // An empty JSON object skips parsing but still reaches hideDilog below.
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_BEATS ", "" + response.toString());
                            if (response.getBoolean("success")) {
                                JSONArray bitDataArray = response.getJSONArray("data");
                                ArrayList<String> list = new ArrayList<>();
                                Log.d("jArray size ", "" + bitDataArray.length());
                                // Spinner position of the saved beat, or 0 for the prompt when no
                                // saved beat id matches.
                                int bitIdPosition = 0;
                                Bits selectedBit = settingsMain.getTodaysBits();
                                list.add("Select Beat");
                                // The null placeholder keeps bitsList aligned with the prompt
                                // entry added to list.
                                bitsList.add(null);
                                for (int k = 0; k < bitDataArray.length(); k++) {
                                    JSONObject obj = bitDataArray.getJSONObject(k);
                                    list.add(obj.getString("bit") + ", " + obj.getString("city"));

                                    Bits bit = new Bits();
                                    bit.setBitId(obj.getInt("id"));
                                    bit.setArea(obj.getString("bit"));
                                    bit.setCity(obj.getString("city"));

                                    bitsList.add(bit);

                                    if (selectedBit != null) {
                                        if (selectedBit.getBitId() == obj.getInt("id")) {
                                            // Offset by one for the prompt. For example, if the
                                            // saved beat's id is on the third array entry (k = 2),
                                            // the spinner selects position 3.
                                            bitIdPosition = k + 1;
                                        }
                                    }
                                }

                                ArrayAdapter<String> beatsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, list);
                                beatsAdapter.setDropDownViewResource(R.layout.checkedtextview);
                                selectBeatsSpinner.setAdapter(beatsAdapter);
                                Log.d("bitIdPosition", "" + bitIdPosition);
                                selectBeatsSpinner.setSelection(bitIdPosition);
                            } else {
                                // On success=false the server's "message" text is shown as a
                                // toast.
                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    SettingsMain.hideDilog();
                }

                // On a JSON error response the toast shows only "true" or "false", meaning whether
                // the failure was a connection timeout.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Log.d("bapp_getMessageText", "" + (throwable instanceof ConnectTimeoutException));
                    Toast.makeText(getActivity(), "" + (throwable instanceof ConnectTimeoutException), Toast.LENGTH_SHORT).show();
                }

                // On a plain-text error response the progress dialog is hidden and the text is
                // only logged.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    SettingsMain.hideDilog();
                    Log.d("bapp_getMessageText", "" + (t instanceof ConnectTimeoutException));
                    Log.d("bapp_getMessageText", res);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the map only once per instance, while mMap is still null. The map child fragment
     * answers asynchronously through onMapReady.
     */
    private void initiateMap() {
        try {
            if (mMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether the GPS provider is enabled, and false if the location service lookup
     * throws.
     */
    public boolean checkGPSStatus() {

        boolean gps_enabled = false;
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gps_enabled;
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it requests it, first
     * showing an explanation dialog when the system says a rationale is due, and returns false.
     * The result goes to the host activity, since the request is made on it.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Locaton permission")
                        .setMessage("Allow Location permission")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Keeps the map and then, only if fine or coarse location is granted, turns on the my-location
     * layer and connects a new location client. Without either permission it returns early, so no
     * camera following or restore drawing happens.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Registers this fragment for connection callbacks and failures with only the LocationServices
     * API. The caller must call connect() afterwards.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Saves the last known fix, if any, into curr_latLng. If the route service is running, it
     * reloads and draws its static track, which covers the case where onCreateView ran before the
     * map was ready. Last it starts fused location updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected");
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            curr_latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }
        if(Utils.isRouteLocationServicesRunning(getActivity())) {
            try {
                if (isActive) {
                    System.out.println("isActive :: " + isActive);
                    locations.clear();
                    locations.addAll(RouteLocationServices.trackLocations);
                    // Copies the service's running distance so the fragment matches the recording
                    // in progress.
                    totalRecordedDistance = RouteLocationServices.totalDistance;
                    if (isStarted=="true" && mMap != null) {
                        drawLine(locations, mMap);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        mLocationRequest = new LocationRequest();

        // An interval of 0 asks for updates as fast as they are available, with balanced-power
        // accuracy.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    /**
     * Only shows a toast; the client is not reconnected here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getActivity(), "GPS Disconnected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Connection failures are not acted on, so the camera simply does not follow the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Each fix recentres the camera at street-level zoom 19. The recorded track is not extended
     * here; it grows only through the service broadcasts.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Accuracy is truncated to whole metres for the log.
        int accuracy = (int) location.getAccuracy();
        Log.d("Accuracy:", String.valueOf(accuracy));
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(19).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        Log.d(TAG,"Location Changed :: "+latLng);
    }

    /**
     * Static, so the displayed track survives recreation of the fragment. Every update replaces
     * its contents with the service's full list.
     */
    private static ArrayList<Location> locations = new ArrayList<>();

    /**
     * Adds one polyline through the points in list order, width 5, blue, z-index 30. An empty list
     * adds a polyline with no points.
     */
    private void drawLine(ArrayList<Location> locations, GoogleMap googleMap) {
        PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE).zIndex(30).visible(true);
        for (int z = 0; z < locations.size(); z++) {
            LatLng point = new LatLng(locations.get(z).getLatitude(), locations.get(z).getLongitude());
            options.add(point);
            System.out.println("point latlng at "+z+" :: "+point.toString());
            Log.d("point latlng ", point.toString());
        }
        Log.d("points size : ",""+locations.size());
        googleMap.addPolyline(options);
    }

    /**
     * Posts the company, credentials and beat id (0 when bits is null) to GET_CUSTOMERS. On
     * success it replaces this salesman's stored customers with the returned ones inside one
     * database transaction.
     */
    private void getCustomersData(Bits bits) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                if (bits != null) {
                    // The beat's id goes to the server as "salesman_todays_bit_id".
                    params.put("salesman_todays_bit_id", bits.getBitId());
                } else {
                    params.put("salesman_todays_bit_id", 0);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            UrlController.saleswise_post(getActivity(), UrlController.GET_CUSTOMERS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Info getCustomers", response.toString());

                    try {
                        if (response.length() > 0) {
                            if (response.getBoolean("success")) {
                                JSONArray custDataArray = response.getJSONArray("data");
                                //store
                                SQLiteDatabase db = DatabaseHandler.getHelper(getActivity()).getWritableDatabase();
                                // Deletion and inserts run inside the transaction. If any field is
                                // missing, getString or getInt throws, the transaction ends
                                // without being marked successful, and its writes are rolled back.
                                db.beginTransaction();
                                CustomersDAO customersDAO = CustomersDAO.open(getActivity());
                                customersDAO.deleteCustomers(settingsMain.getUserLogin());
                                try {
                                    for (int z = 0; z < custDataArray.length(); z++) {
                                        JSONObject customerObj = custDataArray.getJSONObject(z);
                                        Log.d("cust obj at " + z, customerObj.toString());
                                        Customers customers = new Customers();
                                        customers.setName(customerObj.getString("name"));
                                        customers.setBusinessName(customerObj.getString("business_name"));
                                        customers.setAddress(customerObj.getString("address"));
                                        customers.setEmail(customerObj.getString("email"));
                                        customers.setPhone(customerObj.getString("phone"));
                                        customers.setId(customerObj.getInt("id"));
                                        customers.setLongitude(customerObj.getDouble("longitude"));
                                        customers.setLatitude(customerObj.getDouble("latitude"));
                                        customers.setPostal_code(customerObj.getString("postal_code"));
                                        customers.setCity(customerObj.getString("city"));
                                        // Server "vat_no" is stored as the GST number, "fssai_no"
                                        // as the FSSAI number, and "state" as the state TIN
                                        // number.
                                        customers.setGSTNo(customerObj.getString("vat_no"));
                                        customers.setFSSAINumber(customerObj.getString("fssai_no"));
                                        customers.setBitId(customerObj.getInt("bit_id"));
                                        customers.setStateTinNo(customerObj.getInt("state"));
                                        customers.setCompanyId(customerObj.getInt("company_id"));
                                        customers.setSalesmanId(settingsMain.getUserLogin());
                                        // Marked as synced because each row comes straight from
                                        // the server.
                                        customers.setIsSynced(1);
                                        Log.d("", "cust added");
                                        CustomersDAO.open(getActivity()).insertCustomer(customers);
                                    }
                                    // Marked successful only after every customer has been
                                    // inserted, so the delete and all inserts commit together.
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                    Toast.makeText(getActivity(), "Successfully synced all customers", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    if (db.inTransaction()) {
                                        db.endTransaction();
                                    }
                                    Toast.makeText(getActivity(), "Something Went wrong.. Please Update Product Again", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                // On success=false the server's message is shown and nothing
                                // stored is changed.
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        SettingsMain.hideDilog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Each failure overload hides the progress dialog and logs the error body with the
                // throwable.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Log.d("GET_CUSTOMERS", String.valueOf(errorResponse) + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("GET_CUSTOMERS", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("GET_CUSTOMERS", res.toString() + t);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

}
