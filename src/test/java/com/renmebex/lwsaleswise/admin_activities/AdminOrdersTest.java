/*
 * Drives the customer admin's screens in Robolectric and checks each outcome twice: once in the
 * views, and once by querying the backend directly through TestSupport.call with the same admin
 * credentials. Before each test, setUp prepares the backend and logs in, leaving the MainActivity
 * in main for the helpers. openOrders and ordersList find the Orders list through its fragment
 * tag, and openAddPayment starts the payment screen from a row. payments and sale read the current
 * state of sale 1 back from the API.
 */
package com.renmebex.lwsaleswise.admin_activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.admin_activities.salesman_invoices.AddPaymentActivity;
import com.renmebex.lwsaleswise.dbmodel.PaymentDAO;
import com.renmebex.lwsaleswise.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The customer admin's Dashboard, Orders and Add Payment screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminOrdersTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is set up first and the admin logs in afterwards; main is the screen that
        // login leaves open.
        TestSupport.backend();
        main = TestSupport.login("admin@demo.test", "admin123");
    }

    @Test
    public void theDashboardsBarsHoldTheBackendsMonthlyTotals() throws Exception {
        final BarChart chart = main.findViewById(R.id.chart);
        // The chart fills in only after its request completes, so the test polls until data is set
        // before reading any bar.
        TestSupport.waitFor(() -> chart.getData() != null);
        JSONArray months = TestSupport.call("sales_api/getTotalSaleAndSaleTaxAmount", "email", "admin@demo.test", "password", "admin123")
                .getJSONObject("data").getJSONArray("sale_data");
        BarData data = chart.getData();
        assertEquals(months.length(), data.getXVals().size());
        for (int i = 0; i < months.length(); i++) {
            JSONObject month = months.getJSONObject(i);
            assertEquals(month.getString("month"), data.getXVals().get(i));
            // Data set 0 must carry each month's tax1 and data set 1 its sales, at the same index
            // as the month label; the 0.01 tolerance allows for float bar values.
            assertEquals(month.getDouble("tax1"), data.getDataSets().get(0).getEntries().get(i).getVal(), 0.01);
            assertEquals(month.getDouble("sales"), data.getDataSets().get(1).getEntries().get(i).getVal(), 0.01);
        }
    }

    @Test
    public void aStatusChangedFromOrdersIsTheBackendsStatusAfterTheReload() throws Exception {
        RecyclerView list = openOrders();
        TestSupport.row(list, 3).findViewById(R.id.btnUpdateDeliveryStatus).performClick(); // INV-0001, pending
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.rbDispatch)).setChecked(true);
        dialog.findViewById(R.id.btnUpdate).performClick();

        // Waiting for a different RecyclerView instance shows the fragment was rebuilt after the
        // update; reading the old list would show the status from before the change.
        TestSupport.waitFor(() -> ordersList() != null && ordersList() != list && ordersList().getAdapter() != null);
        assertEquals("Dispatched", ((TextView) TestSupport.row(ordersList(), 3).findViewById(R.id.txtStatus)).getText().toString());
        // A row shown as "Dispatched" must be stored by the backend as status 3 on sale 1.
        assertEquals(3, sale(1).getInt("status"));
    }

    @Test
    public void aPaymentAddedReachesTheBackendAndShowsInTheInvoicesPayments() throws Exception {
        RecyclerView list = openOrders();
        AddPaymentActivity pay = openAddPayment(list, 3);
        JSONObject sale = sale(1);
        // The amount field opens prefilled with what is still owed: with a grand_total of 500 and
        // 200 paid, it must read 300.
        assertEquals(sale.getDouble("grand_total") - sale.getDouble("paid"),
                Double.parseDouble(((TextView) pay.findViewById(R.id.txtPendingAmount)).getText().toString()), 0.01);
        TestSupport.type(pay, R.id.txtPendingAmount, "250");
        TestSupport.type(pay, R.id.txtrefernceNumber, "REF-77");
        TestSupport.type(pay, R.id.txtNote, "paid at the counter");
        pay.findViewById(R.id.btnAddPayment).performClick();
        // android.R.id.button1 is the positive button of the confirmation dialog, and the screen
        // finishing signals that the save has run.
        TestSupport.waitForAlertDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(pay::isFinishing);

        // Index 1 is the second payment, because sale 1 starts with one payment, as the
        // zero-amount test asserts.
        JSONObject added = payments(1).getJSONObject(1);
        assertEquals("REF-77", added.getString("reference_no"));
        assertEquals(250, added.getDouble("amount"), 0.001);
        assertEquals("paid at the counter", added.getString("note"));
        TestSupport.row(list, 3).findViewById(R.id.btnViewPayments).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.paymentsList) != null);
        RecyclerView payments = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.paymentsList);
        // There are two rows: the payment sale 1 already had, and the one just added, which comes
        // second.
        assertEquals(2, payments.getAdapter().getItemCount());
        assertEquals("REF-77", ((TextView) TestSupport.row(payments, 1).findViewById(R.id.txtPaymentsReferenceNo)).getText().toString());
    }

    @Test
    public void anAmountOfZeroStoresNothing() throws Exception {
        AddPaymentActivity pay = openAddPayment(openOrders(), 3);
        TestSupport.type(pay, R.id.txtPendingAmount, "0");
        pay.findViewById(R.id.btnAddPayment).performClick();
        TestSupport.settle();
        // The expected message keeps its trailing space, so the comparison must include it.
        assertEquals("Amount should be greater than zero ", ShadowToast.getTextOfLatestToast());
        // Nothing is queued on the phone, and the backend still holds its single payment.
        assertEquals(0, PaymentDAO.open(pay).getAllUnSyncPayments("").size());
        assertEquals(1, payments(1).length());
    }

    @Test
    public void aPaymentTheServerRefusesStaysOnThePhoneAfterTheSync() throws Exception {
        AddPaymentActivity pay = openAddPayment(openOrders(), 3);
        TestSupport.type(pay, R.id.txtPendingAmount, "99999");
        pay.findViewById(R.id.btnAddPayment).performClick();
        TestSupport.waitForAlertDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertEquals(1, payments(1).length());
        // After the sync, the backend's list is unchanged, while the payment stays on the phone as
        // unsynced with its full amount.
        assertEquals(99999, PaymentDAO.open(pay).getAllUnSyncPayments("").get(0).getAmountToBePaid(), 0.001);
    }

    @Test
    public void aPaymentAddedOfflineIsKeptAndTheScreenCloses() throws Exception {
        AddPaymentActivity pay = openAddPayment(openOrders(), 3);
        // With a null active network the screen sees no connection.
        shadowOf((ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay.findViewById(R.id.btnAddPayment).performClick();
        // No wait is needed here: the offline path finishes the screen within the click and stores
        // exactly one unsynced payment.
        assertTrue(pay.isFinishing());
        assertEquals(1, PaymentDAO.open(pay).getAllUnSyncPayments("").size());
    }

    /**
     * Opens Orders from the drawer and returns the list only once an adapter is attached, so its
     * rows can be read right away.
     */
    private RecyclerView openOrders() throws Exception {
        TestSupport.openDrawerItem(main, R.id.nav_orders);
        TestSupport.waitFor(() -> ordersList() != null && ordersList().getAdapter() != null);
        return ordersList();
    }

    private RecyclerView ordersList() {
        android.support.v4.app.Fragment orders = main.getSupportFragmentManager().findFragmentByTag("SalesmanInvoicesFragment");
        // Returns null while the fragment is missing or has no view; after a reload it returns the
        // new fragment's list.
        return orders == null || orders.getView() == null ? null : orders.getView().findViewById(R.id.orderslist);
    }

    private AddPaymentActivity openAddPayment(RecyclerView list, int position) {
        TestSupport.row(list, position).findViewById(R.id.btnAddPayments).performClick();
        // Robolectric records the started intent instead of launching the screen, so the helper
        // builds AddPaymentActivity from that intent itself.
        Intent intent = TestSupport.nextStartedActivity(main, AddPaymentActivity.class);
        return Robolectric.buildActivity(AddPaymentActivity.class, intent).setup().get();
    }

    /**
     * Reads, fresh on each call, the payments the backend holds for the given sale.
     */
    private JSONArray payments(int saleId) throws Exception {
        return TestSupport.call("payment_api/getPaymentsAgainstInvoice", "email", "admin@demo.test", "password", "admin123",
                "sale_id", String.valueOf(saleId)).getJSONObject("data").getJSONArray("payments");
    }

    /**
     * Scans the whole sales list for the record with the given id and returns null when none
     * matches.
     */
    private JSONObject sale(int saleId) throws Exception {
        JSONArray sales = TestSupport.call("sales_api/getAllSalesRecordsByCompanyID", "email", "admin@demo.test", "password", "admin123")
                .getJSONObject("data").getJSONArray("sales_list");
        for (int i = 0; i < sales.length(); i++) {
            if (sales.getJSONObject(i).getInt("id") == saleId) {
                return sales.getJSONObject(i);
            }
        }
        return null;
    }
}
