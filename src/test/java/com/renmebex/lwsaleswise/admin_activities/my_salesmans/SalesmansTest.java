/*
 * Checks the admin's "My Salesmans" screens against what a sales person's phone has done. Each
 * test first logs in as the sales person and acts on that side, such as posting a location or
 * recording a route through RouteLocationServices. openMySalesmans then switches to the admin and
 * leaves the list of two sales people in list. The tests read the login state, open the location
 * screen and its map, or open a route and compare what is drawn with the points sent.
 */
package com.renmebex.lwsaleswise.admin_activities.my_salesmans;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RecordActivity;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RouteLocationServices;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesmansTest {

    private MainActivity main;
    /**
     * Set by openMySalesmans once it holds two rows; tests look rows up in it by email.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Only the backend is prepared here, and each test logs in on its own, because the sales
        // person must act before the admin.
        TestSupport.backend();
    }

    /* Logs in as the admin, on a phone that holds no sales person's session, and opens "My Salesmans". */
    private void openMySalesmans() throws Exception {
        new SettingsMain(RuntimeEnvironment.getApplication()).clear();
        main = TestSupport.login("admin@demo.test", "admin123");
        TestSupport.openDrawerItem(main, R.id.nav_my_salesmans);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = main.findViewById(R.id.salesmanListView);
                // The list is re-read on every poll, because the view may not exist yet when
                // polling begins.
                return list != null && list.getChildCount() == 2;
            }
        });
    }

    private static void waitForMarkerAt(final GoogleMap map, final double lat, final double lng) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expects exactly one marker at exactly these coordinates; == works because the
                // same double literals go in and come out.
                return map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == lat
                        && map.getMarkers().get(0).getPosition().longitude == lng;
            }
        });
    }

    @Test
    public void theListShowsWhichSalesPersonIsLoggedIn() throws Exception {
        // Logging the sales person in first is what the "Logged In" status for Ravi is checked
        // against.
        TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        openMySalesmans();
        View ravi = TestSupport.rowWithText(list, R.id.txtSalesmanEmail, "ravi@demo.test");
        assertEquals("Ravi Patil", ((TextView) ravi.findViewById(R.id.txtSalesmanName)).getText().toString());
        assertEquals("Logged In", ((TextView) ravi.findViewById(R.id.txtSalesmanLoginStatus)).getText().toString());
        View sunita = TestSupport.rowWithText(list, R.id.txtSalesmanEmail, "sunita@demo.test");
        assertEquals("Logged Out", ((TextView) sunita.findViewById(R.id.txtSalesmanLoginStatus)).getText().toString());
    }

    @Test
    public void theLocationScreensMarkerIsWhereThePhoneLastPosted() throws Exception {
        TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // The recording message is set before the service is created, and the fix is settled
        // before destroy.
        new SettingsMain(RuntimeEnvironment.getApplication()).setRecordingMessage("started");
        ServiceController<RouteLocationServices> service = Robolectric.buildService(RouteLocationServices.class).create();
        TestSupport.simulateLocation(18.52, 73.85);
        TestSupport.settle();
        service.destroy();

        openMySalesmans();
        TestSupport.rowWithText(list, R.id.txtSalesmanEmail, "ravi@demo.test").findViewById(R.id.btnGETLocation).performClick();
        final Intent[] intent = new Intent[1];
        // The intent is polled for until the click has led to the location screen being started.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = TestSupport.nextStartedActivity(main, SalesmanLocationActivity.class);
                return intent[0] != null;
            }
        });
        SalesmanLocationActivity screen = Robolectric.buildActivity(SalesmanLocationActivity.class, intent[0]).setup().get();
        GoogleMap map = TestSupport.mapOf(screen.getSupportFragmentManager().findFragmentById(R.id.map));
        // the phone never allowed location: the screen asks for it; refused, it stays empty; allowed, the marker shows
        TestSupport.settle();
        // The request is read from the shadow, and its code and permission array are passed back
        // to onRequestPermissionsResult to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.settle();
        assertEquals(0, map.getMarkers().size());
        // The permission is granted on the application first, so the screen's own check passes
        // when the granted result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForMarkerAt(map, 18.52, 73.85);

        // the phone posts again (same keys as RouteLocationServices); Refresh moves the marker
        TestSupport.call("salesmanCurrentLocation_api/updateSalesmanLocation", "salesman_id", "2", "latitude", "18.6", "longitude", "73.9",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD);
        // Refresh re-reads the location, so the marker must move from 18.52, 73.85 to 18.6, 73.9.
        screen.findViewById(R.id.btnRefreshActivity).performClick();
        waitForMarkerAt(map, 18.6, 73.9);
    }

    @Test
    public void aRouteRecordedByASalesPersonIsListedAndDrawnWithItsPoints() throws Exception {
        MainActivity salesPerson = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        RecordActivity record = TestSupport.openRecordScreen(salesPerson);
        ((Spinner) record.findViewById(R.id.selectBeatsSpinner)).setSelection(1);
        TestSupport.settle();
        // With beat 1 selected, this press makes the record screen start the service whose intent
        // is used below.
        record.findViewById(R.id.floatingActionButton).performClick();
        // The service is built from the intent the record screen started, so it receives that
        // intent's extras.
        ServiceController<RouteLocationServices> service = Robolectric.buildService(RouteLocationServices.class,
                shadowOf(record).getNextStartedService()).create();
        double[][] points = {{18.50, 73.80}, {18.51, 73.81}, {18.52, 73.83}};
        for (double[] point : points) {
            TestSupport.simulateLocation(point[0], point[1]);
            // Three fixes, each settled in turn, give the three points the drawn line must match.
            TestSupport.settle();
        }
        // The second press stops recording, and the test waits for the "Route stored" toast before
        // switching user.
        record.findViewById(R.id.floatingActionButton).performClick();
        service.destroy();
        TestSupport.waitForToast("Route stored");

        openMySalesmans();
        TestSupport.rowWithText(list, R.id.txtSalesmanEmail, "ravi@demo.test").findViewById(R.id.btnGETRoutes).performClick();
        final RecyclerView[] routes = new RecyclerView[1];
        // Waits for the single recorded route to appear in the admin's route list.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                routes[0] = main.findViewById(R.id.routesListView);
                return routes[0] != null && routes[0].getChildCount() == 1;
            }
        });
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("SalesmanRoutesFragment");
        // The map lives in a child fragment of the routes fragment.
        GoogleMap map = TestSupport.mapOf(fragment.getChildFragmentManager().findFragmentById(R.id.map));
        routes[0].getChildAt(0).findViewById(R.id.row_layout).performClick();

        LatLng[] drawn = map.getPolylines().get(0).getPoints().toArray(new LatLng[0]);
        assertEquals(points.length, drawn.length);
        for (int i = 0; i < points.length; i++) {
            // Arrays.toString compares each drawn point exactly with the one sent.
            assertEquals(Arrays.toString(points[i]), Arrays.toString(new double[]{drawn[i].latitude, drawn[i].longitude}));
        }
        // There are two markers, one on the first point and one on the last, checked by latitude.
        assertEquals(2, map.getMarkers().size());
        assertEquals(drawn[0].latitude, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(drawn[2].latitude, map.getMarkers().get(1).getPosition().latitude, 0);
    }
}
