/*
 * Fetches product, category, beat and customer data from the server and writes it into local
 * SQLite tables so the salesman can work offline. The products button posts the credentials with
 * the time of the last successful product sync. It then stores the returned products and
 * categories in one transaction and records a new sync time. The customers button opens a dialog
 * whose spinner is filled from the beats request; choosing a beat and pressing Sync saves it as
 * today's beat and replaces this salesman's stored customers with the ones returned for it. Each
 * request shows a progress dialog, and the outcome appears in a status text or a toast.
 */
package com.renmebex.lwsaleswise.salesman_activities.sync_offline_data;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.ProdCategoryDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsDAO;
import com.renmebex.lwsaleswise.dbmodel.ProductsSyncedOnDAO;
import com.renmebex.lwsaleswise.pojo.Bits;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.ProdCategory;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.ProductsSyncedOn;
import com.renmebex.lwsaleswise.salesman_activities.record_activity.CustomSearchableSpinner;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The beats response, the spinner listener and the dialog's Sync button share the beat state in
 * bitsList and selectedBits.
 */
public class SyncProductsAndCustomersFragment extends Fragment {
    Button btn_SyncProducts, btn_SyncCustomers;
    TextView txtSyncStatus;
    SettingsMain settingsMain;
    /**
     * Root of the inflated layout; initView looks up its widgets here, so this must be set before
     * initView runs.
     */
    View view;
    /**
     * Beats from the last GET_BEATS response, in the same order as the spinner's labels, so a
     * spinner position indexes straight into this list.
     */
    ArrayList<Bits> bitsList = new ArrayList<>();
    /**
     * Beat last chosen in the spinner; while it is null the dialog's Sync button does nothing. As
     * a field it keeps its value after the dialog closes.
     */
    Bits selectedBits=null;

