/*
 * Runs a field salesperson's home screen: it shows the selected beat, lists and maps that beat's
 * customers, follows the device location, and on creation pushes stored offline orders and
 * unsynced route tracks to the server. Control runs onCreateView, then initview and initiateMap,
 * then the asynchronous onMapReady, which builds the location client; onConnected then places the
 * salesman marker and calls getCustomersData. getCustomersData reads customers from the local
 * database, falls back to the server when none are stored, and fills listitems,
 * customersListItems, customersNamesList and the map markers before showCustomerList binds the
 * adapter and search suggestions. A separate invoice path goes from the offline-orders dialog
 * through getProductArray and saveInvoiceDetails to the print dialog, whose text
 * printInvoiceInTwoInch lays out in 32-character lines with appendEmptyChars. onStop sets a flag
 * that makes the next onResume reload the beat and customers.
 */
package com.renmebex.lwsaleswise.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.InvoiceAdapter;
import com.renmebex.lwsaleswise.adapter.ItemCustomersAdapter;
import com.renmebex.lwsaleswise.adapter.OfflinePlacedOrderAdapter;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflineOrderTransactionsDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflinePlaceOrderDAO;
import com.renmebex.lwsaleswise.helper.CustomerItemClickListner;
import com.renmebex.lwsaleswise.helper.OfflinePlaceOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.Bits;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrdersActivity;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RecordActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.renmebex.lwsaleswise.utills.Words;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome extends Fragment implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stays null until the asynchronous onMapReady callback assigns it.
     */
    private GoogleMap mMap;
    Menu menu;
    private SettingsMain settingsMain;
    /**
     * Full customer set for today's beat; getCustomersData replaces it from the database or
     * refills it from the server response.
     */
    ArrayList<Customers> listitems = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Latest known position, set from the last location in onConnected and from each update in
     * onLocationChanged.
     */
    private LatLng curr_latLng;
    View view;
    TextView noCustomersFound, selectedBit;
    /**
     * Holds the polyline that ParserTask draws for a directions route.
     */
    Polyline routeMapLine = null;
    ItemCustomersAdapter itemCustomersAdapter;
    LatLng latLngOnLocationChanged;
    GoogleApiClient mGoogleApiClient;
    /**
     * The red salesman marker; only addMarkerToMap's non-customer branch assigns it, and
     * onLocationChanged removes it before adding the next one.
     */
    private Marker currLocationMarker;
    LocationRequest mLocationRequest;
    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    AutoCompleteTextView searchCustomers;
    /**
     * Null when no beat is stored; getCustomersData then queries with beat id "0" or 0.
     */
    Bits todaysBit = null;
    private Context context;
    BluetoothAdapter mBluetoothAdapter;
    Spinner spinnerPairedBTDeviceList;
    /**
     * Passed to startActivityForResult when asking the user to switch Bluetooth on.
     */
    public static int BT_REQUEST_CODE= 1;
    LocationManager locationManager ;
    /**
     * Set in onStop and cleared in onResume, so a reload happens once per return to the screen and
     * not on the first resume.
     */
    private boolean shouldRefreshFragment=false;
    /**
     * Entries are "id businessName" built in the same loop and order as listitems, so a position
     * here is also a position in listitems.
     */
    List<String> customersNamesList = new ArrayList<>();
    /**
     * Marker type strings compared in addMarkerToMap to pick a violet customer pin or the red
     * salesman pin.
     */
    final String markerTypeCustomer = "Customer";
    final String markerTypeSalesMan = "Salesman";
    /**
     * The list the RecyclerView shows; the search handlers narrow it to one customer or restore it
     * to all of listitems.
     */
    ArrayList<Customers> customersListItems = new ArrayList<>();
    /**
     * After getBTPairedDeviceList fills it, entry 0 is the "Select Printer" placeholder and device
     * names follow.
     */
    List<String> pairedDeviceList = new ArrayList<>();
    /**
     * Loaded in onCreateView; saveInvoiceDetails removes an order from it once the server accepts
     * that order.
     */
    List<OfflinePlaceOrder> offlinePlaceOrdersList;
    /**
     * Built only when the offline-orders dialog has at least one order; saveInvoiceDetails
     * refreshes it when not null.
     */
    OfflinePlacedOrderAdapter offlinePlacedOrderAdapter =null;
    public FragmentHome() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // context is saved here because checkGPSStatus reads it, and it is called from initview
        // and onResume after this point.
        super.onCreate(savedInstanceState);
        context = getActivity();
        settingsMain = new SettingsMain(getActivity());
        // When the recording setting reads "started", another FragmentHome is added under the tag
        // "FragmentHome"; in any other state RecordActivity is opened instead.
        if (settingsMain.getRecodingMsg().equals("started")) {
            startFragment(new FragmentHome(), "FragmentHome");
        }  else {
            startActivity(new Intent(getActivity(), RecordActivity.class));
        }
    }

    /**
     * Adds the fragment into the frame container only when no fragment already carries the tag, so
     * repeated calls add at most one; commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state.
     */
    private void startFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction().add(R.id.frameContainer, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view goes into the field because initview and setTodaysBit look up their
        // widgets through it.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle("Home");
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        menu = navigationView.getMenu();
        // Asks for fine location up front; its result is not awaited, so the code below runs
        // whether or not permission is granted yet.
        checkLocationPermission();
        // initview must run before the listeners below, since it assigns searchCustomers and
        // recyclerView, and before initiateMap, whose customer load uses those views.
        initview();
        initiateMap();
        try {
            // upload offline orders if any and store in server with invoice value and return server value response
            offlinePlaceOrdersList = OfflinePlaceOrderDAO.open(getActivity()).getAllSaleRecords(settingsMain.getUserLogin(), "");
            Log.d("offlinePlaceOrdersi siz", offlinePlaceOrdersList.size() + "");
            // Upload is started only when at least one offline order is stored; any database or
            // upload error is caught so the view is still returned.
            if (offlinePlaceOrdersList.size() != 0) {
                Utils.uploadOfflineOrdersToServer(getActivity(),offlinePlaceOrdersList,Utils.CREATE_INVOICE_VALUE);
            } else {
                Log.d("offline orders ", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Done after the order upload check so both kinds of pending offline data are pushed each
        // time the view is created.
        checkForOfflineRoutes();

        // Maps the chosen suggestion text back to its position in customersNamesList, which is the
        // same position in listitems, and shows only that customer; text with no match gives index
        // -1, get throws, and the catch leaves the shown list unchanged.
        searchCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    int index = customersNamesList.indexOf(searchCustomers.getText().toString());
                    Customers clickedItemObj = listitems.get(index);
                    customersListItems.clear();
                    customersListItems.add(clickedItemObj);
                    showCustomerList(customersListItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Each edit first restores the full customer list, so a single customer picked from the
        // suggestions is shown again with all the others as soon as typing resumes.
        searchCustomers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                customersListItems.clear();
                for (int m = 0; m < listitems.size(); m++) {
                    customersListItems.add(listitems.get(m));
                }
                showCustomerList(customersListItems);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }
    private void initview(){
        // Only the GPS provider is checked; when it is off the user is offered the system location
        // settings screen, and cancelling just closes the dialog.
        if(checkGPSStatus()){
            Log.d("checkGPSStatus","true");
        }else {
            Log.d("checkGPSStatus","false");
            new AlertDialog.Builder(getActivity())
                    .setTitle("Locaton permission")
                    .setMessage("Location services are disabled. Would you like to enable them")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which_btn) {
                    dialog.dismiss();
                }
            })
                    .create()
                    .show();
        }
        // Widgets are looked up after the dialog is shown but before setTodaysBit and before
        // getCustomersData can run, which both use these fields.
        recyclerView = view.findViewById(R.id.recyclerView);
        searchCustomers = view.findViewById(R.id.searchCustomers);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        setTodaysBit();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()); // Setup layout manager for items with orientation
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Customer sync is attempted only when SettingsMain reports a connection; with none, the
        // local database stays as it is.
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            Utils.syncCustomers(getActivity(), Utils.HOME_FRAGMENT);
        }
    }

    /**
     * Reads the stored beat into todaysBit and caches the two label views that getCustomersData
     * later shows or hides, so it must run before any customer load. A beat with area "North" and
     * city "Pune" is shown as "North, Pune".
     */
    public void setTodaysBit() {
        todaysBit = settingsMain.getTodaysBits();
        noCustomersFound = view.findViewById(R.id.noCustomersFound);
        selectedBit = view.findViewById(R.id.selectedBit);
        if (todaysBit != null) {
            selectedBit.setText(todaysBit.getArea() + ", " + todaysBit.getCity());
        } else {
            selectedBit.setText("Please Select Todays Beat");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GPS prompt is repeated on every resume, so a user who turned location off in
        // settings is asked again on return.
        if (!checkGPSStatus()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Locaton permission")
                    .setMessage("Location services are disabled. Would you like to enable them")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which_btn) {
                    dialog.dismiss();
                }
            })
                    .create()
                    .show();
        }
        // Reload happens only after an onStop, picking up a beat or customers changed on another
        // screen; the flag is reset first so one stop yields one reload.
        if(shouldRefreshFragment){
            shouldRefreshFragment = false;
            setTodaysBit();
            getCustomersData();
        }
        // The client is null until onMapReady builds it; afterwards this reconnects what onPause
        // disconnected, and onConnected then requests location updates again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Loads today's beat customers, first from the local database and, only when that returns
     * none, from the server; either path rebuilds listitems, customersListItems,
     * customersNamesList and the customer markers, then hands the list to showCustomerList.
     */
    private void getCustomersData() {
        try {
            listitems.clear();
            // Beat id "0" is the query value used when no beat is selected.
            String bitID = "0";
            if (todaysBit != null) {
                bitID = String.valueOf(todaysBit.getBitId());
            }
            listitems = (ArrayList<Customers>) CustomersDAO.open(getActivity()).getAllCustomersByBitID(settingsMain.getSalesPersonCompnyId(), settingsMain.getUserLogin(), bitID, "");
            Log.d("offline customer size ", listitems.size() + "");
            // Local rows are rendered only while a beat is stored in settings; the check re-reads
            // settings rather than using todaysBit.
            if (listitems.size() != 0) {
                if (settingsMain.getTodaysBits() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noCustomersFound.setVisibility(View.GONE);
                    customersListItems.clear();
                    customersNamesList.clear();
                    // Clearing the map removes every marker, including the red current-location
                    // marker, before the customer markers are drawn again.
                    mMap.clear();
                    for (int i = 0; i < listitems.size(); i++) {
                        // A customer with id 42 and business name "Shop" becomes the suggestion
                        // "42 Shop"; the item click handler finds it by exact text.
                        customersNamesList.add(listitems.get(i).getId() + " " + listitems.get(i).getBusinessName());
                        if (mMap != null) {
                            LatLng latLng = new LatLng(listitems.get(i).getLatitude(), listitems.get(i).getLongitude());
                            addMarkerToMap(mMap, latLng, listitems.get(i).getBusinessName(), markerTypeCustomer);
                            // The LatLng is stored on the customer only when the map exists; the
                            // "direction" click reads it back with getLatLng.
                            listitems.get(i).setLatLng(latLng);
                        }
                        customersListItems.add(listitems.get(i));
                    }

                    showCustomerList(customersListItems);

                }

            } else {
                // The server is asked only when the local database had nothing and a connection is
                // reported; otherwise a toast is the only result.
                if (SettingsMain.isConnectingToInternet(getActivity())) {
                    RequestParams params = new RequestParams();
                    try {
                        // Sends the company id, stored login credentials and beat id; beat id 0 is
                        // sent when no beat is selected.
                        params.put("company_id", settingsMain.getSalesPersonCompnyId());
                        params.put("email", settingsMain.getUserName());
                        params.put("password", settingsMain.getUserPassword());
                        if (todaysBit != null) {
                            params.put("salesman_todays_bit_id", todaysBit.getBitId());

                        } else {
                            params.put("salesman_todays_bit_id", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UrlController.saleswise_post(getActivity(), UrlController.GET_CUSTOMERS, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d("Info getCustomers", "" + response.toString());

                            try {
                                // A response with success true replaces all three lists and the
                                // markers with the "data" array; success false hides the list and
                                // shows the no-customers label.
                                if (response.length() > 0) {
                                    if (response.getBoolean("success")) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noCustomersFound.setVisibility(View.GONE);
                                        JSONArray dataObj = response.getJSONArray("data");
                                        listitems.clear();
                                        customersListItems.clear();
                                        customersNamesList.clear();
                                        mMap.clear();
                                        for (int i = 0; i < dataObj.length(); i++) {
                                            JSONObject custObj = dataObj.getJSONObject(i);
                                            Log.d("cust obj at " + i, custObj.toString());
                                            Customers customersObj = new Customers();
                                            // Each getString or getDouble throws on a missing key,
                                            // which ends the loop in the outer catch with the
                                            // lists partly filled and showCustomerList not called.
                                            customersObj.setName(custObj.getString("name"));
                                            customersObj.setBusinessName(custObj.getString("business_name"));
                                            customersObj.setAddress(custObj.getString("address"));
                                            customersObj.setEmail(custObj.getString("email"));
                                            customersObj.setPhone(custObj.getString("phone"));
                                            customersObj.setId(custObj.getInt("id"));
                                            customersObj.setLongitude(custObj.getDouble("longitude"));
                                            customersObj.setLatitude(custObj.getDouble("latitude"));
                                            customersObj.setPostal_code(custObj.getString("postal_code"));
                                            customersObj.setCity(custObj.getString("city"));
                                            customersNamesList.add(custObj.getInt("id") + " " + custObj.getString("business_name"));

                                            if (mMap != null) {
                                                LatLng latLng = new LatLng(custObj.getDouble("latitude"), custObj.getDouble("longitude"));
                                                // Server-loaded markers are titled with the contact
                                                // name, while the local path titles them with the
                                                // business name.
                                                addMarkerToMap(mMap, latLng, custObj.getString("name"), markerTypeCustomer);
                                                customersObj.setLatLng(latLng);
                                            }
                                            listitems.add(customersObj);
                                            customersListItems.add(customersObj);
                                            Log.d("", "cust added");
                                        }
                                        showCustomerList(customersListItems);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        noCustomersFound.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // All three failure overloads only log, so the previously shown list and
                        // markers stay as they were.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("Info", "" + errorResponse + throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable
                                throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("Info", "" + errorResponse + throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("Info", "" + responseString + throwable);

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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The parameter shadows the listitems field; callers pass customersListItems. The adapter mode
     * is chosen from connectivity at call time, so going online or offline changes mode only on
     * the next call.
     */
    private void showCustomerList(ArrayList<Customers> listitems) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            itemCustomersAdapter = new ItemCustomersAdapter(getActivity(), listitems, Utils.ONLINE_VALUE);
        } else {
            itemCustomersAdapter = new ItemCustomersAdapter(getActivity(), listitems, Utils.OFFLINE_VALUE);
        }
        // An empty list does not replace the adapter, so the RecyclerView keeps showing whatever
        // it had before.
        if (listitems.size() > 0 & recyclerView != null) {
            Log.d("customer list size ", listitems.size() + "");
            recyclerView.setAdapter(itemCustomersAdapter);
        }
        // "direction" opens a geo URI in a map app and "takeOrder" opens the order screen; any
        // other type string does nothing.
        itemCustomersAdapter.setOnItemClickListner(new CustomerItemClickListner() {
            @Override
            public void onItemClick(Customers customersObj, String type) {
                Log.d("clickOnType", type);
                if (type.equals("direction")) {
                    try {
                        // getLatLng is set only when the map existed during loading; if it is null
                        // these reads throw and the catch drops the click.
                        double latitude = customersObj.getLatLng().latitude;
                        double longitude = customersObj.getLatLng().longitude;
                        String label = customersObj.getBusinessName();
                        String uriBegin = "geo:" + latitude + "," + longitude;
                        String query = latitude + "," + longitude + "(" + label + ")";
                        String encodedQuery = Uri.encode(query);
                        // For latitude 12.5, longitude 77.25 and label "Shop", Uri.encode turns
                        // the comma into %2C and keeps the parentheses, giving
                        // geo:12.5,77.25?q=12.5%2C77.25(Shop)&z=16, which centers on the point at
                        // zoom 16 with that label.
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals("takeOrder")) {
                    Log.d("clicked on ", customersObj.getName());
                    Intent i = new Intent(getActivity(), PlaceOrdersActivity.class);
                    // The order screen receives the customer id and the create-invoice mode value
                    // from Utils.
                    i.putExtra(Utils.CUSTOMER_ID, customersObj.getId());
                    i.putExtra(Utils.INVOICE_KEY,Utils.CREATE_INVOICE_VALUE);
                    startActivity(i);
                }
            }

        });
        // The suggestion adapter is rebuilt over customersNamesList on each call, so suggestions
        // follow the last loaded names.
        ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, customersNamesList);
        searchCustomers.setAdapter(suggestionAdapter);
    }

    private void initiateMap() {
        try {
            // On a first load the map is requested asynchronously and onMapReady carries the chain
            // on; once the map exists, customers are loaded directly.
            if (mMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } else {
                getCustomersData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without fine or coarse location permission the method returns before the client is
        // built, so onConnected, and the customer load it triggers, never runs from here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Shows the built-in my-location layer in addition to the red marker this class draws.
        mMap.setMyLocationEnabled(true);
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    /**
     * Registers this fragment for both connection callbacks and adds only the location services
     * API; synchronized locks on the fragment instance.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The permission check is repeated because the location calls below require it; without
        // permission no location is read and no updates are requested.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Customers are loaded here only when a last known location exists; with none, the list
        // stays empty until another load path runs.
        if (mLastLocation != null) {
            curr_latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

            addMarkerToMap(mMap, curr_latLng, "Current Location", markerTypeSalesMan);
            getCustomersData();

        }
        // Interval and fastest interval of 0 ask for updates as often as the provider can give
        // them, at balanced power accuracy; each one arrives in onLocationChanged.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getActivity(), "GPS Disconnected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Removing the previous red marker first keeps one salesman marker on the map as updates
        // arrive.
        if (currLocationMarker != null) {
            currLocationMarker.remove();
        }
        latLngOnLocationChanged = new LatLng(location.getLatitude(), location.getLongitude());
        // Each update recenters the camera on the new position at zoom 15 and moves the red marker
        // there.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngOnLocationChanged).zoom(15).build();
        curr_latLng = latLngOnLocationChanged;
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        addMarkerToMap(mMap, latLngOnLocationChanged, "Currrent Location", markerTypeSalesMan);
        Log.d("locationchanged", "location changd");
    }

    /**
     * Customer pins are violet and their Marker is not kept; any other type gets a red pin stored
     * in currLocationMarker so a later update can remove it.
     */
    private void addMarkerToMap(GoogleMap googleMap, LatLng latLng, String title, String type) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.title(title);
        Log.d("title", title);
        if (type.equals(markerTypeCustomer)) {
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
            googleMap.addMarker(marker);
        } else {
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            currLocationMarker = googleMap.addMarker(marker);
        }
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts a request,
     * showing an explanation dialog first when the system says one is due, and returns false
     * before the user answers.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                new AlertDialog.Builder(getActivity())
                        .setTitle("Locaton permission")
                        .setMessage("Allow Location permission")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request code is handled; results for any other code fall through the
        // switch.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    }

                }
                return;
            }
        }
    }

    /**
     * Spherical law of cosines: acos gives the central angle, converted to degrees; one degree is
     * 60 nautical miles and each nautical mile is taken as 1.1515 statute miles. Two equator
     * points one degree of longitude apart give acos(cos 1°) = 1°, so 1 × 60 × 1.1515 = 69.09
     * miles.
     */
    private double distanceBetweenTwoLatLng(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        Log.d("calculated distance", "" + dist);
        return dist;
    }

    /**
     * Multiplies by pi over 180; 180 degrees gives pi.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Inverse of deg2rad; pi radians gives 180.
     */
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Checks only the GPS provider, so a device using network location alone reports false; a
     * failed service lookup is caught and also gives false. Relies on context being set in
     * onCreate.
     */
    public boolean checkGPSStatus() {
        boolean isGPSEnabled = false;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGPSEnabled;
    }

    /**
     * Fetches the given URL off the main thread and passes the body to ParserTask; any error
     * yields an empty string, which ParserTask then fails to parse.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                // Only the first URL argument is fetched.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which starts the parser task for the
            // downloaded text.
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);

        }
    }


    // Fetches data from url passed
    private String downloadUrl(String strUrl) throws IOException {
        // Returns an empty string when anything inside the try fails, since the exception is
        // logged and data keeps its initial value.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line endings, so the lines are joined with no separators, which is
            // harmless for JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }


    /**
     * Parses a Google Directions JSON response into route points and draws them on the map
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not valid JSON or parsing fails.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            try {
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Point coordinates arrive as strings and are parsed here; a missing key
                        // makes parseDouble throw into the catch.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // A 12-pixel red line; geodesic makes each segment follow the Earth's
                    // curvature.
                    lineOptions.width(12);
                    lineOptions.color(Color.RED);

                    //Draw Line
                    lineOptions.geodesic(true);

                }

                // Drawing polyline in the Google Map for the last route
                if (lineOptions != null) {
                    routeMapLine = mMap.addPolyline(lineOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a Directions web-service request for driving. Origin (1.5, 2.5) and destination (3.0,
     * 4.0) give the query origin=1.5,2.5&destination=3.0,4.0&sensor=false&mode=driving after the
     * json path.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";
        String mode = "mode=driving";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed only while connected, since FusedLocationApi calls need a connected
        // client; the client is then disconnected and onResume connects it again.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("on stop","in onstop of fragmentome");
        // Marks the screen for a reload on the next onResume.
        shouldRefreshFragment = true;
    }


    /**
     * Shows a non-cancelable dialog listing offline orders; tapping an order loads its stored
     * product lines, turns them into the JSON array and posts them through saveInvoiceDetails.
     * With an empty list the dialog shows only the cancel button.
     */
    private void uploadOfflineOrdersToServer(List<OfflinePlaceOrder> offlinePlaceOrderList) {
        try {
            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                    getActivity()).create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.alert_offline_orders_found, null);
            alertDialog.setView(dialogView);
            alertDialog.setCancelable(false);
            //get view here
            RecyclerView orderList = dialogView.findViewById(R.id.ordersList);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            TextView heading = dialogView.findViewById(R.id.txtHeading);
            orderList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()); // Setup layout manager for items with orientation
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            orderList.setLayoutManager(layoutManager);
            if (offlinePlaceOrderList.size() != 0) {
                offlinePlacedOrderAdapter = new OfflinePlacedOrderAdapter(getActivity(), offlinePlaceOrderList);
                orderList.setAdapter(offlinePlacedOrderAdapter);
//on item click
                offlinePlacedOrderAdapter.setOnItemClickListner(new OfflinePlaceOrderItemClickListner() {
                    @Override
                    public void onItemClick(OfflinePlaceOrder offlinePlaceOrderObj) {
                        try {
                            Log.d("upload oder id ", "" + offlinePlaceOrderObj.getOrderId());
                            // Product lines are stored separately from the order header and looked
                            // up by the order's id.
                            List<Products> productsListItems = OfflineOrderTransactionsDAO.open(getActivity()).getOrdersTransactions(offlinePlaceOrderObj.getOrderId());
                            JSONArray productsArr = getProductArray(productsListItems);
                            if (productsArr != null) {
                                saveInvoiceDetails(productsArr, offlinePlaceOrderObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each stored product into an object with "id", "qty", "product_discount" and
     * "qty_unit"; an empty list gives "[]". Product 7 with 3 of unit "case" becomes
     * {"id":7,"qty":3,"product_discount":"","qty_unit":"case"}.
     */
    private JSONArray getProductArray(List<Products> productsListItems) throws Exception{
        JSONArray productsArr = new JSONArray();
        if (!productsListItems.isEmpty()) {
            for (int i = 0; i < productsListItems.size(); i++) {
                JSONObject productsObj = new JSONObject();
                productsObj.put("id", productsListItems.get(i).getId());
                productsObj.put("qty", productsListItems.get(i).getNoOfProducts());
                // The discount is always sent as an empty string.
                productsObj.put("product_discount", "");
                productsObj.put("qty_unit", productsListItems.get(i).getProdQtyUnit());
                productsArr.put(productsObj);
            }
        }
        Log.d("Products JSONArray", productsArr.toString());
        return productsArr;
    }

    /**
     * Posts one offline order to the place-order endpoint and, on success, deletes it locally and
     * opens the print dialog; with no connection it only shows a toast and the order stays stored.
     */
    private void saveInvoiceDetails(JSONArray productsArr,final OfflinePlaceOrder offlinePlaceOrder) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            // The progress dialog shown here is hidden in the success handler and in each of the
            // three failure overloads.
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();

            try {
                params.put("products", productsArr);
                params.put("customer_id", offlinePlaceOrder.getCustId());
                params.put("biller", offlinePlaceOrder.getSalesmanId());
                params.put("discount", "");
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                // Sends the create-invoice mode value along with the products, customer, biller
                // and stored credentials.
                params.put("callFrom",Utils.CREATE_INVOICE_VALUE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("entries are", productsArr.toString());
            UrlController.saleswise_post(getActivity(), UrlController.PLACE_ORDER, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.toString().length() > 0) {
                            if (response.getBoolean("success")) {
                                Log.d("INFO PLACE_ORDER", "" + response.toString());
                                JSONObject invoiceData = response.getJSONObject("data");
                                Log.d("InvoiceData", "" + invoiceData.toString());
                                // Local rows are deleted only after the server reports success,
                                // transaction lines before the order header, so a failed upload
                                // leaves the order in place to be sent again.
                                OfflineOrderTransactionsDAO.open(getActivity()).deleteOrdersTransaction(offlinePlaceOrder.getOrderId());
                                OfflinePlaceOrderDAO.open(getActivity()).deleteOrders(offlinePlaceOrder.getOrderId());
                                //remove clicked objects from list
                                for (int i = 0; i < offlinePlaceOrdersList.size(); i++) {
                                    if(offlinePlaceOrdersList.get(i).getOrderId() == offlinePlaceOrder.getOrderId()){
                                        offlinePlaceOrdersList.remove(i);
                                        Log.d("Object remove at ",""+i);
                                        break;
                                    }
                                }
                                if(offlinePlacedOrderAdapter != null){
                                    offlinePlacedOrderAdapter.notifyDataSetChanged();
                                }
                                showPrintAlertDailog(invoiceData);

                            } else {
                                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so the progress dialog is hidden even when parsing the
                    // response throws.
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable
                        throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("INFO PLACE_ORDER", "" + responseString + throwable);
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
            Toast.makeText(getActivity(), "" + getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Parses the returned invoice into Products, fills a print preview dialog and lets the user
     * send it to a paired Bluetooth printer; any JSON or Bluetooth error is caught and no dialog
     * is shown.
     */
    private void showPrintAlertDailog(final JSONObject invoiceDataObj) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off the system enable screen is started and the device list is
            // left to be filled below; when it is on, the paired list is read now.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, BT_REQUEST_CODE);
            } else {
                pairedDeviceList = getBTPairedDeviceList();
            }
            JSONObject saleDetailsObj = invoiceDataObj.getJSONObject("sale_details");
            Log.d("saleDetailsObj", saleDetailsObj.toString());
            // get products from  response and store in object of type products and then set it to the list
            JSONArray cartList = invoiceDataObj.getJSONArray("Product");
            Log.d("cartList", cartList.toString());
            final ArrayList<Products> invoiceCartList = new ArrayList<>();
            for (int j = 0; j < cartList.length(); j++) {
                JSONObject productsObj = cartList.getJSONObject(j);
                Products product = new Products();
                product.setProdName(productsObj.getString("Product_name"));
                product.setNoOfProducts(productsObj.getInt("Qty"));
                product.setProdQtyUnit(productsObj.getString("qty_unit"));
                // Money and rate fields are read as doubles, cast to float and rounded to two
                // decimals through Utils.round.
                product.setPurchaseRate(Utils.round((float) productsObj.getDouble("price"), 2));
                product.setProdMRP(Utils.round((float) productsObj.getDouble("mrp"), 2));
                product.setTotal_amt(Utils.round((float) productsObj.getDouble("total"), 2));
                product.setIGSTTaxAmount(Utils.round((float) productsObj.getDouble("igst_amt"), 2));
                product.setIGSTTaxRate(Utils.round((float) productsObj.getDouble("igst_rate"), 2));
                product.setCGSTTaxAmount(Utils.round((float) productsObj.getDouble("cgst_amt"), 2));
                product.setCGSTTaxRATE(Utils.round((float) productsObj.getDouble("cgst_rate"), 2));
                product.setSGSTTaxRATE(Utils.round((float) productsObj.getDouble("sgst_rate"), 2));
                product.setSGSTTaxAmount(Utils.round((float) productsObj.getDouble("sgst_amt"), 2));
                product.setCESSTaxRate(Utils.round((float) productsObj.getDouble("cess_rate"), 2));
                product.setCESSTaxAmount(Utils.round((float) productsObj.getDouble("cess_amt"), 2));
                product.setTAXCode(productsObj.getString("gst_code"));
                // The same "unit_size" value sets both the per-case and per-dozen counts; the
                // printout picks one by the quantity unit.
                product.setNoOfProductsInCase(productsObj.getInt("unit_size"));
                product.setNoOfProductsInDozen(productsObj.getInt("unit_size"));
                product.setTaxMethod(productsObj.getInt("tax_method"));
                invoiceCartList.add(product);
            }
            Log.d("invoiceCartList size", "" + invoiceCartList.size());
            final Dialog alertDialog = new Dialog(getActivity());
            alertDialog.setCancelable(false);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.layout_print_invoice);
            TextView txtCustomerName = alertDialog.findViewById(R.id.txtCustomerName);
            TextView txtDate = alertDialog.findViewById(R.id.txtDate);
            TextView txtInvoiceNumber = alertDialog.findViewById(R.id.txtInvoiceNumber);
            ListView invoiceProductList = alertDialog.findViewById(R.id.invoiceProductList);
            TextView txtGrandTotal = alertDialog.findViewById(R.id.txtGrandTotal);
            TextView txtTotalInWords = alertDialog.findViewById(R.id.txtTotalInWords);
            Button btnCancel = alertDialog.findViewById(R.id.btn_cancel);
            Button btnPrintInvoice = alertDialog.findViewById(R.id.btn_PrintInvoice);
            spinnerPairedBTDeviceList = alertDialog.findViewById(R.id.pairedBTDeviceList);
            // Retries the paired device list when it is still empty, such as when Bluetooth was
            // off above; a filled list always starts with the placeholder.
            if (pairedDeviceList.isEmpty()) {
                pairedDeviceList = getBTPairedDeviceList();
            }
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinneritem, pairedDeviceList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.checkedtextview);
            spinnerPairedBTDeviceList.setAdapter(spinnerArrayAdapter);

            // isSameState picks CGST plus SGST lines when true and a single IGST line when false,
            // in both the list adapter and the printed text.
            final boolean isSameState = invoiceDataObj.getBoolean("isSameState");
            InvoiceAdapter invoiceAdapter = new InvoiceAdapter(getActivity(), R.layout.row_invoice, invoiceCartList, isSameState);
            invoiceProductList.setAdapter(invoiceAdapter);
            txtCustomerName.setText(invoiceDataObj.getString("Customer"));
            txtDate.setText("" + invoiceDataObj.getString("invoice_date"));
            txtInvoiceNumber.setText("" + saleDetailsObj.getString("invoice_number"));
            txtGrandTotal.setText("" + Utils.round((float) invoiceDataObj.getDouble("subtotal"), 2));
            // The subtotal string is parsed and rounded to a whole number before conversion to
            // words, so "1234.56" becomes 1235 and then its words followed by " Only".
            txtTotalInWords.setText(Words.convertNumberToWords(Math.round(Float.parseFloat(invoiceDataObj.getString("subtotal")))) + " Only");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            btnPrintInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 is the "Select Printer" placeholder, so only a real device name
                    // is passed to Utils.findBT together with the two-inch invoice text.
                    if (spinnerPairedBTDeviceList.getSelectedItemPosition() != 0) {
                        Utils.findBT(printInvoiceInTwoInch(invoiceDataObj, invoiceCartList, isSameState), getActivity(), spinnerPairedBTDeviceList.getSelectedItem().toString());
                    } else {
                        Toast.makeText(getActivity(), "Select Printer", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Always returns a list starting with "Select Printer", followed by the names of bonded
     * devices; on a device with no Bluetooth adapter the call throws into the catch and only the
     * placeholder is returned.
     */
    public List<String> getBTPairedDeviceList() {
        List<String> pairedDeviceList = new ArrayList<>();
        pairedDeviceList.add("Select Printer");
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices;

            pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                pairedDeviceList.add(device.getName());
            }
            Log.d("pairedDeviceList", pairedDeviceList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairedDeviceList;
    }


    /**
     * Lays out the invoice as plain text for a 32-character-wide printer: header fields, a column
     * header of 8+4+6+7+7 = 32 characters, one row per product plus its unit and tax lines, then
     * the total and the total in words. A failure partway returns the text built up to that point.
     */
    private String printInvoiceInTwoInch(JSONObject invoiceDataObj, ArrayList<Products> invoiceCartList, boolean isSameState) {
        StringBuffer bufferString = null;
        try {
            bufferString = new StringBuffer();
            bufferString.append("Name : " + invoiceDataObj.getString("Customer"));
            bufferString.append("\n");
            bufferString.append("Invoice Number : " + invoiceDataObj.getJSONObject("sale_details").getString("invoice_number"));
            bufferString.append("\n");
            bufferString.append("Date : " + invoiceDataObj.getString("invoice_date"));
            bufferString.append("\n");
            bufferString.append("--------------------------------");
            bufferString.append("\n");
            // Extra space 1 left-aligns the product column; the numeric columns use 0 and are
            // right-aligned.
            bufferString.append(appendEmptyChars(8, "Prod", 1));
            bufferString.append(appendEmptyChars(4, "Qty", 0));
            bufferString.append(appendEmptyChars(6, "MRP", 0));
            bufferString.append(appendEmptyChars(7, "Rate", 0));
            bufferString.append(appendEmptyChars(7, "Amt", 0));
            bufferString.append("\n");
            bufferString.append("--------------------------------");
            bufferString.append("\n");


            for (int k = 0; k < invoiceCartList.size(); k++) {
                // Product "Soap" with qty 3, MRP 25.0, rate 20.5 and amount 61.5 prints as "SOAP
                // " + "   3" + "  25.0" + "   20.5" + "   61.5", exactly 32 characters.
                bufferString.append(appendEmptyChars(8, invoiceCartList.get(k).getProdName().toUpperCase(), 1));
                bufferString.append(appendEmptyChars(4, String.valueOf(invoiceCartList.get(k).getNoOfProducts()), 0));
                bufferString.append(appendEmptyChars(6, String.valueOf(invoiceCartList.get(k).getProdMRP()), 0));
                bufferString.append(appendEmptyChars(7, String.valueOf(invoiceCartList.get(k).getPurchaseRate()), 0));
                bufferString.append(appendEmptyChars(7, String.valueOf(invoiceCartList.get(k).getTotal_amt()), 0));
                bufferString.append("\n");
                StringBuffer productCGSTString = new StringBuffer();
                // Only "case" and "dozen" units get a line showing how many pieces the unit holds;
                // other units get none.
                if (invoiceCartList.get(k).getProdQtyUnit().equals("case")) {
                    productCGSTString.append(appendEmptyChars(24, "  Products in case " + invoiceCartList.get(k).getNoOfProductsInCase(), 1));
                    productCGSTString.append("\n");
                } else if (invoiceCartList.get(k).getProdQtyUnit().equals("dozen")) {
                    productCGSTString.append(appendEmptyChars(24, "  Products in dozen " + invoiceCartList.get(k).getNoOfProductsInDozen(), 1));
                    productCGSTString.append("\n");
                }
                String taxDescription = "Excl.";
                // A tax method of 0 prints "Incl."; any other value keeps "Excl.".
                if (invoiceCartList.get(k).getTaxMethod() == 0) {
                    taxDescription = "Incl.";
                }
// checking isSameState here
                if (isSameState) {
                    // Tax lines are a 23-character label plus a 7-character amount, 30 characters
                    // in all.
                    productCGSTString.append(appendEmptyChars(23, " " + invoiceCartList.get(k).getTAXCode() + taxDescription + "CGST @" + invoiceCartList.get(k).getCGSTTaxRATE() + "%", 0));
                    productCGSTString.append(appendEmptyChars(7, "" + Utils.round(invoiceCartList.get(k).getCGSTTaxAmount(), 2), 0));
                    productCGSTString.append("\n");
                    productCGSTString.append(appendEmptyChars(23, " " + invoiceCartList.get(k).getTAXCode() + taxDescription + "SGST @" + invoiceCartList.get(k).getSGSTTaxRATE() + "%", 0));
                    productCGSTString.append(appendEmptyChars(7, "" + Utils.round(invoiceCartList.get(k).getSGSTTaxAmount(), 2), 0));
                    productCGSTString.append("\n");
                } else {
                    productCGSTString.append(appendEmptyChars(23, " " + invoiceCartList.get(k).getTAXCode() + taxDescription + "IGST @" + invoiceCartList.get(k).getIGSTTaxRate() + "%", 0));
                    productCGSTString.append(appendEmptyChars(7, "" + Utils.round(invoiceCartList.get(k).getIGSTTaxAmount(), 2), 0));
                    productCGSTString.append("\n");
                }
                // A CESS line is printed only when the cess rate is non-zero.
                if (invoiceCartList.get(k).getCESSTaxRate() != 0) {
                    productCGSTString.append(appendEmptyChars(23, "CESS @" + invoiceCartList.get(k).getCESSTaxRate() + "%", 0));
                    productCGSTString.append(appendEmptyChars(7, "" + Utils.round(invoiceCartList.get(k).getCESSTaxAmount(), 2), 0));
                    productCGSTString.append("\n");
                }
                bufferString.append(productCGSTString);

            }
            bufferString.append("--------------------------------");
            bufferString.append("\n");
            // 24 characters of label plus 8 of amount make the 32-character total line; the
            // subtotal is printed as the server sent it, without rounding.
            bufferString.append("" + appendEmptyChars(24, "Total Amount ", 1) + appendEmptyChars(8, invoiceDataObj.getString("subtotal"), 0));
            bufferString.append("\n");
// Footer
            bufferString.append("--------------------------------");
            bufferString.append("\n");
            bufferString.append("In Words : " + Words.convertNumberToWords(Math.round(Float.parseFloat(invoiceDataObj.getString("subtotal")))));
            bufferString.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bufferString.toString();
    }

    /**
     * Fits s into exactly length characters. If its trimmed length exceeds length it is cut to the
     * first length characters, so (8, "DETERGENT", 1) gives "DETERGEN". Otherwise extraSpace 0
     * pads on the left to right-align, so (6, "MRP", 0) gives "   MRP", and any other value pads
     * on the right to left-align.
     */
    private StringBuffer appendEmptyChars(int length, String s, int extraSpace) {
        StringBuffer spaceFilledString = new StringBuffer();
        if (s.toString().trim().length() > length) {
            spaceFilledString.append(s.substring(0, length));
            System.out.println("return string in if case" + spaceFilledString);
            return spaceFilledString;
        } else {

            StringBuffer space = new StringBuffer();
            for (int i = 0; i < length; i++) {
                space.append(" ");
                System.out.println("Space appended");
            }
            if (extraSpace == 0) {
                // length spaces plus s, minus the first s.length() characters, leaves exactly
                // length characters ending in s.
                spaceFilledString = new StringBuffer((space.toString() + s).substring(s.length()));
            } else {
                spaceFilledString = new StringBuffer((s + space.toString()).substring(0, length));
            }
        }
        System.out.println("return string in else case" + spaceFilledString);
        return spaceFilledString;
    }

    /**
     * Runs only when online and when the route location service is not reported as running. Each
     * unsynced route's stored points are rebuilt as Locations, written to a GPX file by Utils, and
     * its content is uploaded with the route's distance, ids, dates and first and last points.
     */
    private void checkForOfflineRoutes() {
        if (SettingsMain.isConnectingToInternet(getActivity()) && !Utils.isRouteLocationServicesRunning(getActivity())) {
            List<SalesmanRoutes> unsyncedSalesmanRoutesList = LocationDAO.open(getActivity()).getAllUnSyncedRoutes(settingsMain.getUserLogin(), "");
            if (unsyncedSalesmanRoutesList.size() != 0) {
                Log.d("unsyncedSalesmanRoutesL", " " + unsyncedSalesmanRoutesList.size());
                for (int i = 0; i < unsyncedSalesmanRoutesList.size(); i++) {
                    SalesmanRoutes salesmanRoutesObj = unsyncedSalesmanRoutesList.get(i);
                    // Points are separated by commas with any surrounding whitespace, and each
                    // point is "lat#lng#millis", so "12.9#77.6#1000, 13.0#77.7#2000" yields two
                    // Locations.
                    List<String> previousLocationsList = Arrays.asList(salesmanRoutesObj.getAppededLatLng().split("\\s*,\\s*"));
                    Log.d("previousLocationsList", "" + previousLocationsList.size());
                    Location previousLocation;
                    ArrayList<Location> previousLocations = new ArrayList<>();
                    try {
                        for (int k = 0; k < previousLocationsList.size(); k++) {
                            // The provider name is left empty; only latitude, longitude and time
                            // are set on each rebuilt point.
                            previousLocation = new Location("");
                            String locationObjString = previousLocationsList.get(k);
                            Log.d("locationObjString", locationObjString);
                            String[] locationParams = locationObjString.split("#");
                            Double latitude = Double.valueOf(locationParams[0]);
                            Double longitude = Double.valueOf(locationParams[1]);
                            Long MilliSeconds = Long.valueOf(locationParams[2]);
                            Log.d("lat", latitude + "");
                            previousLocation.setLatitude(latitude);
                            previousLocation.setLongitude(longitude);
                            previousLocation.setTime(MilliSeconds);
                            previousLocations.add(previousLocation);
                        }
                    } catch (Exception e) {
                        // a route whose stored points don't read is left unsynced; the others still go up
                        e.printStackTrace();
                        continue;
                    }
                    Log.d("previousLocations size ", "" + previousLocations.size());
                    Location startLatLng = null, LastLatLng = null;
                    if (previousLocations.size() != 0) {
                        // The first and last stored points are sent as the route's start and end
                        // positions.
                        startLatLng = previousLocations.get(0);
                        LastLatLng = previousLocations.get(previousLocations.size() - 1);
                    }
                    Log.d("startLatLng ", startLatLng.toString());
                    Log.d("LastLatLng ", LastLatLng.toString());
                    File gpxfile = Utils.getGpxFile(previousLocations);
                    if (gpxfile != null) {
                        // store file on server
                        try {
                            String gpxContent = Utils.convertStreamToString(gpxfile);
                            System.out.println(" exported file content :: " + gpxContent);
                            // Connectivity is checked again for each route, so a connection lost
                            // partway skips the remaining uploads.
                            if (SettingsMain.isConnectingToInternet(getActivity())) {
                                gpxfile.getName().split("_");
                                Utils.storeLocationFile(getActivity(), salesmanRoutesObj.getTotalDistance(), salesmanRoutesObj.getRouteId(), settingsMain.getUserLogin(), salesmanRoutesObj.getRouteDate(), salesmanRoutesObj.getStartDate(), gpxContent, startLatLng, LastLatLng);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
