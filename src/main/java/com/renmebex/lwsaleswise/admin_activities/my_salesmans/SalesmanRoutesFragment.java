/*
 * Posts the sales person's id, with the admin's stored credentials, to SALESMAN_ROUTES and lists
 * each returned route through ItemSalesmanRoutesAdapter. The map loads asynchronously while the
 * request runs, and drawing needs both to be ready. A tap before onMapReady has set mMap shows
 * only a toast. Each drawing clears the map first, so only one route is on screen at a time, and
 * the camera moves to its start.
 */
package com.renmebex.lwsaleswise.admin_activities.my_salesmans;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemSalesmanRoutesAdapter;
import com.renmebex.lwsaleswise.helper.SalesmanRouteItemClickListner;
import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.pojo.Salesmans;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * A sales person's recorded routes (the "salesmansData" argument); a route's row draws it on the
 * map from the points of its GPX text, with start and end markers.
 */
public class SalesmanRoutesFragment extends Fragment implements OnMapReadyCallback {

    View view;
    /**
     * Null until onMapReady runs.
     */
    GoogleMap mMap;
    RecyclerView routesListView;
    TextView txtError;
    SettingsMain settingsMain;
    /**
     * The fragment must be created with a Salesmans under "salesmansData"; without one,
     * onCreateView throws.
     */
    Salesmans salesmans;
    /**
     * Cleared and refilled on each successful reply.
     */
    ArrayList<SalesmanRoutes> listItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salesman_routes, container, false);
        settingsMain = new SettingsMain(getActivity());
        salesmans = (Salesmans) getArguments().getSerializable("salesmansData");
        getActivity().setTitle(salesmans.getSalesmanName() + " Routes");
        routesListView = view.findViewById(R.id.routesListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        routesListView.setLayoutManager(linearLayoutManager);
        txtError = view.findViewById(R.id.txtError);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        getRoutesList();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void getRoutesList() {
        if (!SettingsMain.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
            return;
        }
        SettingsMain.showDilog(getActivity());
        RequestParams params = new RequestParams();
        params.put("company_id", settingsMain.getSalesPersonCompnyId());
        params.put("admin_id", settingsMain.getUserLogin());
        params.put("email", settingsMain.getUserName());
        params.put("password", settingsMain.getUserPassword());
        params.put("salesman_id", salesmans.getId());
        UrlController.saleswise_post(getActivity(), UrlController.SALESMAN_ROUTES, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("SALESMAN_ROUTES", "" + response);
                try {
                    if (response.getBoolean("success")) {
                        // Expects data.routes as an array of objects with id, salesman_id,
                        // start_time, route_date, start_address, end_address, distance and
                        // route_info. Any missing key throws into the catch below, and the list is
                        // then not shown.
                        JSONArray routes = response.getJSONObject("data").getJSONArray("routes");
                        listItems.clear();
                        for (int i = 0; i < routes.length(); i++) {
                            JSONObject routeObj = routes.getJSONObject(i);
                            SalesmanRoutes route = new SalesmanRoutes();
                            route.setRouteId(routeObj.getInt("id"));
                            route.setSalesmanId(routeObj.getInt("salesman_id"));
                            route.setStartDate(routeObj.getString("start_time"));
                            route.setRouteDate(routeObj.getString("route_date"));
                            route.setStartAddress(routeObj.getString("start_address"));
                            route.setLastAddress(routeObj.getString("end_address"));
                            route.setTotalDistance(routeObj.getDouble("distance"));
                            // route_info holds the GPX text that routePoints parses when the row
                            // is tapped.
                            route.setRouteInfo(routeObj.getString("route_info"));
                            listItems.add(route);
                        }
                        routesListView.setVisibility(View.VISIBLE);
                        txtError.setVisibility(View.GONE);
                        showRoutesList();
                    } else {
                        routesListView.setVisibility(View.GONE);
                        txtError.setVisibility(View.VISIBLE);
                        txtError.setText(response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is closed on every path, including after a parse error.
                SettingsMain.hideDilog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.d("SALESMAN_ROUTES", "" + res + t);
                SettingsMain.hideDilog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.d("SALESMAN_ROUTES", "" + errorResponse + t);
                SettingsMain.hideDilog();
            }
        });
    }

    private void showRoutesList() {
        ItemSalesmanRoutesAdapter adapter = new ItemSalesmanRoutesAdapter(getActivity(), listItems);
        adapter.setOnItemClickListner(new SalesmanRouteItemClickListner() {
            @Override
            public void onItemClick(SalesmanRoutes route) {
                drawRoute(route);
            }
        });
        routesListView.setAdapter(adapter);
    }

    private void drawRoute(SalesmanRoutes route) {
        ArrayList<LatLng> points = routePoints(route.getRouteInfo());
        // An empty list covers both a route without trkpt elements and GPX text that could not be
        // parsed before its first point.
        if (mMap == null || points.isEmpty()) {
            Toast.makeText(getActivity(), "No route points found", Toast.LENGTH_SHORT).show();
            return;
        }
        mMap.clear();
        mMap.addPolyline(new PolylineOptions().width(5).color(Color.BLUE).addAll(points));
        mMap.addMarker(new MarkerOptions().position(points.get(0)).title("Start: " + route.getStartAddress())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));
        // With a single point, the start and end markers sit on the same spot.
        mMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("End: " + route.getLastAddress())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // The camera centres on the first point at zoom 15.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(points.get(0)).zoom(15).build()));
    }

    /* The track points (<trkpt lat=".." lon="..">) of the GPX text the sales person's app uploaded. */
    private ArrayList<LatLng> routePoints(String gpx) {
        ArrayList<LatLng> points = new ArrayList<>();
        try {
            // Only start tags named trkpt are used, so child elements such as ele and time are
            // passed over. Attributes are read with a null namespace.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(gpx));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("trkpt")) {
                    // A trkpt without lat or lon makes parseDouble throw and stops parsing; the
                    // points read before it are kept, and the same holds for malformed XML.
                    points.add(new LatLng(Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null, so callers only need to check isEmpty.
        return points;
    }
}