    /**
     * Listeners are attached after initView because they dereference the button fields it assigns;
     * the inflated root is returned as the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sync_products_and_customers, container, false);
        getActivity().setTitle("Sync Data");
        initView();
        btn_SyncProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProductsSyncedData();
            }
        });
        // Customer sync takes two steps: this handler only builds the beat-selection dialog, and
        // the customer request runs from the dialog's Sync button.
        btn_SyncCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View vew = inflater.inflate(R.layout.sync_customer_alert, null);
                alert.setView(vew);
                // Not cancelable, so among the shown handlers only Cancel dismisses it; Sync
                // starts the request and leaves the dialog open.
                alert.setCancelable(false);
                alert.setTitle("Select Beat To Sync Customers");
                final Button btn_Cancel = (Button) vew.findViewById(R.id.btn_Cancel);
                final Button btn_Sync = (Button) vew.findViewById(R.id.btn_Sync);
                final CustomSearchableSpinner selectBeatsSpinner = (CustomSearchableSpinner) vew.findViewById(R.id.selectBeatsSpinner);
                selectBeatsSpinner.setTitle("Select Beats");
                // Starts the beats request; the spinner is filled later by its response handler,
                // so it can be empty when the dialog first appears.
                loadBeatsData(selectBeatsSpinner);
                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                btn_Sync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Guards a dialog where no beat has been chosen yet, for example an
                            // empty or still-loading beat list; the click then does nothing.
                            if(selectedBits!=null) {
                                // Saving the beat first means the next beats response preselects
                                // it in the spinner.
                                settingsMain.setTodaysBits(selectedBits);
                                Log.d("clicked on bit ", selectedBits.getBitId() + "");
                                getCustomersData(selectedBits);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Maps the spinner position back to a Bits object; this works because
                // loadBeatsData adds labels and bitsList entries in the same loop order.
                selectBeatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // A position beyond bitsList throws IndexOutOfBoundsException, which
                            // is caught and logged, leaving the previous selection in place.
                            selectedBits=bitsList.get(position);
                            Log.d("selected bit ", selectedBits.getBitId() + "");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                alert.show();
            }
        });
        return view;
    }

    /**
     * Looks up the widgets in the inflated view, hides the status text until a sync reports a
     * result, and creates the SettingsMain that supplies credentials and the saved beat.
     * Exceptions are only logged, so a failure here leaves later fields null.
     */
    private void initView() {
        try {
            btn_SyncCustomers = (Button) view.findViewById(R.id.btn_SyncCustomers);
            btn_SyncProducts = (Button) view.findViewById(R.id.btn_SyncProducts);
            txtSyncStatus = (TextView) view.findViewById(R.id.txtSyncStatus);
            txtSyncStatus.setVisibility(View.GONE);
            settingsMain = new SettingsMain(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts company id, credentials, salesman id and the last product sync time to
     * GET_PRODUCTS_SYNCED_DATA. On success it writes the returned products and categories locally
     * and records a new sync time; offline it only shows a toast.
     */
    private void getProductsSyncedData() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("salesman_id", settingsMain.getUserLogin());
                // The newest ProductsSyncedOn row holds the time of the last successful product
                // sync, sent to the server as last_updated_date.
                ProductsSyncedOn productsSyncedOn = ProductsSyncedOnDAO.open(getActivity()).getLastInsertedRecord();
                if (productsSyncedOn != null) {
                    params.put("last_updated_date", productsSyncedOn.getSyncedOnDate());
                } else {
                    // When the sync table has no rows yet, an empty last_updated_date is sent.
                    params.put("last_updated_date", "");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The success handler and each failure overload below hide the progress dialog.
            UrlController.saleswise_post(getActivity(), UrlController.GET_PRODUCTS_SYNCED_DATA, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // An empty JSON object skips all processing and messages; only the dialog
                        // is hidden.
                        if (response.length() > 0) {
                            Log.d("GET_PRODUCTS_SYNCED_DAT", response.toString());
                            // When success is false, the server's message is shown as a toast.
                            // When isProductsFound is false, only the up-to-date toast appears and
                            // nothing is written.
                            if (response.getBoolean("success")) {
                                if (response.getBoolean("isProductsFound")) {
                                    JSONObject object = response.getJSONObject("data");
                                    JSONArray productsList = object.getJSONArray("products");
                                    // Collects the lines for txtSyncStatus, for example "Product
                                    // Sync Completed", "Total Products Sync : 12" and, when
                                    // categories come back, "Total Products Categories Sync : 3".
                                    StringBuffer productsSyncedStatus = new StringBuffer("");

                                    productsSyncedStatus.append("Product Sync Completed").append("\n");
                                    // Product and category writes run between beginTransaction and
                                    // setTransactionSuccessful on this writable database. Any
                                    // exception before setTransactionSuccessful ends the
                                    // transaction unmarked, so SQLite rolls back what was written
                                    // through it.
                                    SQLiteDatabase database = DatabaseHandler.getHelper(getActivity()).getWritableDatabase();
                                    database.beginTransaction();
                                    try {
                                        // Each product is mapped field by field; a missing key or
                                        // wrong type makes getInt, getDouble or getString throw
                                        // JSONException, which aborts the loop into the rollback
                                        // path.
                                        for (int i = 0; i < productsList.length(); i++) {
                                            Log.d("productsList at " + i, productsList.get(i).toString());
                                            JSONObject productObj = productsList.getJSONObject(i);
                                            Products products = new Products();
                                            products.setId(productObj.getInt("id"));
                                            products.setProdName(productObj.getString("name"));
                                            // Prices arrive as JSON numbers and are narrowed from
                                            // double to float for the setters; the GST rate below
                                            // stays double.
                                            products.setProdMRP((float) productObj.getDouble("mrp"));
                                            products.setProdCategory(productObj.getInt("category_id"));
                                            products.setUnitSellPrice((float) productObj.getDouble("unit_price"));
                                            products.setDozenSellPrice((float) productObj.getDouble("dozen_price"));
                                            products.setCaseSellPrice((float) productObj.getDouble("case_price"));
                                            products.setNoOfProductsInCase(productObj.getInt("case_size"));
                                            // The quantity unit is fixed to "unit" rather than
                                            // read from the response.
                                            products.setProdQtyUnit("unit");
                                            products.setItemCode(productObj.getInt("item_code"));
                                            products.setTaxMethod(productObj.getInt("tax_method"));
                                            products.setIGSTTaxRate(productObj.getDouble("gst_rate"));
                                            // Products are inserted without clearing the table
                                            // first, unlike categories below.
                                            ProductsDAO.open(getActivity()).createProduct(products);
                                        }
                                        productsSyncedStatus.append("Total Products Sync : " + productsList.length()).append("\n");
                                        // Categories are handled only when the response flags
                                        // them, and only inside the products-found branch.
                                        if (response.getBoolean("isCategoryFound")) {
                                            // Existing categories are deleted before the new list
                                            // is inserted, so after a commit the table holds just
                                            // the returned list, for example 3 rows when 3 come
                                            // back.
                                            ProdCategoryDAO.open(getActivity()).deleteCategories();
                                            JSONArray categoryList = response.getJSONObject("data").getJSONArray("categories");
                                            for (int j = 0; j < categoryList.length(); j++) {
                                                Log.d("categoryList at " + j, categoryList.get(j).toString());
                                                JSONObject categoryObj = categoryList.getJSONObject(j);
                                                ProdCategory category = new ProdCategory();
                                                category.setId(categoryObj.getInt("id"));
                                                category.setProdCategoryName(categoryObj.getString("name"));
                                                ProdCategoryDAO.open(getActivity()).insertCategory(category);
                                            }
                                            productsSyncedStatus.append("Total Products Categories Sync : " + categoryList.length()).append("\n");
                                        }
                                        // Marked successful only after every product and category
                                        // has been mapped and inserted; endTransaction then
                                        // commits.
                                        database.setTransactionSuccessful();
                                        database.endTransaction();
                                        // The new sync time is stored only after the commit, so a
                                        // failed or rolled-back sync does not advance
                                        // last_updated_date and the next request asks again from
                                        // the older date.
                                        ProductsSyncedOn productsSyncedOn = new ProductsSyncedOn();
                                        // Device local time in yyyy-MM-dd HH:mm:ss, the form later
                                        // sent back as last_updated_date.
                                        productsSyncedOn.setSyncedOnDate(Utils.getDate("yyyy-MM-dd HH:mm:ss"));
                                        ProductsSyncedOnDAO.open(getActivity()).insert(productsSyncedOn);
                                        productsSyncedStatus.append("\n");
                                        // Made visible only here, after a committed sync; initView
                                        // keeps it hidden until then.
                                        txtSyncStatus.setVisibility(View.VISIBLE);
                                        txtSyncStatus.setText("" + productsSyncedStatus.toString());
                                    } catch (Exception e) {
                                        // Ends the transaction only if it is still open, because
                                        // the exception may come after the success path already
                                        // ended it, and ending it twice throws
                                        // IllegalStateException.
                                        if (database.inTransaction()) {
                                            database.endTransaction();
                                        }
                                        Toast.makeText(getActivity(), "Something Went wrong.. Please Update Product Again", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Your Product List Is Updated", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        SettingsMain.hideDilog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failure with a JSON object body, or none; the dialog is hidden and the error
                // logged, with no message to the user.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    // errorResponse is null when the request failed without a response body.
                    Log.d("GET_PRODUCTS_SYNCED_DAT", "" + errorResponse + throwable);
                }

                // Failure whose body parsed as a JSON array.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("GET_PRODUCTS_SYNCED_DAT", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                // Failure whose body could not be parsed as JSON, passed as the raw string.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    Log.d("Info", res.toString() + throwable);
                    SettingsMain.hideDilog();
                }
            });
            SettingsMain.hideDilog();
        } else {
            // Offline: no request is made and the progress dialog is never shown.
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts company id, salesman id and credentials to GET_BEATS. It fills the given spinner with
     * "beat, city" labels, rebuilds bitsList in the same order and preselects today's saved beat.
     */
    private void loadBeatsData(final CustomSearchableSpinner selectBeatsSpinner) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_BEATS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.length() > 0) {
                        try {

                            Log.d("GET_BEATS ", "" + response.toString());
                            boolean status = response.getBoolean("success");
                            if (status) {
                                JSONArray jArray = response.getJSONArray("data");
                                ArrayList<String> arrayList = new ArrayList<String>();

                                Log.d("jArray size ", "" + jArray.length());
                                // The beat saved by an earlier customer sync; it may be null,
                                // which the loop checks.
                                Bits todaysBits=settingsMain.getTodaysBits();
                                // Stays 0 when no beat matches, so the first beat is selected by
                                // default.
                                int pos=0;
                                // Cleared before refilling so indices match the new adapter;
                                // without this, each reopened dialog would append duplicates.
                                bitsList.clear();
                                for (int z = 0; z < jArray.length(); z++) {
                                    JSONObject obj = jArray.getJSONObject(z);
                                    // Label and Bits are added in the same iteration, keeping
                                    // spinner position z and bitsList index z on the same beat.
                                    arrayList.add(obj.getString("bit")+", "+obj.getString("city"));
                                    Bits bits = new Bits();
                                    bits.setBitId(obj.getInt("id"));
                                    bits.setArea(obj.getString("bit"));
                                    bits.setCity(obj.getString("city"));
                                    bitsList.add(bits);
                                    // preselect the beat saved as today's beat
                                    if(todaysBits != null) {
                                        // Example: with saved beat id 7 and response ids 3, 7, 9,
                                        // pos becomes 1; if an id appeared twice, the last match
                                        // wins.
                                        if (todaysBits.getBitId() == obj.getInt("id")) {
                                            pos = z;
                                        }
                                    }

                                }
                                // spinneritem styles the closed spinner and checkedtextview the
                                // dropdown rows.
                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, arrayList);
                                spinnerAdapter.setDropDownViewResource(R.layout.checkedtextview);
                                selectBeatsSpinner.setAdapter(spinnerAdapter);
                                selectBeatsSpinner.setSelection(pos);
                            } else {
                                // When success is false, the server message is shown and the
                                // spinner stays empty.
                                Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SettingsMain.hideDilog();

                }

                // Hides the dialog, then logs and toasts whether the cause was a connection
                // timeout, as true or false.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    boolean timeOutError = throwable instanceof ConnectTimeoutException;
                    Log.d("bapp_getMessageText", String.valueOf(timeOutError));
                    Toast.makeText(getActivity(), String.valueOf(timeOutError), Toast.LENGTH_SHORT).show();
                }

                // Failure with a non-JSON body; it is only logged, with no toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    SettingsMain.hideDilog();
                    boolean timeOutError = throwable instanceof ConnectTimeoutException;
                    Log.d("bapp_getMessageText", String.valueOf(timeOutError));
                    Log.d("bapp_getMessageText", res);
                }

                // These overrides only call the superclass and add no behaviour on finish or
                // cancel.
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }

            });
        } else {
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts credentials and the chosen beat id to GET_CUSTOMERS. It then replaces this salesman's
     * stored customers with the returned list in one transaction and reports the count.
     */
    private void getCustomersData(Bits bits) {

        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

                // A null beat is sent as id 0; the dialog path calls this only with a non-null
                // beat, because of its null check.
                if(bits!=null){
                    params.put("salesman_todays_bit_id", bits.getBitId());

                }else{
                    params.put("salesman_todays_bit_id", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in the products handler, the success handler and each failure overload hide the
            // progress dialog.
            UrlController.saleswise_post(getActivity(), UrlController.GET_CUSTOMERS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Info getCustomers", response.toString());
                    try {

                        // An empty response does no database work; only the dialog is hidden.
                        if(response.length()>0) {
                            boolean status = response.getBoolean("success");
                            if (status) {
                                JSONArray array = response.getJSONArray("data");
                                StringBuffer customerSyncStatus = new StringBuffer("");
                                customerSyncStatus.append("Customers Sync Completed").append("\n");
                                // The delete and all inserts run in one transaction on this
                                // writable database. If any customer fails to map or insert, the
                                // transaction ends unmarked and the delete is rolled back too,
                                // keeping the previous customers.
                                SQLiteDatabase database = DatabaseHandler.getHelper(getActivity()).getWritableDatabase();
                                database.beginTransaction();
                                // Clears rows for this salesman id before inserting, so a customer
                                // no longer returned by the server disappears locally.
                                CustomersDAO.open(getActivity()).deleteCustomers(settingsMain.getUserLogin());
                                try {
                                    // Example: 25 customers returned means 25 inserts, then "Total
                                    // Customers Sync : 25" after the commit.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        Log.d("cust obj at " + i, jsonObject.toString());
                                        Customers customer = new Customers();
                                        customer.setName(jsonObject.getString("name"));
                                        customer.setBusinessName(jsonObject.getString("business_name"));
                                        customer.setAddress(jsonObject.getString("address"));
                                        customer.setEmail(jsonObject.getString("email"));
                                        customer.setPhone(jsonObject.getString("phone"));
                                        customer.setId(jsonObject.getInt("id"));
                                        customer.setLongitude(jsonObject.getDouble("longitude"));
                                        customer.setLatitude(jsonObject.getDouble("latitude"));
                                        customer.setPostal_code(jsonObject.getString("postal_code"));
                                        customer.setCity(jsonObject.getString("city"));
                                        // The server's vat_no is stored as the GST number, and
                                        // state as the state TIN number.
                                        customer.setGSTNo(jsonObject.getString("vat_no"));
                                        customer.setFSSAINumber(jsonObject.getString("fssai_no"));
                                        customer.setBitId(jsonObject.getInt("bit_id"));
                                        customer.setStateTinNo(jsonObject.getInt("state"));
                                        customer.setCompanyId(jsonObject.getInt("company_id"));
                                        // Tags each row with the current salesman id, the same key
                                        // the delete above uses, so the next sync removes exactly
                                        // these rows.
                                        customer.setSalesmanId(settingsMain.getUserLogin());
                                        // Rows loaded from the server are flagged as synced with
                                        // 1.
                                        customer.setIsSynced(1);
                                        Log.d("", "cust added");
                                        CustomersDAO.open(getActivity()).insertCustomer(customer);
                                    }
                                    // Reached only after every customer has been inserted;
                                    // endTransaction then commits the delete and the inserts
                                    // together.
                                    database.setTransactionSuccessful();
                                    database.endTransaction();
                                    customerSyncStatus.append("Total Customers Sync : " + array.length()).append("\n");
                                    txtSyncStatus.setVisibility(View.VISIBLE);
                                    txtSyncStatus.setText("" + customerSyncStatus.toString());
                                    Toast.makeText(getActivity(), "Successfully synced all customers", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    // Ends the transaction only if still open, because the
                                    // exception may follow the commit, and a second endTransaction
                                    // would throw.
                                    if (database.inTransaction()) {
                                        database.endTransaction();
                                    }
                                    Toast.makeText(getActivity(), "Something Went wrong.. Please Update Product Again", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                // When success is false, the server message is shown and stored
                                // customers are left untouched.
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        SettingsMain.hideDilog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The failure overloads hide the dialog and log only; the user sees no message.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    // errorResponse is null when the request failed without a response body.
                    Log.d("GET_CUSTOMERS", "" + errorResponse + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("GET_CUSTOMERS", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    Log.d("GET_CUSTOMERS", res.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            });
        } else {
            // Offline: no request is made and no progress dialog is shown.
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }
}
