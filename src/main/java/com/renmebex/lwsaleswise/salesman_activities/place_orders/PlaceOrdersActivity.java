/*
 * Builds an order for one customer and posts it to the server, either as a new invoice or as a
 * replacement for a pending one, chosen by the INVOICE_KEY extra. initView reads the intent,
 * creates the static product and cart lists that the tab fragments share, and links a two-tab
 * ViewPager to its TabLayout. Leaving the Orders tab restores the full product list in
 * PlaceOrderFragment and resets its filters. Save posts the cart with the credentials and the GPS
 * position, and a successful reply opens the print dialog from Utils. Cancel asks for confirmation
 * and then finishes.
 */
package com.renmebex.lwsaleswise.salesman_activities.place_orders;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.TabAdapter;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.utills.GPSTracker;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Builds an order for one customer from a products tab and a cart tab, then places it on the
 * server. Started from Home to create an invoice, or from My Orders to edit a pending one.
 */
public class PlaceOrdersActivity extends AppCompatActivity {

    /**
     * Taken from saleOrderDetails when editing, otherwise from the CUSTOMER_ID extra, where it
     * defaults to 0.
     */
    private int customerId;

    // set only when editing, its invoice number is the server sale id
    private SalesOrder saleOrderDetails;

    SettingsMain settingsMain;

    Button btnCancelOrder;

    Button btnSaveInvoice;

    // static list to get all product list
    public static List<Products> prodList;
    /**
     * Static so the tab fragments can read and change the same cart; initView replaces both lists
     * on each launch, so a new activity never inherits the previous one's cart.
     */
    public static List<Products> cartList;

    public static TabLayout tabLayout;

    // Utils.CREATE_INVOICE_VALUE or Utils.EDIT_INVOICE_VALUE
    public static int callFromValue;

