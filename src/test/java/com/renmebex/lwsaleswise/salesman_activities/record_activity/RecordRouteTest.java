/*
 * Runs RecordActivity under Robolectric against the local sales backend and checks where a
 * recorded route ends up. Each test logs in and starts the route from the floating button. It then
 * builds the RouteLocationServices the screen asked for, feeds fixes from FIXES through
 * TestSupport.simulateLocation, and stops the route. It then checks the map's last polyline, the
 * routes the backend returns for sales person 2 and the local table of unsynced routes. The
 * service controller is kept in a field so tearDown can destroy it. Expected distances are rebuilt
 * here with Location.distanceTo, so they match however the app sums the legs.
 */
package com.renmebex.lwsaleswise.salesman_activities.record_activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Recording the day's route on RecordActivity, with fixes fed through Robolectric's location shadow. */
@RunWith(RobolectricTestRunner.class)
public class RecordRouteTest {

    /**
     * Three fixes give two legs. A route holding all three has the distance of both legs summed,
     * and a route holding one fix has distance 0.
     */
    private static final double[][] FIXES = {{18.5074, 73.8077}, {18.5031, 73.815}, {18.5102, 73.8004}};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startRequestedService. It is set back to null after a manual destroy, so tearDown
     * only destroys a service that was never destroyed.
     */
    private ServiceController<RouteLocationServices> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Granted before any screen is built, since every test records fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This starting fix is not one of FIXES. The point counts asserted below equal only the
        // fixes fed after the start, so it must not count toward a route.
        TestSupport.simulateLocation(18.5, 73.8);
    }

    @After
    public void tearDown() {
        // Null when the test never started the service, or already destroyed it itself.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void aRecordedRouteReachesTheBackendWithItsPointsAndDistanceAndIsMarkedSynced() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        RecordActivity record = TestSupport.openRecordScreen(main);
        ((Spinner) record.findViewById(R.id.selectBeatsSpinner)).setSelection(1);
        // Holds recording back until the chosen beat's three customers are in the local database.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CustomersDAO.open(app).getAllCustomersByBitID("1", "2", "1", "").size() == 3;
            }
        });

        TextView button = record.findViewById(R.id.floatingActionButton);
        // The same button starts and stops the route; its label shows which click comes next.
        button.performClick();
        assertEquals("Stop My Route", button.getText().toString());
        // Robolectric only records the screen's startService call, so the service has to be built
        // here.
        startRequestedService();
        feedFixes(0, FIXES.length);
        GoogleMap map = mapOf(record);
        // One point per fed fix, so 3, on the newest polyline.
        assertEquals(FIXES.length, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());

        button.performClick();
        assertEquals("Start My Route", button.getText().toString());
        // Polls until the backend answers with success and nothing is left unsynced locally, then
        // requires exactly one stored route.
        JSONObject route = waitForStoredRoutes(1).getJSONObject(0);
        assertEquals(FIXES.length, points(route));
        // A tolerance of 0.011 km lets a distance rounded to two decimals pass.
        assertEquals(expectedKm(0, FIXES.length), route.getDouble("distance"), 0.011);
        assertTrue(LocationDAO.open(app).getAllUnSyncedRoutes("2", "").isEmpty());

        // The backup button is expected to open a chooser around a share intent whose stream is
        // the backup file, with read permission granted on its URI.
        record.findViewById(R.id.bckDB).performClick();
        Intent chooser = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri backup = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("lwsaleswise.bck", backup.getLastPathSegment());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the backup stays in the app's own files, out of the shared storage other apps read
        assertTrue(new File(record.getFilesDir(), "Database/lwsaleswise.bck").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Database/lwsaleswise.bck").exists());
    }

    @Test
    public void resumingAnUnfinishedRouteGoesOnWithItsPointsAndDistance() throws Exception {
        // Option 0 of the dialog continues the old route: one route holding all three fixes.
        JSONArray routes = leaveARouteUnfinishedThenChoose(0);
        assertEquals(1, routes.length());
        assertEquals(FIXES.length, points(routes.getJSONObject(0)));
        assertEquals(expectedKm(0, FIXES.length), routes.getJSONObject(0).getDouble("distance"), 0.011);
    }

    @Test
    public void savingAnUnfinishedRouteUploadsItBesideTheNewOne() throws Exception {
        // Option 1 stores the old route and starts another. The backend then holds one route with
        // the first two fixes and one with only the last fix, whose distance is 0.
        JSONArray routes = leaveARouteUnfinishedThenChoose(1);
        assertEquals(2, routes.length());
        // The test does not rely on the backend's order, so the saved route is found by its point
        // count.
        JSONObject saved = points(routes.getJSONObject(0)) == 2 ? routes.getJSONObject(0) : routes.getJSONObject(1);
        JSONObject fresh = saved == routes.getJSONObject(0) ? routes.getJSONObject(1) : routes.getJSONObject(0);
        assertEquals(2, points(saved));
        assertEquals(expectedKm(0, 2), saved.getDouble("distance"), 0.011);
        assertEquals(1, points(fresh));
        assertEquals(0, fresh.getDouble("distance"), 0);
    }

    @Test
    public void aRouteWhoseStoredPointsDontReadDoesNotHoldBackTheRecordedOne() throws Exception {
        // A local route row for sales person 2 that is finished, not synced and has empty
        // route_data. It sits ahead of the recorded route in the upload queue.
        ContentValues unreadable = new ContentValues();
        unreadable.put("route_data", "");
        unreadable.put("route_is_alive", 0);
        unreadable.put("route_is_synced", 0);
        unreadable.put("salesman_id", 2);
        DatabaseHandler.getHelper(app).getWritableDatabase().insert("tbl_salesman_route", null, unreadable);
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, TestSupport.nextStartedActivity(main, RecordActivity.class)).setup().get();
        record.findViewById(R.id.floatingActionButton).performClick();
        startRequestedService();
        feedFixes(0, FIXES.length);
        record.findViewById(R.id.floatingActionButton).performClick();
        // Exactly one unsynced route is left, the unreadable one. The recorded route went through
        // anyway.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocationDAO.open(app).getAllUnSyncedRoutes("2", "").size() == 1;
            }
        });
        JSONObject routes = TestSupport.call("salesmanRoute_api/getSalesmanRoutes",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "salesman_id", "2");
        assertEquals(FIXES.length, points(routes.getJSONObject("data").getJSONArray("routes").getJSONObject(0)));
    }

    @Test
    public void reopenedWhileTheRouteIsRecordedTheScreenShowsItsNewPointsAndTheLeftOneIsLetGo() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        Intent recordIntent = TestSupport.nextStartedActivity(main, RecordActivity.class);
        ActivityController<RecordActivity> left = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup();
        left.get().findViewById(R.id.floatingActionButton).performClick();
        startRequestedService();
        feedFixes(0, 2);
        GoogleMap leftMap = mapOf(left.get());
        // The first screen is torn down while the service keeps recording.
        left.pause().stop().destroy();

        // Makes ActivityManager report RouteLocationServices as running, so the new screen finds a
        // route already being recorded.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RouteLocationServices.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup().get();
        TestSupport.settle();
        feedFixes(2, FIXES.length);
        GoogleMap map = mapOf(record);
        // The new screen shows all three points: the two recorded before it opened and the one fed
        // after.
        assertEquals(FIXES.length, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
        // The destroyed screen's camera stays on the second fix, so the third fix never reached
        // it.
        assertEquals(FIXES[1][0], leftMap.getCameraPosition().target.latitude, 0);
    }

    /* Records two fixes, ends the app without stopping, reopens the screen, picks an option of its
       "Route Available" dialog, records the last fix and stops; returns the routes the backend got. */
    private JSONArray leaveARouteUnfinishedThenChoose(int option) throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        Intent recordIntent = TestSupport.nextStartedActivity(main, RecordActivity.class);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup().get();
        record.findViewById(R.id.floatingActionButton).performClick();
        startRequestedService();
        feedFixes(0, 2);
        // Ending the service and the screen without the stop click leaves the route unfinished in
        // the local database.
        service.destroy();
        service = null;
        record.finish();

        record = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup().get();
        TestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two choices, as the two tests use them: index 0 continues the route, index 1 keeps it
        // and starts afresh.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, option, option);
        startRequestedService();
        feedFixes(2, FIXES.length);
        record.findViewById(R.id.floatingActionButton).performClick();
        // Option 0 ends with one stored route, option 1 with two.
        return waitForStoredRoutes(option + 1);
    }

    /* Starts the service the screen asked for, as the system would. */
    private void startRequestedService() {
        // Fails unless the last service the screen asked for is RouteLocationServices. It is then
        // started with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RouteLocationServices.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(RouteLocationServices.class, intent).create().startCommand(0, 1);
    }

    private void feedFixes(int from, int to) throws Exception {
        // Fixes from index from up to, but not including, to. The settle after each lets the app
        // handle them one at a time in order.
        for (int i = from; i < to; i++) {
            TestSupport.simulateLocation(FIXES[i][0], FIXES[i][1]);
            TestSupport.settle();
        }
    }

    /**
     * Sums the legs between consecutive fixes in the range, in km. For example, (0, 2) is the
     * single leg from fix 0 to fix 1 in metres divided by 1000, and (2, 3) has no legs and gives
     * 0.
     */
    private static double expectedKm(int from, int to) {
        double km = 0;
        for (int i = from + 1; i < to; i++) {
            Location a = new Location("");
            a.setLatitude(FIXES[i - 1][0]);
            a.setLongitude(FIXES[i - 1][1]);
            Location b = new Location("");
            b.setLatitude(FIXES[i][0]);
            b.setLongitude(FIXES[i][1]);
            km += a.distanceTo(b) / 1000;
        }
        return km;
    }

    private static GoogleMap mapOf(RecordActivity record) throws Exception {
        // The record fragment is placed in android.R.id.content, and the map lives in its child
        // fragment manager.
        RecordActivityFragment fragment = (RecordActivityFragment) record.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return TestSupport.mapOf(fragment.getChildFragmentManager().findFragmentById(R.id.map_fragment));
    }

    private static int points(JSONObject route) throws Exception {
        // Counts the points by splitting on "<trkpt": n tags give n+1 pieces when text follows the
        // last one, so minus one gives n.
        return route.getString("route_info").split("<trkpt").length - 1;
    }

    /* The routes the backend holds for the sales person, once the uploads have reached it and the app marked them synced. */
    private JSONArray waitForStoredRoutes(int count) throws Exception {
        // A one-element array lets the anonymous Callable hand back the last response it fetched.
        final JSONObject[] routes = new JSONObject[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                routes[0] = TestSupport.call("salesmanRoute_api/getSalesmanRoutes",
                        "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "salesman_id", "2");
                return routes[0].getBoolean("success") && LocationDAO.open(app).getAllUnSyncedRoutes("2", "").isEmpty();
            }
        });
        // Taken from the last poll, the one that ended the wait.
        JSONArray list = routes[0].getJSONObject("data").getJSONArray("routes");
        assertEquals(count, list.length());
        return list;
    }
}
