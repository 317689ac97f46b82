/*
 * Robolectric tests of taking orders with no network and uploading them later. setUp grants fine
 * location, simulates a position and marks recording as started in SettingsMain. connected
 * switches the shadow ConnectivityManager between the device's original network and none. The
 * tests fill the local store either through Sync Data or by inserting customers and products
 * straight into the DAOs. They then build OfflinePlaceOrderActivity from an intent, add items and
 * save. A MainActivity built online shows the stored orders in a dialog, and upload presses the
 * first row's upload button. Results are checked both in the local DAOs and at the backend.
 */
package com.renmebex.lwsaleswise.salesman_activities.offline_orders;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflineOrderTransactionsDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflinePlaceOrderDAO;
import com.renmebex.lwsaleswise.dbmodel.ProdCategoryDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsDAO;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.ProdCategory;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.salesman_activities.offline_customers.OfflineCustomersActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineOrderTest {

    /**
     * The device's original active network, captured on the first call to connected so it can be
     * restored after being cleared. It is null until then.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // Called only for its effect. Its return value is not needed here.
        TestSupport.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The latitude 18.5 set here is the value the saved offline order is later checked to
        // carry.
        TestSupport.simulateLocation(18.5, 73.8);
        new SettingsMain(RuntimeEnvironment.getApplication()).setRecordingMessage("started");
    }

    @Test
    public void anOrderTakenOfflineReachesTheBackendWhenOnlineAgain() throws Exception {
        // products and today's beat customers come down through Sync Data
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        TestSupport.openDrawerItem(main, R.id.nav_sync_data);
        // Lets the Sync Data fragment finish loading before its buttons and status text are used.
        TestSupport.settle();
        final TextView status = main.findViewById(R.id.txtSyncStatus);
        main.findViewById(R.id.btn_SyncProducts).performClick();
        TestSupport.waitForText(status, "Product Sync Completed");
        main.findViewById(R.id.btn_SyncCustomers).performClick();
        // The customers sync first shows a beat picker. Its spinner is filled asynchronously, so
        // the test waits for the adapter before pressing Sync.
        final Dialog beats = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) beats.findViewById(R.id.selectBeatsSpinner)).getAdapter() != null;
            }
        });
        // Lets pending work finish once the spinner has an adapter, before Sync reads the chosen
        // beat.
        TestSupport.settle();
        beats.findViewById(R.id.btn_Sync).performClick();
        TestSupport.waitForText(status, "Customers Sync Completed");

        // without internet: Go Offline, search the customer, take the order
        connected(false);
        // A MainActivity built while offline shows the dialog that holds Go Offline. The activity
        // from login is left alone.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_GoOffline).performClick();
        // The test builds the customers screen itself from the intent that Go Offline started.
        Intent intent = TestSupport.nextStartedActivity(offline, OfflineCustomersActivity.class);
        OfflineCustomersActivity customers = Robolectric.buildActivity(OfflineCustomersActivity.class, intent).setup().get();
        AutoCompleteTextView search = customers.findViewById(R.id.searchCustomers);
        search.setText("2 Laxmi General Stores");
        // Calls the autocomplete's item listener directly at position 0, as if the first
        // suggestion for the typed text had been picked.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.settle();
        RecyclerView customerList = customers.findViewById(R.id.recyclerView);
        assertEquals(1, customerList.getAdapter().getItemCount());
        customerList.getChildAt(0).findViewById(R.id.imgTakeOrder).performClick();
        intent = TestSupport.nextStartedActivity(customers, OfflinePlaceOrderActivity.class);
        OfflinePlaceOrderActivity order = Robolectric.buildActivity(OfflinePlaceOrderActivity.class, intent).setup().get();
        RecyclerView products = order.findViewById(R.id.recyclerView);
        TestSupport.settle();
        // two Glucose Biscuits from the Biscuits category, a case of Cream Biscuits found by name
        ((Spinner) order.findViewById(R.id.search_category_spinner)).setSelection(1);
        TestSupport.settle();
        // The category holds two products. Row 0 gets two plus clicks, which gives a quantity of 2
        // in units.
        assertEquals(2, products.getAdapter().getItemCount());
        products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        search = order.findViewById(R.id.search_prod_name);
        search.setText("1002 Cream Biscuits 75g");
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.settle();
        assertEquals(1, products.getAdapter().getItemCount());
        // rbCase switches the row to cases before the plus click, so one case is added.
        products.getChildAt(0).findViewById(R.id.rbCase).performClick();
        products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        order.findViewById(R.id.btn_save_for_invoice).performClick();
        assertEquals("Order Successfully Placed", ShadowToast.getTextOfLatestToast());
        // Saving offline shows the toast and finishes the activity at once, with no network
        // involved.
        assertTrue(order.isFinishing());
        // The stored record, read with salesman "2" and an empty second argument, carries the
        // simulated latitude from setUp.
        assertEquals(18.5, OfflinePlaceOrderDAO.open(order).getAllSaleRecords("2", "").get(0).getLatitude(), 1e-9);

        // online again: Home lists the stored order, Upload places it and shows its invoice
        connected(true);
        // Building MainActivity with the network back brings up the stored-orders dialog that
        // upload works on.
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        upload();
        Dialog invoice = TestSupport.waitForDialogWith(R.id.txtInvoiceNumber);
        assertEquals("Laxmi General Stores", ((TextView) invoice.findViewById(R.id.txtCustomerName)).getText().toString());
        // The uploaded order is looked up at the backend as invoice 5.
        JSONObject sale = TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "invoice_id", "5").getJSONObject("data");
        assertEquals(((TextView) invoice.findViewById(R.id.txtInvoiceNumber)).getText().toString(), sale.getJSONObject("invoiceDetails").getString("invoice_number"));
        JSONArray lines = sale.getJSONArray("invoiceItemsDetails");
        assertEquals("Glucose Biscuits 100g 2 unit", TestSupport.invoiceLine(lines.getJSONObject(0)));
        // The line order follows the cart: the biscuits by unit first, the case of cream biscuits
        // second.
        assertEquals("Cream Biscuits 75g 1 case", TestSupport.invoiceLine(lines.getJSONObject(1)));
        assertEquals(0, OfflinePlaceOrderDAO.open(online).getAllSaleRecords("2", "").size());
        // Both the stored order and its transactions are gone locally once the upload succeeds.
        assertEquals(0, OfflineOrderTransactionsDAO.open(online).getOrdersTransactions(1).size());
    }

    @Test
    public void anOrderForACustomerNotYetSyncedStaysLocalUntilTheCustomerIsSynced() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // a customer added offline, as Add Customer stores it, and a downloaded product
        Customers shop = new Customers();
        // One past the last stored customer id, so the new row does not clash with existing ones.
        shop.setId(CustomersDAO.open(main).getLastCustomerId() + 1);
        shop.setBusinessName("New Corner Shop");
        shop.setBitId(1);
        shop.setStateTinNo(27);
        shop.setCompanyId(1);
        // Salesman "2" matches the id the stored orders are read back with later.
        shop.setSalesmanId("2");
        CustomersDAO.open(main).insertCustomer(shop);
        Products biscuits = new Products();
        biscuits.setId(1);
        biscuits.setProdName("Glucose Biscuits 100g");
        biscuits.setUnitSellPrice(10);
        ProductsDAO.open(main).createProduct(biscuits);

        connected(false);
        Intent intent = new Intent(main, OfflinePlaceOrderActivity.class).putExtra(Utils.CUSTOMER_ID, shop.getId());
        OfflinePlaceOrderActivity order = Robolectric.buildActivity(OfflinePlaceOrderActivity.class, intent).setup().get();
        TestSupport.settle();
        ((RecyclerView) order.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_plus).performClick();
        order.findViewById(R.id.btn_save_for_invoice).performClick();
        // A MainActivity built while still offline lists the order, but the upload is refused
        // because the customer exists only locally.
        Robolectric.buildActivity(MainActivity.class).setup();
        upload();
        assertEquals("Please upload Customer First", ShadowToast.getTextOfLatestToast());
        assertEquals(1, OfflinePlaceOrderDAO.open(main).getAllSaleRecords("2", "").size());
        // Nothing reached the backend: the lookup of invoice 5 reports success as false.
        assertFalse(TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "invoice_id", "5").getBoolean("success"));

        // online, Home uploads the customer first; after its summary the order goes to the new customer
        connected(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The alert's positive button accepts the upload, and settle lets it and its summary
        // finish before the order goes up.
        TestSupport.waitForAlertDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.settle();
        upload();
        TestSupport.waitForDialogWith(R.id.txtInvoiceNumber);
        // At the backend the sale is filed under customer 6.
        assertEquals(6, TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "invoice_id", "5").getJSONObject("data").getJSONObject("invoiceDetails").getInt("customer_id"));
        // Once uploaded, the order no longer sits in local storage.
        assertEquals(0, OfflinePlaceOrderDAO.open(main).getAllSaleRecords("2", "").size());
    }

    @Test
    public void aProductRowReboundToAnotherProductShowsThatProductsUnitsAndLeavesTheFirstOnesUnit() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // The tea has only a unit price, while the soap also has dozen and case prices. The
        // assertions below take the tea to be row 0 and the soap row 1.
        Products tea = new Products();
        tea.setId(8);
        tea.setProdName("Tea Dust 250g");
        tea.setUnitSellPrice(110);
        ProductsDAO.open(main).createProduct(tea);
        Products soap = new Products();
        soap.setId(7);
        soap.setProdName("Bath Soap 100g");
        soap.setUnitSellPrice(32);
        soap.setDozenSellPrice(372);
        soap.setCaseSellPrice(2160);
        ProductsDAO.open(main).createProduct(soap);

        connected(false);
        Intent intent = new Intent(main, OfflinePlaceOrderActivity.class).putExtra(Utils.CUSTOMER_ID, 4);
        OfflinePlaceOrderActivity order = Robolectric.buildActivity(OfflinePlaceOrderActivity.class, intent).setup().get();
        TestSupport.settle();
        RecyclerView products = order.findViewById(R.id.recyclerView);
        // The soap's row is switched to case before the rebinding, so each product has a different
        // unit recorded.
        TestSupport.row(products, 1).findViewById(R.id.rbCase).performClick();
        // the tea's row (no dozen price, dozen hidden) is recycled for the soap, as scrolling does
        RecyclerView.ViewHolder teaRow = products.findViewHolderForAdapterPosition(0);
        // Binding position 0's holder to position 1 works the way recycling does. The dozen button
        // must reappear for the soap, and the unit choices kept per product in offlineProdList
        // must not change.
        products.getAdapter().bindViewHolder(teaRow, 1);
        assertEquals(View.VISIBLE, teaRow.itemView.findViewById(R.id.rbDozen).getVisibility());
        assertEquals("unit", OfflinePlaceOrderActivity.offlineProdList.get(0).getProdQtyUnit());
        assertEquals("case", OfflinePlaceOrderActivity.offlineProdList.get(1).getProdQtyUnit());
    }

    @Test
    public void aCartRowEditedWhileTheListShowsAnotherCategoryKeepsItsProduct() throws Exception {
        MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // Adds two categories with one product each, so product i is the only member of category
        // i.
        for (int id = 1; id <= 2; id++) {
            ProdCategory category = new ProdCategory();
            category.setId(id);
            category.setProdCategoryName("Category " + id);
            ProdCategoryDAO.open(main).insertCategory(category);
            Products product = new Products();
            product.setId(id);
            product.setProdName("Product " + id);
            product.setProdCategory(id);
            product.setUnitSellPrice(10);
            ProductsDAO.open(main).createProduct(product);
        }
        connected(false);
        Intent intent = new Intent(main, OfflinePlaceOrderActivity.class).putExtra(Utils.CUSTOMER_ID, 1);
        OfflinePlaceOrderActivity order = Robolectric.buildActivity(OfflinePlaceOrderActivity.class, intent).setup().get();
        TestSupport.settle();
        ((RecyclerView) order.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_plus).performClick();
        // only Product 2 is listed when Product 1's cart row is edited to 3, then to a quantity that is no whole number
        ((Spinner) order.findViewById(R.id.search_category_spinner)).setSelection(2);
        // Lets the category filter apply, so the list shows only Product 2 while Product 1's cart
        // row is edited.
        TestSupport.settle();
        ListView cart = order.findViewById(R.id.product_cart_listview);
        // 3 must be accepted, and 1.5 must be rejected and leave it at 3.
        for (String quantity : new String[]{"3", "1.5"}) {
            cart.performItemClick(null, 0, 0);
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.editproductquantity)).setText(quantity);
            edit.findViewById(android.R.id.button1).performClick();
            TestSupport.settle();
        }
        // The cart still holds a single entry for Product 1, not for the product the list is
        // showing now.
        assertEquals(1, OfflinePlaceOrderActivity.offlineCartList.size());
        assertEquals("Product 1", OfflinePlaceOrderActivity.offlineCartList.get(0).getProdName());
        assertEquals(3, OfflinePlaceOrderActivity.offlineCartList.get(0).getNoOfProducts());
    }

    /**
     * Settles so the stored-orders dialog from the latest MainActivity is filled, then uploads
     * only its first row. It assumes the latest dialog is that list.
     */
    private static void upload() throws Exception {
        TestSupport.settle();
        RecyclerView stored = ShadowDialog.getLatestDialog().findViewById(R.id.ordersList);
        stored.getChildAt(0).findViewById(R.id.btnUploadToServer).performClick();
    }

    /**
     * Captures the real network on the first call, then sets it back or sets null. With null the
     * app sees no active network.
     */
    private void connected(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }
}
