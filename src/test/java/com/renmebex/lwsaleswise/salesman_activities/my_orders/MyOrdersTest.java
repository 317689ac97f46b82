/*
 * Robolectric tests that drive the salesman's My Orders screen against the sales backend handed
 * out by TestSupport. Each test logs in and reaches the Myorders fragment through open, then
 * searches by date or by invoice number and waits on the list through orders. What the screen
 * shows is checked against the sale record fetched straight from the backend with invoice, so the
 * screen and the stored sale have to agree. The backend is kept in a field so that one test can
 * change its private data through reflection.
 */
package com.renmebex.lwsaleswise.salesman_activities.my_orders;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrdersActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.SalesBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * Set by open and read by orders and by the tests, so any view lookup on it must come after
     * open.
     */
    private MainActivity main;
    /**
     * Kept from setUp so a test can reach the backend's private db field by reflection.
     */
    private SalesBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    private Myorders open(String email, String password) throws Exception {
        // The drawer click only commits the fragment transaction, so it is executed at once.
        // Without that, findFragmentByTag could return null. The fragment is returned so that a
        // test can later spot a reload by identity.
        main = TestSupport.login(email, password);
        TestSupport.openDrawerItem(main, R.id.nav_my_orders);
        main.getSupportFragmentManager().executePendingTransactions();
        return (Myorders) main.getSupportFragmentManager().findFragmentByTag("Myorders");
    }

    /* The orders list, once it has that many rows. */
    private RecyclerView orders(final int rows) throws Exception {
        final RecyclerView list = main.findViewById(R.id.salesmanOrderlist);
        // The adapter stays null until a search returns results, so the check tests for null
        // before it counts the rows.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be exactly rows, so a list showing some other count does not end
                // the wait.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    /* The backend's own view of a sale: its invoice details. */
    private static JSONObject invoice(String email, String password, int saleId) throws Exception {
        // Goes straight to the endpoint with the given credentials, without the app, and unwraps
        // data, which holds invoiceDetails and invoiceItemsDetails.
        return TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId", "email", email, "password", password,
                "invoice_id", String.valueOf(saleId)).getJSONObject("data");
    }

    @Test
    public void ordersFoundByDatesShowTheirInvoiceExportAsCsvAndAPendingOneIsEdited() throws Exception {
        // A date search over the first quarter of 2025 expects three rows: INV-0004 at row 0 and
        // the pending INV-0001 at row 2.
        open(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        ((RadioButton) main.findViewById(R.id.radiodate)).setChecked(true);
        ((TextView) main.findViewById(R.id.from_date)).setText("01-01-2025");
        ((TextView) main.findViewById(R.id.to_date)).setText("31-03-2025");
        main.findViewById(R.id.btn_searchbydate).performClick();
        RecyclerView list = orders(3);
        assertEquals("INV-0004", ((TextView) TestSupport.row(list, 0).findViewById(R.id.txtInvoiceNo)).getText().toString());
        assertEquals("Pending", ((TextView) TestSupport.row(list, 2).findViewById(R.id.txtStatus)).getText().toString());
        // The total is compared as displayed text, so this also fixes its formatting as 3969.6.
        assertEquals("3969.6", ((TextView) TestSupport.row(list, 2).findViewById(R.id.txtTotalAmt)).getText().toString());

        // tick INV-0004 and INV-0001, export them as CSV into the invoice folder
        TestSupport.row(list, 0).findViewById(R.id.chekboxselect).performClick();
        TestSupport.row(list, 2).findViewById(R.id.chekboxselect).performClick();
        // Drains the queue of started activities so that the next getNextStartedActivity sees only
        // the viewer the export opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pass over what the app started before (a permission request)
        }
        main.findViewById(R.id.exportbtn).performClick();
        // The CSV share button in the export dialog is expected to write the file and then launch
        // a viewer, and the wait below is for that launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.csvsharebtn).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek rather than get, so the intent stays queued for the assertion that follows.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // Only files[0] is read, so the check depends on this export being the first file listed
        // in the folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "LwSaleswise/Invoice").listFiles();
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains("INV-0004") && csv.contains("INV-0001"));
        // INV-0002 was not ticked, so its absence shows that only the selected rows are exported.
        assertFalse(csv.contains("INV-0002"));

        // the pending invoice's details: its lines and total
        JSONObject before = invoice(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD, 1);
        TestSupport.row(list, 2).findViewById(R.id.row_layout).performClick();
        Dialog details = TestSupport.waitForDialogWith(R.id.btn_edit);
        ListView lines = details.findViewById(R.id.invoiceProductList);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(before.getJSONObject("invoiceDetails").getDouble("grand_total"),
                Double.parseDouble(((TextView) details.findViewById(R.id.txtGrandTotal)).getText().toString()), 0.01);

        // edit: the first line's quantity becomes 3, saved over the same invoice
        details.findViewById(R.id.btn_edit).performClick();
        // The edit button only starts an intent. The test builds PlaceOrdersActivity from that
        // intent itself, because Robolectric does not launch started activities.
        PlaceOrdersActivity edit = Robolectric.buildActivity(PlaceOrdersActivity.class,
                TestSupport.nextStartedActivity(main, PlaceOrdersActivity.class)).setup().get();
        ListView cart = edit.findViewById(R.id.product_cart_listview);
        assertEquals(2, cart.getAdapter().getCount());
        // Position 0 opens the quantity dialog for the first line, and button1 is that dialog's
        // positive button.
        cart.performItemClick(null, 0, 0);
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.editproductquantity)).setText("3");
        quantity.findViewById(android.R.id.button1).performClick();
        // Idles the main looper so the cart change posted by OK takes effect before saving.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btn_save_for_invoice).performClick();
        // Saving runs asynchronously, so the test polls the backend until the first item's
        // quantity reads 3.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return invoice(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD, 1)
                        .getJSONArray("invoiceItemsDetails").getJSONObject(0).getInt("quantity") == 3;
            }
        });
        JSONObject after = invoice(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD, 1);
        // Still two lines and the same invoice number show that invoice 1 was updated in place
        // rather than saved as a new sale.
        assertEquals(2, after.getJSONArray("invoiceItemsDetails").length());
        assertEquals("INV-0001", after.getJSONObject("invoiceDetails").getString("invoice_number"));
    }

    @Test
    public void aStatusSetFromTheRowReachesTheBackendAndTheScreenReloads() throws Exception {
        // Logs in as a second salesperson whose invoice 3 is INV-0003. The fragment is kept so its
        // replacement can be detected.
        final Myorders screen = open("sunita@demo.test", "sunita123");
        ((EditText) main.findViewById(R.id.edInvoiceno)).setText("INV-0003");
        main.findViewById(R.id.btn_search).performClick();
        TestSupport.row(orders(1), 0).findViewById(R.id.btnUpdateDeliveryStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbDelivered)).setChecked(true);
        dialog.findViewById(R.id.btnUpdate).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen reloads by putting a new fragment under the same tag, so a different
                // instance means the reload is done.
                return main.getSupportFragmentManager().findFragmentByTag("Myorders") != screen;
            }
        });
        // rbDelivered was chosen, and the backend stores that choice as status 1.
        assertEquals(1, invoice("sunita@demo.test", "sunita123", 3).getJSONObject("invoiceDetails").getInt("status"));
    }

    @Test
    public void anInvoiceNumberThatMatchesNothingSaysSo() throws Exception {
        open(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        ((EditText) main.findViewById(R.id.edInvoiceno)).setText("INV-9999");
        main.findViewById(R.id.btn_search).performClick();
        TestSupport.waitForToast("No Invoice found");
        // A search with no match never sets an adapter, so the adapter is still null after the
        // toast.
        assertNull(((RecyclerView) main.findViewById(R.id.salesmanOrderlist)).getAdapter());
    }

    @Test
    public void detailsOrPaymentsThatCannotBeLoadedLeaveNoProgressShowing() throws Exception {
        open(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        ((EditText) main.findViewById(R.id.edInvoiceno)).setText("INV-0001");
        main.findViewById(R.id.btn_search).performClick();
        View row = TestSupport.row(orders(1), 0);
        // the backend no longer finds the invoice (there is no endpoint to delete one)
        Field db = SalesBackend.class.getDeclaredField("db");
        db.setAccessible(true);
        ((JSONObject) db.get(backend)).getJSONArray("sales").getJSONObject(0).put("company_id", 99);
        row.findViewById(R.id.row_layout).performClick();
        // settle lets the failed lookup finish, so the dialog it showed must then be dismissed.
        TestSupport.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // requests that fail without a response body
        TestSupport.cutOff("GETSALESRECORD");
        // Both cut-offs stay in place for the loop, which opens the details and then the payments
        // from the same row.
        TestSupport.cutOff("GET_PAYMENTS_AGAINST_INVOICE");
        for (int button : new int[]{R.id.row_layout, R.id.btnViewPayments}) {
            row.findViewById(button).performClick();
            TestSupport.settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
