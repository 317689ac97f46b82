/*
 * Collects a new customer's details in a form and pins the customer's location on a map before
 * saving the record to the local database. The latitude and longitude fields can be filled in
 * several ways: from the last fused location when the Play services client connects, from a map
 * tap, or from a picked Places suggestion. A GPS fix requested in initView moves only the marker.
 * On the button click, bapp_checkValidation gates the input and hands it to addCustomerOffline,
 * which stores an unsynced record, then syncs or reloads and clears the form. onCreateView must
 * inflate the view and run initView before any listener reads the fields.
 */
package com.renmebex.lwsaleswise.salesman_activities.add_customers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.PlaceArrayAdapter;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.StateCodeDAO;
import com.renmebex.lwsaleswise.helper.WorkaroundMapFragment;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.StateCode;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment registers itself as the map-ready callback, the client's connection and failure
 * listener, and the GPS listener, so each of those events comes back to a method of this class.
 */
public class AddCustomersFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Bound in initView; latET and longET hold coordinates as text, written by the location
     * callbacks and parsed only when a customer is saved.
     */
    EditText txtBusinessName, txtPersonName, txtGSTINNumber, txtFSSAINumber, txtEmailId, txtMobileNumber, txtAddress, txtCity, txtPostalCode, latET, longET;
    View view;
    Spinner spinnerState, spinnerBits;
    /**
     * Filled in loadStateCodeSpinner in the same order as the spinner labels, so a spinner
     * position is also an index into this list.
     */
    ArrayList<Integer> tinNumberList = new ArrayList<>();
    /**
     * Filled in step with tinNumberList, one state name per spinner entry.
     */
    ArrayList<String> stateNamesList = new ArrayList<>();
    /**
     * Created in initView; supplies today's bit, the company id and the logged-in user for new
     * records.
     */
    SettingsMain settingsMain;
    Button btnAddCustomer;
    TextView txtError;
    /**
     * Stays null until onMapReady, which is why drawMarker, the place callback and
     * onLocationChanged all check it first.
     */
    protected GoogleMap mMap;
    AutoCompleteTextView mAutocompleteTextView;
    /**
     * Built once in onCreateView, then connected in onStart and onResume and disconnected in
     * onPause and onStop.
     */
    private GoogleApiClient mGoogleMapApiClient;
    private LocationManager mLocationManager;
    /**
     * Gets the API client only from onConnected and loses it again on suspension.
     */
    private PlaceArrayAdapter mPlaceArrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView finds every child view through it, so inflation has to
        // come first.
        view = inflater.inflate(R.layout.fragment_add_customers, container, false);
        // Fetched before initView, because initView may request GPS updates through this manager.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        getActivity().setTitle("Add Customer");

        initView();

        // The map arrives asynchronously; onMapReady receives it and stores it in mMap.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {

            }
        });
        mapFragment.getMapAsync(AddCustomersFragment.this);

        // The field can outlive a destroyed view, so this check keeps a single client per
        // fragment; enableAutoManage ties it to the activity and routes failures to
        // onConnectionFailed.
        if (mGoogleMapApiClient == null) {
            mGoogleMapApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .enableAutoManage(getActivity(), AddCustomersFragment.this)
                    .addConnectionCallbacks(this)
                    .build();
        }

        mAutocompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // Narrows suggestions to addresses with the country code "IN".
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry("IN").build();
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, typeFilter);

        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);

        btnAddCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bapp_checkValidation();
            }
        });


        return view;
    }


    /**
     * Runs the checks in order and stops at the first that fails. With all required fields filled
     * but a mobile number that doesn't match Utils.phoneEx, only the mobile field shows an error
     * and the coordinates are not checked. Person name, GST, FSSAI, city and email are optional.
     */
    private void bapp_checkValidation() {
        String businessName = txtBusinessName.getText().toString();
        String personName = txtPersonName.getText().toString();
        String GSTNumber = txtGSTINNumber.getText().toString();
        String FSSAINumber = txtFSSAINumber.getText().toString();
        String emailId = txtEmailId.getText().toString();
        String mobileNumber = txtMobileNumber.getText().toString();
        String address = txtAddress.getText().toString();
        String city = txtCity.getText().toString();
        String postalCode = txtPostalCode.getText().toString();
        String lat = latET.getText().toString();
        String longg = longET.getText().toString();
        // Uses the spinner position as an index into tinNumberList, relying on both having been
        // built by the same loop.
        int stateTinNo = tinNumberList.get(spinnerState.getSelectedItemPosition());

        final Pattern emailPattern = Pattern.compile(Utils.regEx);
        final Matcher emailMatcher = emailPattern.matcher(emailId);

        final Pattern mobilePattern = Pattern.compile(Utils.phoneEx);
        final Matcher mobileMatcher = mobilePattern.matcher(mobileNumber);
        // A coordinate is a decimal number, as the map and the location fill it in, e.g. "18.52" or "-0.5".
        final String coordinate = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";

        // Business name, mobile number, address, postal code and both coordinates are required; a
        // value made only of spaces still counts as filled.
        if (businessName.equals("") || businessName.length() == 0 || mobileNumber.equals("") || mobileNumber.length() == 0 || address.equals("") || address.length() == 0 || postalCode.equals("") || postalCode.length() == 0 || lat.equals("") || lat.length() == 0 || longg.equals("") || longg.length() == 0)
            Toast.makeText(getActivity(), "Please Fill all values", Toast.LENGTH_SHORT).show();

        else if (!mobileMatcher.matches()) {
            txtMobileNumber.setError("!");
        } else if (!lat.matches(coordinate)) {
            latET.setError("!");
        } else if (!longg.matches(coordinate)) {
            longET.setError("!");
        } else {
            // A record carries today's bit id, so without a bit the error text is shown and
            // nothing is saved.
            if (settingsMain.getTodaysBits() != null) {
                txtError.setVisibility(View.GONE);

                // Check here email is not exist
                Customers customerObj = CustomersDAO.open(getActivity()).getCustomerByEmail(emailId);

                if (!txtEmailId.getText().toString().equals("")) {
                    if (customerObj != null) {
                        Toast.makeText(getActivity(), "Customer email alrady exists", Toast.LENGTH_SHORT).show();
                    } else {
                        // parseDouble here always gets text that already matched the coordinate
                        // pattern, such as "18.5" or ".5".
                        addCustomerOffline(businessName, personName, GSTNumber, FSSAINumber, emailId, mobileNumber, address, city, stateTinNo, postalCode, Double.parseDouble(lat), Double.parseDouble(longg), settingsMain.getTodaysBits().getBitId());
                    }
                }else{
                    // Same save as above, taken when the email field is empty.
                    addCustomerOffline(businessName, personName, GSTNumber, FSSAINumber, emailId, mobileNumber, address, city, stateTinNo, postalCode, Double.parseDouble(lat), Double.parseDouble(longg), settingsMain.getTodaysBits().getBitId());
                }

            } else {
                txtError.setVisibility(View.VISIBLE);
            }

        }
    }

    //Add customer offline into the database
    private void addCustomerOffline(String businessName, String personName, String GSTNumber, String FSSAINumber, String emailId, String mobileNumber, String address, String city, int stateTinNo, String postalCode, double lat, double longg, int bitId) {

        try {

            Customers customer = new Customers();
            customer.setName(personName);
            customer.setBusinessName(businessName);
            customer.setAddress(address);
            customer.setEmail(emailId);
            customer.setPhone(mobileNumber);
            customer.setId(CustomersDAO.open(getActivity()).getLastCustomerId() + 1);
            customer.setLongitude(longg);
            customer.setLatitude(lat);
            customer.setPostal_code(postalCode);
            customer.setCity(city);
            customer.setGSTNo(GSTNumber);
            customer.setFSSAINumber(FSSAINumber);
            customer.setBitId(bitId);
            customer.setStateTinNo(stateTinNo);
            // A company id that isn't an integer throws here, before anything is inserted.
            customer.setCompanyId(Integer.parseInt(settingsMain.getSalesPersonCompnyId()));
            customer.setSalesmanId(settingsMain.getUserLogin());
            customer.setIsSynced(0);

            Log.d("", "cust added");

            CustomersDAO.open(getActivity()).insertCustomer(customer);

            Toast.makeText(getActivity(), "Offline customer Added successfully", Toast.LENGTH_SHORT).show();

            // With a connection the unsynced customers are pushed at once; otherwise the fragment
            // is reloaded, keeping the record flagged for a later sync.
            if (SettingsMain.isConnectingToInternet(getActivity())) {
                Utils.syncCustomers(getActivity(), Utils.ADD_CUSTOMER_FRAGMENT);
            } else {
                SettingsMain.reload(getActivity(), "AddCustomersFragment");
            }
            // Runs only after the insert and the sync or reload return without throwing.
            clearText();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map so only one marker is shown, then places it and animates twice: first to zoom
     * 12, then to zoom 16 over 2000 ms around the same point. Does nothing while the map isn't
     * ready.
     */
    private void drawMarker(LatLng gps, String placeName) {
        if (mMap != null) {
            mMap.clear();
            System.out.println("gps :: " + gps);
            mMap.addMarker(new MarkerOptions().position(gps).title(placeName + ""));

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.latitude, gps.longitude), 12));

            CameraPosition newCamPos = new CameraPosition.Builder()
                    .target(gps) //Centers the new camera on current position
                    .zoom(16.0f)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos), 2000, null);
        }
    }

    /**
     * Enables zoom and compass controls first. The tap listener is installed only when a location
     * permission is held, so without one taps leave the coordinate fields alone.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mMap.clear();

                mMap.addMarker(new MarkerOptions()
                        .position(point));
                // Recentres on the tap without changing the zoom.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));

                // %s gives Double.toString, so a tap at latitude 18.5204 writes "18.5204", which
                // the coordinate pattern accepts.
                longET.setText(String.format("%s", point.longitude));
                latET.setText(String.format("%s", point.latitude));

            }
        });
    }

    /**
     * Looks up the tapped suggestion by position, queries its details by place id through the
     * shared client, and hands the result to mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(i);
            final String placeId;
            if (item != null) {
                placeId = String.valueOf(item.placeId);
            } else {
                placeId = null;
            }
            if (item != null) {
                Log.i("sdfsdf", "Selected: " + item.description);
            }
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleMapApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * On success, takes the first place in the buffer, marks it and copies its coordinates into
     * the form. This happens only when the map is ready; otherwise the fields stay as they were.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("addfadsfa", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }

            final Place place = places.get(0);

            if (mMap != null) {
                drawMarker(place.getLatLng(), place.getName().toString());

                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));

                longET.setText(String.format("%s", place.getLatLng().longitude));
                latET.setText(String.format("%s", place.getLatLng().latitude));
            }

            // The PlaceBuffer has to be released once its data has been read.
            places.release();
        }
    };


    /**
     * Reached through enableAutoManage; shows the connection error code to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Toast.makeText(getActivity(), "Google Places API connection failed with error code:" + result.getErrorCode(), Toast.LENGTH_LONG).show();
    }

    /**
     * Gives the adapter the client so that typing can fetch suggestions. Then, with permission,
     * writes the last fused location into the coordinate fields and marks it. This happens on
     * every connect, including the one from onResume, and replaces whatever the fields held.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleMapApiClient);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleMapApiClient);
        if (mLastLocation != null) {

            LatLng gps = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

            longET.setText(String.format("%s", gps.longitude));
            latET.setText(String.format("%s", gps.latitude));

            drawMarker(gps, "Current Location");
        }

    }

    /**
     * Takes the client away from the adapter while the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }

    /**
     * The client is connected in both onStart and onResume and disconnected in both onPause and
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleMapApiClient != null) {
            mGoogleMapApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleMapApiClient != null) {
            mGoogleMapApiClient.disconnect();
        }
    }

    /**
     * onPause and onResume use the client without a null check, relying on onCreateView having
     * built it.
     */
    @Override
    public void onPause() {
        super.onPause();
        mGoogleMapApiClient.stopAutoManage(getActivity());
        mGoogleMapApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGoogleMapApiClient.connect();
    }

    /**
     * Removes the GPS listener registered in initView, so updates stop once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationManager.removeUpdates(this);
    }

    /**
     * Ignored until the map exists, so the GPS updates keep arriving until then. Unlike the other
     * sources, this moves the camera and marker but never writes latET or longET.
     */
    @Override
    public void onLocationChanged(Location loc) {
        if (mMap == null) {
            return;
        }
        if (loc != null) {
            Log.v("Location Changed", loc.getLatitude() + " and " + loc.getLongitude());
            // Updates are removed after the first non-null fix once the map is ready, so the request
            // made in initView acts as a single shot.
            mLocationManager.removeUpdates(this);
        }
        mMap.clear();
        LatLng latLong = new LatLng(loc.getLatitude(), loc.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLong));
        // drawMarker, called below, animates the camera again to zoom 12 and then 16.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("Location Changed :: " + latLong);

        drawMarker(latLong, "Current Location");
    }

    /**
     * Required by LocationListener; provider status changes need no handling here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Required by LocationListener; nothing to do when a provider is enabled.
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    /**
     * Required by LocationListener; nothing to do when a provider is disabled.
     */
    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Fields must be bound before makeFieldsMandatory sets their hints. The error text shows when
     * there is no bit for today. The early return on missing permission skips only the GPS
     * request, since everything else is already set up by then.
     */
    private void initView() {
        settingsMain = new SettingsMain(getActivity());
        txtBusinessName = (EditText) view.findViewById(R.id.txtBusinessName);
        txtPersonName = (EditText) view.findViewById(R.id.txtPersonName);
        txtGSTINNumber = (EditText) view.findViewById(R.id.txtGSTINNumber);
        txtFSSAINumber = (EditText) view.findViewById(R.id.txtFSSAINumber);
        txtEmailId = (EditText) view.findViewById(R.id.txtEmailId);
        txtMobileNumber = (EditText) view.findViewById(R.id.txtMobileNumber);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        txtCity = (EditText) view.findViewById(R.id.txtCity);
        txtPostalCode = (EditText) view.findViewById(R.id.txtPostalCode);
        latET = (EditText) view.findViewById(R.id.latET);
        longET = (EditText) view.findViewById(R.id.longET);
        btnAddCustomer = (Button) view.findViewById(R.id.btnAddCustomer);

        txtError = (TextView) view.findViewById(R.id.txtError);
        makeFieldsMandatory();
        if (settingsMain.getTodaysBits() != null) {
            txtError.setVisibility(View.GONE);
        } else {
            txtError.setVisibility(View.VISIBLE);
        }
        spinnerState = (Spinner) view.findViewById(R.id.spinnerState);
        loadStateCodeSpinner();

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Request fresh GPS updates when there is no fix or it is older than two minutes
        Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With a fix taken three minutes ago, its time is before now minus 120000 ms, so updates
        // are requested with zero minimum time and distance.
        if (loc == null || loc.getTime() <= Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    /**
     * Each required field's hint is its label followed by a red "*". The span starts at the
     * label's length, so "Address" (7 characters) colours only position 7.
     */
    public void makeFieldsMandatory() {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append("Business Name");
        int start = str.length();
        str.append("*");
        int end = str.length();
        str.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtBusinessName.setHint(str);

        SpannableStringBuilder strMobile = new SpannableStringBuilder();
        strMobile.append("Mobile Number");
        int startMobile = strMobile.length();
        strMobile.append("*");
        int endMobile = strMobile.length();
        strMobile.setSpan(new ForegroundColorSpan(Color.RED), startMobile, endMobile, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtMobileNumber.setHint(strMobile);

        SpannableStringBuilder strAddress = new SpannableStringBuilder();
        strAddress.append("Address");
        int startAddress = strAddress.length();
        strAddress.append("*");
        int endAddress = strAddress.length();
        strAddress.setSpan(new ForegroundColorSpan(Color.RED), startAddress, endAddress, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtAddress.setHint(strAddress);

        SpannableStringBuilder strPostal = new SpannableStringBuilder();
        strPostal.append("Postal Code");
        int startPostal = strPostal.length();
        strPostal.append("*");
        int endPostal = strPostal.length();
        strPostal.setSpan(new ForegroundColorSpan(Color.RED), startPostal, endPostal, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPostalCode.setHint(strPostal);

        SpannableStringBuilder strLatitude = new SpannableStringBuilder();
        strLatitude.append("Latitude");
        int startLatitude = strLatitude.length();
        strLatitude.append("*");
        int endLatitude = strLatitude.length();
        strLatitude.setSpan(new ForegroundColorSpan(Color.RED), startLatitude, endLatitude, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        latET.setHint(strLatitude);

        SpannableStringBuilder strLongitude = new SpannableStringBuilder();
        strLongitude.append("Longitude");
        int startlongitude = strLongitude.length();
        strLongitude.append("*");
        int endlongitude = strLongitude.length();
        strLongitude.setSpan(new ForegroundColorSpan(Color.RED), startlongitude, endlongitude, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        longET.setHint(strLongitude);
    }

    /**
     * Each label is the state name followed by its TIN in brackets, so a state with TIN 27 shows
     * as its name and "(27)". The TINs go into tinNumberList in the same order.
     */
    public void loadStateCodeSpinner() {
        List<StateCode> list = StateCodeDAO.open(getActivity()).getAllStateCodes("");
        List<String> codeList = new ArrayList<String>();

        for (StateCode state : list) {
            codeList.add(state.getStateName() + "(" + state.getTinNumber() + ")");
            tinNumberList.add(state.getTinNumber());
            stateNamesList.add(state.getStateName());

        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, codeList);
        spinnerAdapter.setDropDownViewResource(R.layout.checkedtextview);
        spinnerState.setAdapter(spinnerAdapter);
    }

    /**
     * Resets the text fields and the state spinner, but not the coordinate fields. Requesting the
     * map again runs onMapReady, which reinstalls the tap listener. Exceptions are only printed.
     */
    public void clearText() {
        try {
            txtBusinessName.setText("");
            txtPersonName.setText("");
            txtGSTINNumber.setText("");
            txtFSSAINumber.setText("");
            txtEmailId.setText("");
            txtMobileNumber.setText("");
            txtAddress.setText("");
            txtCity.setText("");
            txtPostalCode.setText("");
            spinnerState.setSelection(0);

            WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(AddCustomersFragment.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
