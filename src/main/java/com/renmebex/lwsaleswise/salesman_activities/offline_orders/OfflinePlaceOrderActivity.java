/*
 * Hosts the two-tab offline order screen for one customer, whose id comes in with the intent, and
 * saves the cart as a local order. initView creates fresh static product and cart lists and the
 * tab layout, which the product and cart fragments read and change directly, so those fragments
 * depend on this activity's onCreate having run. Saving writes one order row, then one transaction
 * row per cart line linked to it by the returned sale id, and then closes the screen. The cancel
 * button closes the screen after a confirmation and drops the cart.
 */
package com.renmebex.lwsaleswise.salesman_activities.offline_orders;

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

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.OfflineTabAdapter;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflineOrderTransactionsDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflinePlaceOrderDAO;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.utills.GPSTracker;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.ArrayList;
import java.util.List;

public class OfflinePlaceOrderActivity extends AppCompatActivity {

    /**
     * Read from the launching intent; 0 when the extra is absent.
     */
    private int customerId;

    SettingsMain settingsMain;

    Button btnCancelOrder;

    Button btnSaveInvoice;

    // static list to get all product list
    public static List<Products> offlineProdList;
    /**
     * Lines the user has added; the fragments edit it in place and the save button writes it out.
     */
    public static List<Products> offlineCartList;

    /**
     * Static so the cart fragment can update the order tab's title.
     */
    public static TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_place_order);

        initView();

        btnSaveInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveOrderData(offlineCartList, settingsMain.getUserLogin(), customerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(OfflinePlaceOrderActivity.this);
                alert.setMessage("Are you sure you want to RESET Orders");
                alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without saving anything; the static lists are created afresh the
                        // next time this screen opens.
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
     * A missing GPS fix does not stop the save: the coordinates stay 0, 0 and a settings prompt is
     * shown. The progress dialog opened below is hidden on every path, including the catch.
     */
    private void saveOrderData(List<Products> productCartList, String salesManId, int customerId) {
        try {
            // for getting GPS Values
            GPSTracker gpsTracker = new GPSTracker(OfflinePlaceOrderActivity.this);

            double out_latitude = 0;
            double out_longitude = 0;

            if (gpsTracker.canGetLocation()) {
                out_latitude = gpsTracker.getLatitude();
                out_longitude = gpsTracker.getLongitude();
            } else {
                gpsTracker.showSettingsAlert();
            }
            SettingsMain.showDilog(OfflinePlaceOrderActivity.this);

            CustomersDAO customersDAO = CustomersDAO.open(OfflinePlaceOrderActivity.this);

            // If no customer has this ID, the reads of it below throw, and the catch block shows
            // the generic error toast.
            Customers customer = customersDAO.getCustomerById(customerId);

            // An empty cart saves nothing, shows a toast and keeps the screen open.
            if (productCartList.size() != 0) {

                OfflinePlaceOrder offlinePlaceOrder = new OfflinePlaceOrder();

                offlinePlaceOrder.setCustId(customerId);
                // the local row id, by which the customer's sync gives the order its server id
                offlinePlaceOrder.setOfflineCustId(customer.getOfflineID());
                offlinePlaceOrder.setCustomerNm(customer.getBusinessName());
                offlinePlaceOrder.setSalesmanId(salesManId);
                offlinePlaceOrder.setDate(Utils.getDate("yyyy-MM-dd HH:mm:ss"));
                // Counts cart lines, not units: a cart with lines of 5 and 3 units stores 2.
                offlinePlaceOrder.setTotalItemsInSale(productCartList.size());
                offlinePlaceOrder.setLatitude(out_latitude);
                offlinePlaceOrder.setLongitude(out_longitude);
                Log.d("lati", String.valueOf(out_latitude));
                Log.d("longi", String.valueOf(out_longitude));
                // The returned row id links each transaction row written below to this order.
                Long saleId = OfflinePlaceOrderDAO.open(OfflinePlaceOrderActivity.this).createOrder(offlinePlaceOrder);

                //get products from product cart list
                for (int i = 0; i < productCartList.size(); i++) {
                    // A fresh Products carries only the fields the transaction row needs, with the
                    // cart line's item count moved into its quantity field.
                    Products prodExtras = new Products();

                    // pass sale ID to relate it with order TABLE
                    prodExtras.setSaleId(saleId);
                    // pass products ID to relate it with order TABLE
                    prodExtras.setId(productCartList.get(i).getId());
                    // pass no. of products in quantity
                    prodExtras.setQuantity(productCartList.get(i).getNoOfProducts());
                    // pass product quantity unit
                    prodExtras.setProdQtyUnit(productCartList.get(i).getProdQtyUnit());

                    OfflineOrderTransactionsDAO.open(OfflinePlaceOrderActivity.this).createOrderTransaction(prodExtras);
                }

                SettingsMain.hideDilog();

                Toast.makeText(OfflinePlaceOrderActivity.this, "Order Successfully Placed", Toast.LENGTH_SHORT).show();
                // Closing after a successful save leaves the user on the screen that opened this
                // one.
                finish();

            } else {
                Toast.makeText(OfflinePlaceOrderActivity.this, "Cart List Is Empty", Toast.LENGTH_SHORT).show();
            }
            SettingsMain.hideDilog();
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(OfflinePlaceOrderActivity.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
            SettingsMain.hideDilog();
        }
    }

    private void initView() {
        try {
            setFinishOnTouchOutside(false);
            setTitle("Offline Orders");

            // FETCH VALUES FROM INTENT
            customerId = getIntent().getIntExtra(Utils.CUSTOMER_ID, 0);
            Log.d(Utils.CUSTOMER_ID, "" + customerId);

            settingsMain = new SettingsMain(OfflinePlaceOrderActivity.this);
            offlineProdList = new ArrayList<>();
            offlineCartList = new ArrayList<>();

            btnCancelOrder = (Button) findViewById(R.id.btn_cancel);

            btnSaveInvoice = (Button) findViewById(R.id.btn_save_for_invoice);

            // Get Tablayout object
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);

            //Adding the tabs using addTab() method
            tabLayout.addTab(tabLayout.newTab().setText("Products"));
            // Position 0 holds the product list and position 1 the cart; the cart fragment relies
            // on index 1 when it retitles the tab.
            tabLayout.addTab(tabLayout.newTab().setText("Orders"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Initializing ViewPager
            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

            // Creating select adapter
            final OfflineTabAdapter adapter = new OfflineTabAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

            // Set adapter to view pager
            viewPager.setAdapter(adapter);

            // addOnPageChangeListener event change the tab on slide
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Keeps pager and tabs in step both ways: swiping moves the tab through the
            // page-change listener above, and tapping a tab moves the page here.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition(), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Log.d("HomeFragment", "onTabUnselected");
                    // Leaving the cart tab resets the product tab: the full product list comes
                    // back, the search text is cleared and the category goes back to its first
                    // entry. This needs OfflineProductListFragment's static views to exist by
                    // then.
                    if (tab.getPosition() == 1) {
                        // clear the list for next time
                        offlineProdList.clear();

                        // copy all products back into offlineProdList
                        for (int i = 0; i < OfflineProductListFragment.allOfflineProducts.size(); i++) {
                            offlineProdList.add(OfflineProductListFragment.allOfflineProducts.get(i));
                        }

                        // show products list
                        OfflineProductListFragment.showOfflineProductList(OfflinePlaceOrderActivity.this);

                        // clear the product name search
                        OfflineProductListFragment.search_prod_name.setText("");

                        // change category_spinner position to zero
                        OfflineProductListFragment.search_category_spinner.setSelection(0);

                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
