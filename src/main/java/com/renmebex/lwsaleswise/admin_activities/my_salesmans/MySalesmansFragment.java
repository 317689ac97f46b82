/*
 * Lists a company's salesmen for an admin, fetched by one POST, and lets the admin narrow the list
 * by email or open one salesman's details. getSalesmansList fills three collections from the
 * response: salesmanEmailList and listItems hold every entry at matching indexes, while
 * salesmansArrayList is the list currently shown and is rebuilt by the search box.
 * showSalesmanList binds a fresh adapter, wires the row click and refreshes the email suggestions.
 * A row click either fetches the current location and starts SalesmanLocationActivity, or swaps in
 * SalesmanRoutesFragment through replaceFragment.
 */
package com.renmebex.lwsaleswise.admin_activities.my_salesmans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemSalesmansAdapter;
import com.renmebex.lwsaleswise.helper.SalesmansItemClickListner;
import com.renmebex.lwsaleswise.pojo.Salesmans;
import com.renmebex.lwsaleswise.pojo.SalesmansCurrLocation;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySalesmansFragment extends Fragment {
    private ProgressBar progressBar;
    View view;
    RecyclerView salesmanListView;
    AutoCompleteTextView searchSalesman;
    SettingsMain settingsMain;
    TextView txtError;

    /**
     * Emails in server order. Index i here matches index i in listItems because both are appended
     * in the same loop, and the search click relies on that.
     */
    List<String> salesmanEmailList = new ArrayList<>();
    /**
     * Every salesman from the last successful fetch; the search box copies from here to restore
     * the full list.
     */
    ArrayList<Salesmans> listItems = new ArrayList<>();
    /**
     * The list handed to the adapter: every salesman after a fetch or a keystroke, or a single
     * entry after a suggestion is picked.
     */
    ArrayList<Salesmans> salesmansArrayList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_salesmans, container, false);
        getActivity().setTitle("My Salesmans");
        // initView looks up widgets in view, so it must run after the inflate above; it also
        // starts the network fetch.
        initView();
        return view;
    }

    private void initView() {

        settingsMain = new SettingsMain(getActivity());
        salesmanListView = view.findViewById(R.id.salesmanListView);
        salesmanListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        salesmanListView.setLayoutManager(linearLayoutManager);
        progressBar = view.findViewById(R.id.pb_print_web_page_progress_bar);
        txtError=view.findViewById(R.id.txtError);
        txtError.setVisibility(View.GONE);
        searchSalesman = view.findViewById(R.id.searchSalesman);
        // The fetch is asynchronous, so the listeners below are attached before any results
        // arrive, and until then all three lists are empty.
        getSalesmansList();
        searchSalesman.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The picked suggestion text is an email, and its position in
                    // salesmanEmailList is the position of the same salesman in listItems. For
                    // example, with emails [a@x, b@x], picking b@x gives 1 and shows only
                    // listItems[1]. Text not in the list gives -1, get throws, and the catch
                    // leaves the shown list as it was.
                    int indexEmail = salesmanEmailList.indexOf(searchSalesman.getText().toString());
                    Salesmans salesmans = listItems.get(indexEmail);
                    salesmansArrayList.clear();
                    salesmansArrayList.add(salesmans);
                    showSalesmanList(salesmansArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchSalesman.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before every edit, so each keystroke restores the full list from listItems;
                // only picking a suggestion narrows it again.
                salesmansArrayList.clear();
                for (int p = 0; p < listItems.size(); p++) {
                    salesmansArrayList.add(listItems.get(p));
                }
                showSalesmanList(salesmansArrayList);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void getSalesmansList() {
        // The list fetch and each location lookup post the same four values from SettingsMain; the
        // server's reply decides whether the list or txtError is visible.
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                // An exception while filling params is only printed, and the request is still sent
                // with whatever was added.
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_SALESMANS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // An empty JSON object skips all parsing but still reaches hideDilog below.
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_SALESMANS ", "" + response.toString());
                            if (response.getBoolean("success")) {
                                try {
                                    JSONObject object = response.getJSONObject("data");
                                    JSONArray salesmansList = object.getJSONArray("salesmans");
                                    Log.d("salesmansList size ", "" + salesmansList.length());
                                    // All three lists are cleared before refilling, so a repeated
                                    // fetch replaces entries rather than appending them.
                                    salesmanEmailList.clear();
                                    salesmansArrayList.clear();
                                    listItems.clear();
                                    // A missing or mistyped field makes a getter throw. The inner
                                    // catch then ends the loop, keeps the entries read so far in
                                    // the lists and skips showing them, so the view keeps its
                                    // previous adapter.
                                    for (int i = 0; i < salesmansList.length(); i++) {
                                        JSONObject salesmanObj = salesmansList.getJSONObject(i);
                                        Log.d("salesmanObj at " + i, salesmanObj.toString());
                                        Salesmans salesmans = new Salesmans();
                                        salesmans.setId(salesmanObj.getInt("id"));
                                        // The name is fname and lname joined by one space; for
                                        // example, "Ann" and "Lee" give "Ann Lee".
                                        salesmans.setSalesmanName(salesmanObj.getString("fname") + " " + salesmanObj.getString("lname"));
                                        salesmans.setEmail(salesmanObj.getString("email"));
                                        salesmanEmailList.add(salesmanObj.getString("email"));

                                        // login_status 0 maps to Logged Out, and any other number,
                                        // such as 1 or 2, maps to Logged In.
                                        if (salesmanObj.getInt("login_status") == 0) {
                                            salesmans.setLoginStatus("Logged Out");
                                        } else {
                                            salesmans.setLoginStatus("Logged In");
                                        }
                                        salesmansArrayList.add(salesmans);
                                        listItems.add(salesmans);
                                    }
                                    salesmanListView.setVisibility(View.VISIBLE);
                                    txtError.setVisibility(View.GONE);
                                    showSalesmanList(salesmansArrayList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // When the success flag is false, the list is hidden and the
                                // server's message is shown both inline and as a toast.
                                salesmanListView.setVisibility(View.GONE);
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(""+response.get("message").toString());

                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after both success and server-error replies, and after any parse
                    // exception, since those are caught above.
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    // Only a connect timeout gets its own toast text; every other failure with a
                    // JSON body shows the generic message.
                    Boolean error = throwable instanceof ConnectTimeoutException;
                    Log.d("GET_SALESMANS", String.valueOf(error));
                    Toast.makeText(getActivity(), error ? "Connection timed out" : "Something went wrong Please try again", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // This variant handles an error body that is not JSON: it hides the dialog and
                    // logs, but shows no toast.
                    super.onFailure(statusCode, headers, res, t);
                    SettingsMain.hideDilog();
                    Log.d("GET_SALESMANS", String.valueOf(t instanceof ConnectTimeoutException));

                }
            });
        } else {
            SettingsMain.hideDilog();
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    public void showSalesmanList(ArrayList<Salesmans> items) {
        ItemSalesmansAdapter adapter = new ItemSalesmansAdapter(getActivity(), items);
        // The single & evaluates both sides. The adapter is attached only for a non-empty list, so
        // an empty list leaves the RecyclerView showing its previous adapter.
        boolean isValid = items.size() > 0 & salesmanListView != null;
        if (isValid) {
            Log.d("item size", "" + items.size());
            salesmanListView.setAdapter(adapter);
        }

        // The listener goes on the new adapter even when that adapter was not attached above.
        adapter.setOnItemClickListner(new SalesmansItemClickListner() {
            @Override
            public void onItemClick(Salesmans salesmans, int position) {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(1);
                    // The position the adapter passes picks the action: 0 fetches the current
                    // location, and any other value opens the routes screen.
                    if (position == 0) {
                        getSalesmanCurrentLocation(salesmans);
                    } else {
                        getSalesmansRoutes(salesmans);
                    }
                    // Both branches return before any network reply or fragment change completes,
                    // so the bar is hidden right after it is shown.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The suggestions are rebuilt from the full email list on every call, including after a
        // single salesman is picked.
        ArrayAdapter adapterEmail = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, salesmanEmailList);
        searchSalesman.setAdapter(adapterEmail);
    }

    private void getSalesmanCurrentLocation(Salesmans salesmans) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                // Adds the chosen salesman's id to the same four values used for the list fetch.
                params.put("salesman_id", salesmans.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_SALESMANS_CURR_LOCATION, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.length() > 0) {
                        try {
                            Log.d("GET_SALESMANS_CURR_LOCA", "" + response.toString());
                            if (response.getBoolean("success")) {
                                try {
                                    JSONObject object = response.getJSONObject("data");
                                    JSONObject salesmanCurrObj = object.getJSONObject("salesmans");
                                    Log.d("salesmanCurrArray", salesmanCurrObj.toString());
                                    SalesmansCurrLocation salesmansCurrLocation = null;
                                    if (salesmanCurrObj != null) {
                                        salesmansCurrLocation = new SalesmansCurrLocation();
                                        salesmansCurrLocation.setId(salesmanCurrObj.getInt("id"));
                                        salesmansCurrLocation.setSalesmanId(salesmanCurrObj.getInt("salesman_id"));
                                        salesmansCurrLocation.setDate(salesmanCurrObj.getString("date"));
                                        salesmansCurrLocation.setLat(salesmanCurrObj.getDouble("latitude"));
                                        salesmansCurrLocation.setLng(salesmanCurrObj.getDouble("longitude"));

                                        /******* Firstly check if it is not 0 then it is logout otherwise it is login*********/
                                        if (salesmanCurrObj.getInt("status") == 0) {
                                            // Status 0 gives Logged In; the else branch gives
                                            // Logged Out for any other value.
                                            salesmansCurrLocation.setStatus("Logged In");
                                        } else {
                                            salesmansCurrLocation.setStatus("Logged Out");
                                        }
                                    }
                                    // The parsed record and the tapped salesman both go to
                                    // SalesmanLocationActivity, which fetches the location again
                                    // itself.
                                    Intent intent = new Intent(getActivity(), SalesmanLocationActivity.class);
                                    intent.putExtra("salesmansCurrLocation", salesmansCurrLocation);
                                    intent.putExtra("salesmansData", salesmans);
                                    startActivity(intent);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A missing field or a non-numeric latitude or longitude lands
                                    // here, so no activity is started.
                                    Toast.makeText(getActivity(), "Location not found", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Boolean error = throwable instanceof ConnectTimeoutException;
                    Log.d("GET_SALESMANS_CURR_LO", String.valueOf(error));
                    Toast.makeText(getActivity(), error ? "Connection timed out" : "Something went wrong Please try again", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    SettingsMain.hideDilog();
                    Log.d("GET_SALESMANS_CURR_LO", String.valueOf(t instanceof ConnectTimeoutException));

                }
            });
        } else {
            SettingsMain.hideDilog();
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }


    public void getSalesmansRoutes(Salesmans salesmans) {
        try {
            // The tag doubles as the back-stack name in replaceFragment.
            replaceFragment(new SalesmanRoutesFragment(), "SalesmanRoutesFragment", salesmans);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(Fragment fragment, String tag, Salesmans salesmans) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment taggedFragment = fm.findFragmentByTag(tag);
        Fragment shownFragment = fm.findFragmentById(R.id.frameContainer);
        // Returns when the tagged fragment is already the one in frameContainer. When neither
        // exists, both lookups are null and the method also returns.
        if (taggedFragment == shownFragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Animations apply only to operations added after this call, so it must come before
        // replace; the second pair plays on back navigation.
        fragmentTransaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);

        fragmentTransaction.replace(R.id.frameContainer, fragment, tag);

        // Pressing back pops this transaction and brings the list back.
        fragmentTransaction.addToBackStack(tag);

        Bundle data = new Bundle();
        data.putSerializable("salesmansData", salesmans);
        data.putInt(Utils.SALESMAN_ROUTE_KEY,Utils.ADMIN_VALUE);
        // Arguments are set before commit, which is scheduled rather than immediate, so the routes
        // fragment has them when it is created; it reads the salesman and the value stored under
        // Utils.SALESMAN_ROUTE_KEY.
        fragment.setArguments(data);

        // Changes have been applied
        fragmentTransaction.commit();
    }

}
