/*
 * Tests the add-customer form reached from the sales person's drawer, against the test backend.
 * setUp stores today's beat, grants location permission and fixes a simulated position before
 * logging in, so the form opens with coordinates filled and new customers tied to beat 2. The
 * tests cover a customer saved offline staying unsynced until the next one added online carries
 * both to the backend, validation that stores nothing on bad input, and the form's GPS listener
 * coping with an early fix and being removed when the form is left. fill types every field except
 * the coordinates and submits; backendCustomer looks a customer up by business name on the
 * backend.
 */
package com.renmebex.lwsaleswise.salesman_activities.add_customers;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Places;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.pojo.Bits;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        Bits beat = new Bits();
        beat.setBitId(2);
        beat.setArea("Baner");
        beat.setCity("Pune");
        // The beat saved here is what the form attaches to new customers; the synced customer's
        // bit_id of 2 comes from it.
        new SettingsMain(RuntimeEnvironment.getApplication()).setTodaysBits(beat);
        // Granting the permission before login lets the form read the location with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.simulateLocation(18.52, 73.85);
        main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
    }

    @Test
    public void aCustomerAddedOfflineWaitsUnsyncedAndGoesWithTheNextOneAddedOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is kept so that connectivity can be restored later with the same
        // object.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openForm();
        assertEquals("18.52", TestSupport.text(main, R.id.latET)); // the current location
        fill("Offline Mart", "offline@shop.test", "9876543210");
        assertEquals("Offline customer Added successfully", ShadowToast.getTextOfLatestToast());
        // Saved with no network, the local row has isSynced 0 and the backend has no such customer
        // yet.
        assertEquals(0, CustomersDAO.open(main).getCustomerByEmail("offline@shop.test").getIsSynced());
        assertNull(backendCustomer("Offline Mart"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        openForm();
        // a dialog over the form pauses and resumes it: the place search still answers
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Settling after the resume lets work queued by onResume run before the search box is
        // used.
        TestSupport.settle();
        Address kothrud = new Address(Locale.ENGLISH);
        kothrud.setAddressLine(0, "Kothrud, Pune");
        kothrud.setCountryCode("IN");
        kothrud.setLatitude(18.5074);
        kothrud.setLongitude(73.8077);
        // The geocoder shadow now answers lookups with this single address, which the suggestion
        // and the chosen coordinates come from.
        shadowOf(Places.GeoDataApi.getGeocoder(main)).setFromLocation(Collections.singletonList(kothrud));
        final AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
        search.setText("Kothrud");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Suggestions arrive asynchronously, so the adapter is polled before the drop-down
                // is opened.
                return search.getAdapter().getCount() > 0;
            }
        });
        search.showDropDown();
        TestSupport.settle(); // the suggestion rows are laid out
        // Choosing the first suggestion fills the search box and, after a further wait, replaces
        // the latitude with the address's.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("Kothrud, Pune", search.getText().toString());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "18.5074".equals(TestSupport.text(main, R.id.latET));
            }
        });
        fill("Shree Stores", "shree@shop.test", "9822012345");
        Dialog result = TestSupport.waitForAlertDialog();
        // Two offline and two synced customers show that the earlier offline customer went up
        // together with the new one, and none failed.
        assertEquals("Total Offline Customers 2\nTotal Sync Customers 2\nTotal Sync Failed Customers 0\n\n",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // button1 is Android's id for an alert dialog's positive button.
        result.findViewById(android.R.id.button1).performClick();

        JSONObject shree = backendCustomer("Shree Stores");
        // The latitude comes from the chosen suggestion, and fssai_no is "FS-" plus the mobile
        // number, as fill types it.
        assertEquals(18.5074, shree.getDouble("latitude"), 1e-9);
        assertEquals("FS-9822012345", shree.getString("fssai_no"));
        assertEquals(2, shree.getInt("bit_id"));
        // Each local copy must be marked synced and carry the id the backend assigned to that
        // business.
        for (String email : new String[]{"offline@shop.test", "shree@shop.test"}) {
            Customers local = CustomersDAO.open(main).getCustomerByEmail(email);
            assertEquals(1, local.getIsSynced());
            assertEquals(backendCustomer(local.getBusinessName()).getInt("id"), local.getId());
        }
    }

    @Test
    public void anEmptyRequiredFieldOrAWrongMobileNumberOrLatitudeStoresNothing() throws Exception {
        openForm();
        // An empty business name is caught first, with a toast.
        fill("", "empty@shop.test", "9876543210");
        assertEquals("Please Fill all values", ShadowToast.getTextOfLatestToast());
        // A mobile number starting with 0 is refused with an error mark on its field.
        fill("Bad Number Traders", "bad@shop.test", "0123456789");
        assertEquals("!", ((EditText) main.findViewById(R.id.txtMobileNumber)).getError().toString());
        // latET is typed before fill because fill leaves the coordinates as they are; two decimal
        // points make the value unparseable.
        TestSupport.type(main, R.id.latET, "18.5.2");
        fill("Bad Latitude Traders", "latitude@shop.test", "9876543210");
        assertEquals("!", ((EditText) main.findViewById(R.id.latET)).getError().toString());
        // None of the three attempts may leave a local row, and the refused number must not reach
        // the backend either.
        assertNull(CustomersDAO.open(main).getCustomerByEmail("empty@shop.test"));
        assertNull(CustomersDAO.open(main).getCustomerByEmail("bad@shop.test"));
        assertNull(CustomersDAO.open(main).getCustomerByEmail("latitude@shop.test"));
        assertNull(backendCustomer("Bad Number Traders"));
    }

    @Test
    public void aFixBeforeTheMapIsReadyCrashesNothingAndLeavingTheFormStopsTheGps() throws Exception {
        final ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // Time 0 makes this fix old, so the form asks the GPS for fresh updates instead of using
        // it.
        gps.simulateLocation(TestSupport.gpsFix(18.52, 73.85, 0)); // an old fix: the form asks the GPS for a fresh one
        // The callback runs as soon as the form's view is created, before its map is ready, and
        // feeds a fresh fix straight into the form; false keeps it to fragments directly in this
        // manager.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment form, View view, Bundle state) {
                if (form instanceof AddCustomersFragment) {
                    // By this point the form has already registered itself as a location listener.
                    assertTrue(gps.getLocationUpdateListeners().contains(form));
                    ((AddCustomersFragment) form).onLocationChanged(TestSupport.gpsFix(18.53, 73.86, System.currentTimeMillis()));
                }
            }
        }, false);
        openForm();
        AddCustomersFragment form = (AddCustomersFragment) main.getSupportFragmentManager().findFragmentByTag("AddCustomersFragment");

        // Leaving for another drawer item must unregister the form from the GPS.
        TestSupport.openDrawerItem(main, R.id.nav_my_orders);
        TestSupport.settle();
        assertFalse(gps.getLocationUpdateListeners().contains(form));
    }

    private void openForm() throws Exception {
        // Settling runs the fragment transaction and queued work so the form's views exist before
        // anything is typed into them.
        TestSupport.openDrawerItem(main, R.id.nav_add_customer);
        TestSupport.settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AddCustomersFragment"));
    }

    private void fill(String business, String email, String mobile) throws Exception {
        TestSupport.type(main, R.id.txtBusinessName, business);
        TestSupport.type(main, R.id.txtPersonName, "Owner");
        TestSupport.type(main, R.id.txtFSSAINumber, "FS-" + mobile);
        TestSupport.type(main, R.id.txtEmailId, email);
        TestSupport.type(main, R.id.txtMobileNumber, mobile);
        TestSupport.type(main, R.id.txtAddress, "Main Road");
        TestSupport.type(main, R.id.txtCity, "Pune");
        TestSupport.type(main, R.id.txtPostalCode, "411038");
        main.findViewById(R.id.btnAddCustomer).performClick();
        // Settling after the click lets work it queued run before the caller asserts.
        TestSupport.settle();
    }

    /* The customer of company 1 with this business name, as the backend lists it, or null. */
    private static JSONObject backendCustomer(String business) throws Exception {
        // The list is read with the admin account, independent of the sales person logged in on
        // the phone.
        JSONArray customers = TestSupport.call("customer_api/getCustomersByCompanyId", "email", "admin@demo.test", "password", "admin123")
                .getJSONObject("data").getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (business.equals(customers.getJSONObject(i).getString("business_name"))) {
                return customers.getJSONObject(i);
            }
        }
        // Null means no customer has that name, which the tests use to assert a customer never
        // reached the backend.
        return null;
    }
}
