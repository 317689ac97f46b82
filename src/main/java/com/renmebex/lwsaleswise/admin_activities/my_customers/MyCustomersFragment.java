/*
 * Loads the logged-in company's customers with one POST to GET_CUSTOMERS_BY_COMPANY_ID, sending
 * the company id together with the stored email and password. This happens each time the
 * fragment's view is created. A successful reply replaces listItems and shows them through
 * ItemCustomersAdapter with Utils.ONLINE_VALUE. An unsuccessful reply hides the list and shows the
 * server's message instead.
 */
package com.renmebex.lwsaleswise.admin_activities.my_customers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemCustomersAdapter;
import com.renmebex.lwsaleswise.helper.CustomerItemClickListner;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The admin's list of the company's customers; a row's "view invoices" action opens that
 * customer's invoices (CustomersInvoicesFragment).
 */
public class MyCustomersFragment extends Fragment {

    View view;
    RecyclerView customersListView;
    TextView txtError;
    SettingsMain settingsMain;
    /**
     * Filled only from the server reply and cleared before each fill, so repeated loads do not
     * double the rows.
     */
    ArrayList<Customers> listItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_customers, container, false);
        getActivity().setTitle("Customers");
        settingsMain = new SettingsMain(getActivity());
        customersListView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        customersListView.setLayoutManager(linearLayoutManager);
        txtError = view.findViewById(R.id.txtError);
        // Loading starts here, so returning from the invoices screen, which recreates this view,
        // fetches the list again.
        getCustomersList();
        return view;
    }

    private void getCustomersList() {
        // Without a connection only a toast appears; the list and the error text stay as the
        // layout defines them.
        if (!SettingsMain.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog opened here is closed in each of the three callbacks, including when
        // onSuccess hits a parse error.
        SettingsMain.showDilog(getActivity());
        RequestParams params = new RequestParams();
        params.put("company_id", settingsMain.getSalesPersonCompnyId());
        params.put("email", settingsMain.getUserName());
        params.put("password", settingsMain.getUserPassword());
        UrlController.saleswise_post(getActivity(), UrlController.GET_CUSTOMERS_BY_COMPANY_ID, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("GET_CUSTOMERS_BY_COMP", "" + response);
                try {
                    if (response.getBoolean("success")) {
                        // Expects
                        // {"success":true,"data":{"customers":[{"id","business_name","address"},
                        // …]}}. A missing key throws into the catch below; the views then stay as
                        // they were, and listItems may be partly filled but is not shown.
                        JSONArray customers = response.getJSONObject("data").getJSONArray("customers");
                        listItems.clear();
                        for (int i = 0; i < customers.length(); i++) {
                            JSONObject custObj = customers.getJSONObject(i);
                            Customers customer = new Customers();
                            customer.setId(custObj.getInt("id"));
                            customer.setBusinessName(custObj.getString("business_name"));
                            customer.setAddress(custObj.getString("address"));
                            listItems.add(customer);
                        }
                        customersListView.setVisibility(View.VISIBLE);
                        txtError.setVisibility(View.GONE);
                        showCustomersList();
                    } else {
                        customersListView.setVisibility(View.GONE);
                        txtError.setVisibility(View.VISIBLE);
                        // The failure reply must carry a "message" key, or the catch skips showing
                        // the text.
                        txtError.setText(response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SettingsMain.hideDilog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.d("GET_CUSTOMERS_BY_COMP", "" + res + t);
                SettingsMain.hideDilog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.d("GET_CUSTOMERS_BY_COMP", "" + errorResponse + t);
                SettingsMain.hideDilog();
            }
        });
    }

    private void showCustomersList() {
        // A new adapter over the same listItems is made on each load.
        ItemCustomersAdapter adapter = new ItemCustomersAdapter(getActivity(), listItems, Utils.ONLINE_VALUE);
        adapter.setOnItemClickListner(new CustomerItemClickListner() {
            @Override
            public void onItemClick(Customers customer, String type) {
                // Other action types, such as "direction" or "takeOrder", are ignored here.
                if (type.equals("viewInvoice")) {
                    showCustomersInvoices(customer);
                }
            }
        });
        customersListView.setAdapter(adapter);
    }

    private void showCustomersInvoices(Customers customer) {
        Fragment fragment = new CustomersInvoicesFragment();
        Bundle data = new Bundle();
        // Only the id is sent, under "customer_info" as an int, and CustomersInvoicesFragment must
        // read it under that key.
        data.putInt("customer_info", customer.getId());
        fragment.setArguments(data);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The new fragment replaces this one in frameContainer; adding it to the back stack lets
        // Back return here.
        fragmentTransaction.replace(R.id.frameContainer, fragment, "CustomersInvoicesFragment");
        fragmentTransaction.addToBackStack("CustomersInvoicesFragment");
        fragmentTransaction.commit();
    }
}
