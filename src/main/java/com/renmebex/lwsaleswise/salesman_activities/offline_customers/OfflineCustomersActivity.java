/*
 * Lists the salesman's customers from the local database in a recycler view and lets the user
 * narrow the list to one customer through an autocomplete box. loadCustomerList fills
 * allCustomersData with every customer and customersNamesList with one "id businessName" label per
 * customer at the same index. showCustomerList rebuilds both the recycler adapter and the
 * autocomplete adapter from whatever customersList holds. Picking a suggestion shrinks
 * customersList to that single customer, and any edit to the search text brings back the full list
 * first. Tapping "take order" on a row opens OfflinePlaceOrderActivity for that customer.
 */
package com.renmebex.lwsaleswise.salesman_activities.offline_customers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemCustomersAdapter;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.helper.CustomerItemClickListner;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.salesman_activities.offline_orders.OfflinePlaceOrderActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.Utils;

import java.util.ArrayList;
import java.util.List;

public class OfflineCustomersActivity extends AppCompatActivity {

    RecyclerView customersRecyclerView;

    AutoCompleteTextView searchCustomers;

    /**
     * Every customer loaded in loadCustomerList; the label at index i of customersNamesList
     * belongs to the customer at index i here, and the suggestion click relies on that pairing.
     */
    ArrayList<Customers> allCustomersData = new ArrayList<>();

    /**
     * The customers currently shown; the search listeners clear and refill it in place, so it must
     * stay a mutable list.
     */
    List<Customers> customersList;

    List<String> customersNamesList = new ArrayList<>();

    SettingsMain settingsMain;

    ItemCustomersAdapter itemCustomersAdapter;

    TextView noCustomersFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_customers);

        // CUSTOM TITLE BAR SETTINGS.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // initialize all controls
        initView();

        searchCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Maps the chosen label back to a customer through the shared index, so a
                    // label found at index 3 selects allCustomersData.get(3). If the text matches
                    // no label, indexOf gives -1, get throws and the catch leaves the shown list
                    // as it was.
                    int customerPosInList = customersNamesList.indexOf(searchCustomers.getText().toString());

                    Customers customer = allCustomersData.get(customerPosInList);

                    customersList.clear();

                    customersList.add(customer);

                    showCustomerList((ArrayList<Customers>) customersList, customersNamesList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchCustomers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change to the search text, so typing or deleting after a pick
                // shows all customers again; the autocomplete dropdown does the name filtering on
                // its own.
                customersList.clear();
                for (int i = 0; i< allCustomersData.size(); i++) {
                    customersList.add(allCustomersData.get(i));
                }
                showCustomerList((ArrayList<Customers>) customersList, customersNamesList);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        // GET VIEW FROM RESOURCES.
        searchCustomers = (AutoCompleteTextView) findViewById(R.id.searchCustomers);
        customersRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        customersRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customersRecyclerView.setLayoutManager(linearLayoutManager);

        settingsMain = new SettingsMain(this);

        noCustomersFound = (TextView) findViewById(R.id.noCustomersFound);

        customersList = new ArrayList<>();

        // LOAD CUSTOMERS LIST
        loadCustomerList();
    }

    private void loadCustomerList() {
        customersList.clear();
        customersNamesList.clear();

        CustomersDAO customersDAO = CustomersDAO.open(this);

        // Fetches the customers for the logged-in salesman's company and login; the returned list
        // becomes customersList from here on, so the clear above only empties the list made in
        // initView.
        customersList = customersDAO.getAllCustomers(settingsMain.getSalesPersonCompnyId(),settingsMain.getUserLogin(),"");

        for (int i = 0;i< customersList.size();i++) {
            allCustomersData.add(customersList.get(i));

            // The label is the id, a space, then the business name; the suggestion click looks up
            // this exact text.
            customersNamesList.add(customersList.get(i).getId()+" "+customersList.get(i).getBusinessName());
        }

        showCustomerList((ArrayList<Customers>) customersList, customersNamesList);
    }

    /**
     * Builds a new adapter on each call and picks its mode by whether the device is online at that
     * moment. With an empty list the adapter is not attached, so the recycler view keeps what it
     * showed before, while the click listener and the suggestions are still reset.
     */
    private void showCustomerList(ArrayList<Customers> customersList, List<String> customersNames) {
        // ...if user is on online mode
        if (SettingsMain.isConnectingToInternet(OfflineCustomersActivity.this)) {
            itemCustomersAdapter = new ItemCustomersAdapter(OfflineCustomersActivity.this, customersList, Utils.ONLINE_VALUE);
        } else {
            itemCustomersAdapter = new ItemCustomersAdapter(OfflineCustomersActivity.this, customersList, Utils.OFFLINE_VALUE);
        }

        if (customersList.size() > 0 & customersRecyclerView != null) {
            Log.d("customer list size ", "" + customersList.size());
            customersRecyclerView.setAdapter(itemCustomersAdapter);
        }

        itemCustomersAdapter.setOnItemClickListner(new CustomerItemClickListner() {
            @Override
            public void onItemClick(Customers customer, String type) {
                Log.d("clickOnType", type);
                // Only the "takeOrder" click type opens another screen; other types are only
                // logged.
                if (type.equals("takeOrder")) {
                    Log.d("clicked on ", customer.getName());

                    // send selected customer data to the place order activity
                    Intent intent = new Intent(OfflineCustomersActivity.this, OfflinePlaceOrderActivity.class);
                    // OfflinePlaceOrderActivity reads this id with getIntExtra, which falls back
                    // to 0 when it is missing.
                    intent.putExtra(Utils.CUSTOMER_ID, customer.getId());
                    intent.putExtra(Utils.INVOICE_KEY, Utils.CREATE_INVOICE_VALUE);
                    startActivity(intent);
                }
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, customersNames);
        searchCustomers.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id) {
            // The action bar's up arrow, enabled in onCreate, only closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