    /**
     * initView must run before the listeners are attached, because it assigns both buttons; if it
     * failed early they stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_orders);

        initView();

        btnSaveInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The logged-in salesman's id goes to the server as "biller"; any exception
                    // from building the request is only printed, so nothing is sent and no message
                    // is shown.
                    saveInvoiceDetails(cartList, settingsMain.getUserLogin(), customerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the activity and drops the cart, since the next launch
                // recreates the static lists.
                AlertDialog.Builder alert = new AlertDialog.Builder(PlaceOrdersActivity.this);
                alert.setMessage("Are you sure you want to RESET Orders");
                alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Posts the cart as a JSON product array. The caller passes the static cartList, so the cart's
     * contents at the moment of the tap are what get sent.
     */
    private void saveInvoiceDetails(List<Products> productCartList, String salesManId, int customerId) throws Exception {

        // An empty cart stops here, before any location lookup, dialog or request.
        if (productCartList.size() == 0) {
            Toast.makeText(PlaceOrdersActivity.this, "Cart List Is Empty", Toast.LENGTH_SHORT).show();
            return;
        }

        if (SettingsMain.isConnectingToInternet(PlaceOrdersActivity.this)) {
            // for getting GPS Values, 0,0 when the location is not available
            GPSTracker gpsTracker = new GPSTracker(PlaceOrdersActivity.this);
            // Defaults that are sent unchanged when no location can be obtained.
            double out_latitude = 0;
            double out_longitude = 0;

            // Without a location the settings prompt is shown, but the order is still placed at
            // 0,0 rather than waiting for the user.
            if (gpsTracker.canGetLocation()) {
                out_latitude = gpsTracker.getLatitude();
                out_longitude = gpsTracker.getLongitude();
            } else {
                gpsTracker.showSettingsAlert();
            }
            // Every success and failure callback below hides this dialog, so the user is never
            // left blocked on a finished request.
            SettingsMain.showDilog(PlaceOrdersActivity.this);

            JSONArray productArrayJSON = Utils.getProductArray(productCartList);
            RequestParams params = new RequestParams();
            params.put("products", productArrayJSON);
            params.put("customer_id", customerId);
            params.put("biller", salesManId);
            // No discount is applied from this screen; the field is always sent as an empty
            // string.
            params.put("discount", "");
            params.put("email", settingsMain.getUserName());
            params.put("password", settingsMain.getUserPassword());
            params.put("latitude", out_latitude);
            params.put("longitude", out_longitude);
            // Sent so the server can tell a new invoice from an edit of a pending one.
            params.put("callFrom", callFromValue);
            // an edit replaces the lines of the pending invoice
            if (callFromValue == Utils.EDIT_INVOICE_VALUE) {
                // Only the edit path needs this; saleOrderDetails is set in initView only for
                // EDIT_INVOICE_VALUE, so the two checks must stay in step.
                params.put("sale_id", saleOrderDetails.getInvoiceNo());
            }

            UrlController.saleswise_post(PlaceOrdersActivity.this, UrlController.PLACE_ORDER, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.toString().length() > 0) {

                            if (response.getBoolean("success")) {
                                Log.d("INFO PLACE_ORDER", response.toString());
                                // the print dialog finishes this activity when it is dismissed
                                Utils.showPrintAlertDailog(PlaceOrdersActivity.this, response.getJSONObject("data"), new ArrayList<OfflinePlaceOrder>(), null);
                            } else {
                                // optString yields an empty string instead of throwing when the
                                // reply has no "message".
                                Toast.makeText(PlaceOrdersActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try block so that a parse error still closes the progress
                    // dialog.
                    SettingsMain.hideDilog();
                }

                // Three failure overloads cover error bodies that parse as a JSON object, as a
                // JSON array or only as text; each logs and hides the dialog, and the cart stays
                // intact for another try.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("INFO PLACE_ORDER", "" + responseString + throwable);
                    SettingsMain.hideDilog();
                }
            });
        } else {
            // Without a connection nothing is sent and the cart stays as it is.
            Toast.makeText(PlaceOrdersActivity.this, "" + getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The whole set-up sits in one try block, so an exception part-way, such as a missing edit
     * extra, is printed and every later step (buttons, tabs, pager) is skipped.
     */
    private void initView() {
        try {
            setFinishOnTouchOutside(false);
            setTitle("Place Order");

            // FETCH VALUES FROM INTENT
            callFromValue = getIntent().getIntExtra(Utils.INVOICE_KEY, Utils.CREATE_INVOICE_VALUE);

            settingsMain = new SettingsMain(PlaceOrdersActivity.this);
            // New lists on each onCreate replace the static ones left by any earlier instance.
            prodList = new ArrayList<>();
            cartList = new ArrayList<>();

            // The edit path needs both the "cart_list" and "saleOrderDetails" extras; if
            // "cart_list" is absent, addAll fails and the catch below skips the rest of the
            // set-up.
            if (callFromValue == Utils.EDIT_INVOICE_VALUE) {
                // the cart of the invoice being edited, shown at once by OrderListFragment
                cartList.addAll((ArrayList<Products>) getIntent().getSerializableExtra("cart_list"));
                saleOrderDetails = (SalesOrder) getIntent().getSerializableExtra("saleOrderDetails");
                customerId = saleOrderDetails.getCustId();
            } else {
                // A create launch without the extra yields customer id 0, which is sent as is.
                customerId = getIntent().getIntExtra(Utils.CUSTOMER_ID, 0);
            }
            Log.d(Utils.CUSTOMER_ID, "" + customerId);

            btnCancelOrder = (Button) findViewById(R.id.btn_cancel);

            btnSaveInvoice = (Button) findViewById(R.id.btn_save_for_invoice);

            // Get Tablayout object
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);

            //Adding the tabs using addTab() method, before the adapter takes their count
            tabLayout.addTab(tabLayout.newTab().setText("Products"));
            // Tab 0 is Products and tab 1 is Orders; onTabUnselected relies on this order when it
            // checks position 1.
            tabLayout.addTab(tabLayout.newTab().setText("Orders"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Initializing ViewPager
            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

            // Creating select adapter
            final TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

            // Set adapter to view pager
            viewPager.setAdapter(adapter);

            // addOnPageChangeListener event change the tab on slide
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Together with the page-change listener above this keeps the pager and tabs in step
            // both ways: swiping moves the tab, and tapping a tab moves the pager.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The true argument makes the pager scroll smoothly to the chosen page instead
                    // of jumping.
                    viewPager.setCurrentItem(tab.getPosition(), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Leaving the Orders tab restores the full product list and resets the search
                    // and category filters.
                    if (tab.getPosition() == 1) {
                        // clear the list for next time
                        prodList.clear();

                        // copy all products back into prodList
                        for (int i = 0; i < PlaceOrderFragment.allProducts.size(); i++) {
                            // prodList is cleared first and then refilled item by item from
                            // allProducts, so the full list comes back without duplicates,
                            // whatever filter narrowed it before.
                            prodList.add(PlaceOrderFragment.allProducts.get(i));
                        }

                        // show products list
                        PlaceOrderFragment.showList(PlaceOrdersActivity.this);

                        // clear the product name search
                        PlaceOrderFragment.search_prod_name.setText("");

                        // change category_spinner position to zero
                        PlaceOrderFragment.search_category_spinner.setSelection(0);
                    }
                }

                // Tapping the tab that is already selected does nothing.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            // Errors are only printed, so the activity stays open with whatever views were set up
            // before the failure.
            e.printStackTrace();
        }
    }
}
