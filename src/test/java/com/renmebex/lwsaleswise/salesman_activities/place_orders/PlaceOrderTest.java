/*
 * Robolectric tests of placing orders online in PlaceOrdersActivity against the backend from
 * TestSupport, with fine location and Bluetooth connect granted. The main test covers the whole
 * flow. The first home customer's Take Order starts the activity, products are added by category
 * and by name, and a cart quantity is edited. Saving then shows an invoice dialog that must match
 * the stored sale, and the invoice is printed to a bonded shadow printer. Other tests cover an
 * empty cart, a price with paise set through reflection, and a product request that is cut off.
 * open builds the activity for customer 1 directly, while editCartQuantity and text are shared
 * view helpers.
 */
package com.renmebex.lwsaleswise.salesman_activities.place_orders;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.home.MainActivity;
import com.renmebex.lwsaleswise.utills.Utils;

import backend.SalesBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    /**
     * Kept so one test can edit the backend's private db field by reflection before the app
     * downloads its products.
     */
    private SalesBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void anOrderTakenFromHomeIsPlacedShownAndPrinted() throws Exception {
        // A started route and a position are set before login, for Home to list customers and for
        // the order to have a location.
        TestSupport.routeStartedOn(1, "Kothrud", "Pune");
        TestSupport.simulateLocation(18.5, 73.8);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An enabled adapter with one bonded device named Printer gives the invoice dialog's
        // device spinner an entry to choose.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        final MainActivity main = TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        final RecyclerView customers = main.findViewById(R.id.recyclerView);
        // Home's customer list fills asynchronously. The intent extra below shows that its first
        // child is customer 1.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return customers.getChildCount() > 0;
            }
        });
        customers.getChildAt(0).findViewById(R.id.imgTakeOrder).performClick();
        Intent intent = TestSupport.nextStartedActivity(main, PlaceOrdersActivity.class);
        assertEquals(1, intent.getIntExtra(Utils.CUSTOMER_ID, 0));

        final PlaceOrdersActivity activity = Robolectric.buildActivity(PlaceOrdersActivity.class, intent).setup().get();
        final RecyclerView products = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eight products in total before any filter is applied.
                return products.getAdapter() != null && products.getAdapter().getItemCount() == 8;
            }
        });
        // Beverages: Mango Drink, Cola (with cess), Tea Dust; two Colas
        ((Spinner) activity.findViewById(R.id.search_category_spinner)).setSelection(3);
        TestSupport.settle();
        assertEquals(3, products.getAdapter().getItemCount());
        // Row 1 is the Cola, and two clicks give two units.
        products.getChildAt(1).findViewById(R.id.btn_plus).performClick();
        products.getChildAt(1).findViewById(R.id.btn_plus).performClick();
        // a dozen Glucose Biscuits found by name
        AutoCompleteTextView search = activity.findViewById(R.id.search_prod_name);
        search.setText("Glucose Biscuits 100g (MRP 12)");
        // Calls the item listener directly, as if the first suggestion had been chosen.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.settle();
        assertEquals(1, products.getAdapter().getItemCount());
        // rbDozen before the plus click, so one dozen is added.
        products.getChildAt(0).findViewById(R.id.rbDozen).performClick();
        products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab counts distinct cart lines, two here, not the quantities on them.
        assertEquals("Your Order(2)", tabs.getTabAt(1).getText().toString());
        // three Colas after all, changed on the cart tab
        editCartQuantity(activity, "3");

        activity.findViewById(R.id.btn_save_for_invoice).performClick();
        // Saving goes through the backend, so the test waits for the invoice dialog to appear.
        Dialog invoice = TestSupport.waitForDialogWith(R.id.txtInvoiceNumber);
        String number = text(invoice, R.id.txtInvoiceNumber);
        // The new sale is looked up at the backend as invoice 5.
        JSONObject stored = TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "invoice_id", "5").getJSONObject("data");
        assertEquals(number, stored.getJSONObject("invoiceDetails").getString("invoice_number"));
        assertEquals(stored.getJSONObject("invoiceDetails").getDouble("grand_total"), Double.parseDouble(text(invoice, R.id.txtGrandTotal)), 0.01);
        JSONArray lines = stored.getJSONArray("invoiceItemsDetails");
        assertEquals("Cola Soft Drink 600ml 3 unit", TestSupport.invoiceLine(lines.getJSONObject(0)));
        assertEquals("Glucose Biscuits 100g 1 dozen", TestSupport.invoiceLine(lines.getJSONObject(1)));
        ListView rows = invoice.findViewById(R.id.invoiceProductList);
        assertEquals(2, rows.getAdapter().getCount());
        // getView with a null convertView builds row 0, the Cola, afresh so that its tax breakdown
        // can be read.
        String taxes = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtgsttaxtype)).getText().toString();
        assertTrue(taxes, taxes.contains("CGST @ 14.0%") && taxes.contains("SGST @ 14.0%") && taxes.contains("CESS @ 12.0%"));
        // Kept to compare with the printed receipt, which leaves out the trailing " Only".
        String words = text(invoice, R.id.txtTotalInWords);

        ((Spinner) invoice.findViewById(R.id.pairedBTDeviceList)).setSelection(1);
        // Opens a socket to the printer and reads its shadow output sink on a thread of its own,
        // collecting every byte until the stream ends or fails.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int b; (b = sink.read()) != -1; ) {
                        received.write(b);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        reader.start();
        long clicked = System.currentTimeMillis();
        invoice.findViewById(R.id.btn_PrintInvoice).performClick();
        // the printer's three-second pause before closing keeps the screen waiting no more
        assertTrue(System.currentTimeMillis() - clicked < 2000);
        // Waits at most 5000 ms, so a stream that never ends makes the receipt check fail instead
        // of hanging the test.
        reader.join(5000);
        String receipt = received.toString("UTF-8");
        // The receipt writes "CESS @12.0%" without the space used on screen, and the amount in
        // words without " Only".
        assertTrue(receipt, receipt.contains("Invoice Number : " + number) && receipt.contains("CESS @12.0%")
                && receipt.contains("In Words : " + words.replace(" Only", "")));

        invoice.findViewById(R.id.btn_cancel).performClick();
        TestSupport.settle();
        // Cancelling the invoice dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAnEmptyCartPlacesNothing() throws Exception {
        // Built without logging in, so the cart is empty. Saving only shows a toast, and invoice 5
        // still does not exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrdersActivity.class).putExtra(Utils.CUSTOMER_ID, 1);
        PlaceOrdersActivity activity = Robolectric.buildActivity(PlaceOrdersActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_save_for_invoice).performClick();
        TestSupport.settle();
        assertEquals("Cart List Is Empty", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.call("sales_api/getInvoiceDetailsByInvoiceId",
                "email", TestSupport.SALES_PERSON, "password", TestSupport.SALES_PASSWORD, "invoice_id", "5").getBoolean("success"));
    }

    @Test
    public void pricesKeepTheirPaiseAndAQuantityThatIsNoWholeNumberLeavesTheCartAsItWas() throws Exception {
        // the backend's price for Glucose Biscuits has paise (there is no endpoint to change it)
        Field db = SalesBackend.class.getDeclaredField("db");
        db.setAccessible(true);
        ((JSONObject) db.get(backend)).getJSONArray("products").getJSONObject(0).put("unit_price", 10.5);
        TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        PlaceOrdersActivity activity = open();
        final RecyclerView products = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return products.getAdapter() != null && products.getAdapter().getItemCount() == 8;
            }
        });
        assertEquals(10.5f, PlaceOrdersActivity.prodList.get(0).getUnitSellPrice(), 0);
        // The margin derived from the 10.5 price is checked to within 0.01.
        assertEquals(14.29f, PlaceOrdersActivity.prodList.get(0).getUnitProfitMargin(), 0.01);

        products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        editCartQuantity(activity, "1.5");
        // 1.5 is refused, so the line keeps the quantity of 1 from the single plus click.
        assertEquals(1, PlaceOrdersActivity.cartList.get(0).getNoOfProducts());
    }

    @Test
    public void aProductRequestThatFailsWithoutAResponseLeavesNoProgressShowing() throws Exception {
        TestSupport.login(TestSupport.SALES_PERSON, TestSupport.SALES_PASSWORD);
        // Cut off before open, so the first product load fails without a body. After settle, the
        // latest dialog must not be showing.
        TestSupport.cutOff("GET_PRODUCTS");
        open();
        TestSupport.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /* Types that quantity into the first cart row's edit dialog and presses OK. */
    private static void editCartQuantity(PlaceOrdersActivity activity, String quantity) throws Exception {
        ((ListView) activity.findViewById(R.id.product_cart_listview)).performItemClick(null, 0, 0);
        // Takes the latest dialog to be the one the click just opened. button1 is its positive
        // button, and settle lets the cart update.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editproductquantity)).setText(quantity);
        edit.findViewById(android.R.id.button1).performClick();
        TestSupport.settle();
    }

    private static PlaceOrdersActivity open() {
        // Builds the activity for customer 1 straight from an intent, without Home. Callers log in
        // first so that it can load products.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrdersActivity.class).putExtra(Utils.CUSTOMER_ID, 1);
        return Robolectric.buildActivity(PlaceOrdersActivity.class, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
