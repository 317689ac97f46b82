/*
 * Drives the Sync Data screen of MainActivity against the local sales backend, then reads the
 * local DAOs to see what the syncs stored. setUp logs in, opens the drawer item and keeps the
 * fragment's root view in screen, which every helper clicks through. The backend instance is kept
 * so db() can reach its private JSON by reflection and change backend data between syncs.
 * chooseBeat opens the Sync Customers dialog and waits for its three beats before one is picked.
 */
package com.renmebex.lwsaleswise.salesman_activities.sync_offline_data;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.ProdCategoryDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsDAO;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.Products;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.SalesBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* "Sync Data": products, categories, beats and the chosen beat's customers from the backend into the local database. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SalesBackend backend;
    private View screen;

    @Before
    public void setUp() throws Exception {
        // Kept so db() can change what later syncs receive.
        backend = TestSupport.backend();
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.openDrawerItem(main, R.id.nav_sync_data);
        TestSupport.settle();
        screen = main.getSupportFragmentManager().findFragmentByTag("SyncProductsAndCustomersFragment").getView();
    }

    @Test
    public void aSyncFillsTheLocalTablesAndTheNextOneBringsOnlyTheChangedProduct() throws Exception {
        // The first sync has no earlier date, so it brings all eight seeded products.
        syncProducts("Total Products Sync : 8");
        Map<Integer, Float> prices = localPrices();
        assertEquals(8, prices.size());
        assertEquals(45f, prices.get(3), 0);
        assertEquals(4, ProdCategoryDAO.open(app).getAllCategories("").size());

        // The beat at position 1 has one customer on the backend.
        syncCustomersOfBeat(1, "Hadapsar, Pune");
        List<String> names = localCustomers();
        assertEquals(1, names.size());
        assertEquals("Hadapsar Super Mart", names.get(0));

        // the backend changes product 3's price, with paise, after the phone's sync (there is no endpoint for it)
        JSONObject peanuts = db().getJSONArray("products").getJSONObject(2);
        // A last_updated later than the phone's sync makes this the only product the incremental
        // sync returns.
        peanuts.put("unit_price", 47.5).put("last_updated", "2999-01-01 00:00:00");
        syncProducts("Total Products Sync : 1");
        // Only product 3's price may change; the other seven keep what the first sync stored.
        prices.put(3, 47.5f);
        assertEquals(prices, localPrices());
    }

    @Test
    public void aCustomerAddedOnThePhoneAndNotYetSentSurvivesACustomerSync() throws Exception {
        // Marked unsynced, so the customer sync must leave it in place.
        Customers local = new Customers();
        local.setBusinessName("New Corner Shop");
        local.setCompanyId(1);
        local.setSalesmanId("2");
        local.setBitId(1);
        local.setIsSynced(0);
        CustomersDAO.open(app).insertCustomer(local);

        syncCustomersOfBeat(0, "Kothrud, Pune");
        List<String> names = localCustomers();
        // Four names: the local customer kept beside those the sync brought.
        assertEquals(4, names.size());
        assertTrue(names.contains("New Corner Shop"));
        assertTrue(names.contains("Om Sai Provisions"));
        assertEquals(1, CustomersDAO.open(app).getAllUnSyncedCustomers("1", "2", "").size());
    }

    @Test
    public void aSyncThatCannotReadAnEntryKeepsTheLocalTablesAndLeavesNoTransactionOpen() throws Exception {
        syncCustomersOfBeat(1, "Hadapsar, Pune");
        // Removing case_size from the last product makes the sync fail partway through its list.
        db().getJSONArray("products").getJSONObject(7).remove("case_size");
        screen.findViewById(R.id.btn_SyncProducts).performClick();
        TestSupport.waitForToast("Something Went wrong.. Please Update Product Again");
        assertFalse(DatabaseHandler.getHelper(app).getWritableDatabase().inTransaction());
        // None of the products read before the failure are kept, and this test stored none
        // earlier.
        assertEquals(0, localPrices().size());

        // Cleared so the wait below sees the second toast and not the first.
        ShadowToast.reset();
        db().getJSONArray("customers").getJSONObject(0).remove("phone");
        chooseBeat(0, "Kothrud, Pune").findViewById(R.id.btn_Sync).performClick();
        TestSupport.waitForToast("Something Went wrong.. Please Update Product Again");
        assertFalse(DatabaseHandler.getHelper(app).getWritableDatabase().inTransaction());
        // Still only the customer stored by the earlier beat sync.
        assertEquals(1, localCustomers().size());
    }

    @Test
    public void aSyncWhoseRequestFailsWithoutAResponseLeavesNoProgressShowing() throws Exception {
        // The products request fails with no response at all.
        TestSupport.cutOff("GET_PRODUCTS_SYNCED_DATA");
        screen.findViewById(R.id.btn_SyncProducts).performClick();
        TestSupport.settle();
        Dialog beats = chooseBeat(0, "Kothrud, Pune");
        TestSupport.cutOff("GET_CUSTOMERS");
        beats.findViewById(R.id.btn_Sync).performClick();
        TestSupport.settle();
        // The progress dialog the failed sync showed is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, localCustomers().size());
    }

    private JSONObject db() throws Exception {
        // The field is private, so reflection is used to reach the backend's live data.
        Field db = SalesBackend.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JSONObject) db.get(backend);
    }

    private void syncProducts(String expected) throws Exception {
        screen.findViewById(R.id.btn_SyncProducts).performClick();
        TestSupport.waitForText((TextView) screen.findViewById(R.id.txtSyncStatus), expected);
    }

    private void syncCustomersOfBeat(int position, String beat) throws Exception {
        chooseBeat(position, beat).findViewById(R.id.btn_Sync).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.txtSyncStatus)).getText().toString().startsWith("Customers Sync Completed");
            }
        });
    }

    /* The Sync Customers dialog, once its beats have loaded and that one is chosen. */
    private AlertDialog chooseBeat(int position, String beat) throws Exception {
        screen.findViewById(R.id.btn_SyncCustomers).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final Spinner beats = dialog.findViewById(R.id.selectBeatsSpinner);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter exists and holds all three beats before a position is
                // selected.
                return beats.getAdapter() != null && beats.getAdapter().getCount() == 3;
            }
        });
        beats.setSelection(position);
        TestSupport.settle();
        // Confirms the position picked the named beat.
        assertEquals(beat, beats.getSelectedItem());
        return dialog;
    }

    private Map<Integer, Float> localPrices() {
        Map<Integer, Float> prices = new HashMap<>();
        for (Products product : ProductsDAO.open(app).getAllProducts("")) {
            // Keyed by product id, so two whole maps can be compared at once.
            prices.put(product.getId(), product.getUnitSellPrice());
        }
        return prices;
    }

    private List<String> localCustomers() {
        List<String> names = new ArrayList<>();
        for (Customers customer : CustomersDAO.open(app).getAllCustomers("1", "2", "")) {
            names.add(customer.getBusinessName());
        }
        return names;
    }
}
