/*
 * Covers login, logout and the Home screen under Robolectric, with TestSupport.backend() serving
 * the app's API in setUp. A good login must store the user's id and type in SettingsMain and show
 * the sales person's drawer; logout must clear the flag both locally and on the backend; a bad
 * login must leave the stored state untouched. Home is checked for listing the beat's customers,
 * for holding location listeners only while resumed, and for uploading stored routes at login
 * while passing over one whose point data cannot be read.
 */
package com.renmebex.lwsaleswise.home;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.login.LoginActivity;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.RecordActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void aGoodLoginLandsOnHomeWithTheSalesPersonsDrawer() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);

        // The stored login value is the backend's user id, 2 for this sales person, the same id
        // the logout test finds in the admin's salesman list.
        assertEquals("2", new SettingsMain(main).getUserLogin());
        assertEquals("sales person", new SettingsMain(main).getUserType());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_home).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        // no route is being recorded yet, so Home sends the sales person to the record screen
        assertEquals(RecordActivity.class.getName(), TestSupport.nextStartedActivity(main, RecordActivity.class).getComponent().getClassName());
    }

    @Test
    public void logoutMarksTheUserLoggedOutAndReturnsToLogin() throws Exception {
        final MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.openDrawerItem(main, R.id.nav_logout);
        // Logout goes through the network, so the test polls until the LoginActivity start is
        // recorded before checking the state it leaves behind.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.nextStartedActivity(main, LoginActivity.class) != null;
            }
        });

        // "0" in SettingsMain means nobody is logged in, and MainActivity must finish rather than
        // stay under the login screen.
        assertEquals("0", new SettingsMain(main).getUserLogin());
        assertTrue(main.isFinishing());
        // The admin's salesman list shows whether the backend recorded the logout; the first entry
        // is checked to carry the sales person's id before its login_status is read.
        JSONObject ravi = TestSupport.call("salesman_api/getSalesmansData", "email", "admin@demo.test", "password", "admin123",
                "company_id", "1", "admin_id", "1").getJSONObject("data").getJSONArray("salesmans").getJSONObject(0);
        assertEquals(2, ravi.getInt("id"));
        assertEquals(0, ravi.getInt("login_status"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() throws Exception {
        // The login screen is built on its own rather than through TestSupport.login, so the test
        // controls each field and click.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.txtEmail, TestSupport.SALES_PERSON);
        login.findViewById(R.id.btnLogin).performClick();
        // Only the email is filled, so the app refuses with its own message before any request is
        // made.
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());

        TestSupport.type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // This message comes back from the server, so the test waits for it instead of reading the
        // latest toast at once.
        TestSupport.waitForToast("Invalid email or password");
        // A refused login must start no activity and keep the stored login at "0".
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("0", new SettingsMain(login).getUserLogin());
    }

    @Test
    public void homeListsTodaysBeatCustomersFromTheBackend() throws Exception {
        // A route started on beat 1 is set up before login, so Home has a beat to show and
        // customers to list for it.
        TestSupport.routeStartedOn(1, "Kothrud", "Pune");
        TestSupport.simulateLocation(18.5, 73.8);

        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // the first launch asks for the location, and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.settle();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting only for a non-empty adapter and then asserting exactly three makes a
                // wrong count fail as a mismatch rather than as a timeout.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Kothrud, Pune", ((android.widget.TextView) main.findViewById(R.id.selectedBit)).getText().toString());
    }

    @Test
    public void homeLeavesTheLocationAloneWhilePausedAndFollowsItAgainOnResume() throws Exception {
        TestSupport.routeStartedOn(1, "Kothrud", "Pune");
        // Granting the permission before login lets Home start following the location at once,
        // with no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.simulateLocation(18.5, 73.8);
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.settle();
        ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // The location manager shadow records the registered listeners, so a non-empty set shows
        // Home is subscribed while resumed.
        assertFalse(gps.getLocationUpdateListeners().isEmpty());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // After onPause no listener may remain; after onResume and settle one must be registered
        // again.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestSupport.settle();
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void anOfflineRouteWithUnreadablePointsIsPassedOverAndTheNextOneGoesUp() throws Exception {
        // The first stored route has empty point data, which the upload cannot turn into a track.
        storeEndedRoute("");
        // The second holds two readable points separated by a comma, each with '#'-separated
        // fields.
        storeEndedRoute("18.5074#73.8077#1700000000000,18.5031#73.815#1700000060000");
        TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one route stays unsynced once the login sync has run: the unreadable one
                // is passed over while the other goes up.
                return LocationDAO.open(RuntimeEnvironment.getApplication()).getAllUnSyncedRoutes("2", "").size() == 1;
            }
        });
        JSONArray routes = TestSupport.call("salesmanRoute_api/getSalesmanRoutes", "email", TestSupport.SALES_PERSON,
                "password", TestSupport.SALES_PASSWORD, "salesman_id", "2").getJSONObject("data").getJSONArray("routes");
        assertEquals(1, routes.length());
        // Splitting the uploaded route_info on "<trkpt" gives three pieces for two track points,
        // so both stored points reached the backend.
        assertEquals(3, routes.getJSONObject(0).getString("route_info").split("<trkpt").length);
    }

    /* An ended, unsynced route of the sales person, as the record screen leaves it in the database. */
    private static void storeEndedRoute(String points) {
        ContentValues route = new ContentValues();
        route.put("route_start_date", "2024-01-08 09:00:00");
        route.put("route_end_date", "2024-01-08 18:00:00");
        route.put("route_data", points);
        route.put("route_distance", 0.9);
        route.put("route_is_alive", 0);
        route.put("route_is_synced", 0);
        route.put("salesman_id", 2);
        // The row is inserted through the app's database helper before any login, so the sync that
        // runs after login finds it.
        DatabaseHandler.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_salesman_route", null, route);
    }
}
