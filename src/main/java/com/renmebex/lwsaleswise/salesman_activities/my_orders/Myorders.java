/*
 * Lists a salesman's orders from the web service and lets the user act on them. Each of three
 * searches (invoice number, a customer picked from a list loaded at start and on every resume, or
 * a date range) posts to the same orders endpoint and refills listitem in place. It then hands the
 * list to showOrderList, which builds a new ItemSaleOrderAdapter whose row actions open details, a
 * status change, payment entry or payment history. The details path fills productlist and
 * saleOrderDetails before ShowAlrtDailoge reads them to show, print or edit the invoice, and
 * closing that dialog empties productlist. Selected rows can be exported as CSV through
 * ExportAlertDailog.
 */
package com.renmebex.lwsaleswise.salesman_activities.my_orders;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.InvoiceAdapter;
import com.renmebex.lwsaleswise.adapter.ItemPaymentsAdapter;
import com.renmebex.lwsaleswise.adapter.ItemSaleOrderAdapter;
import com.renmebex.lwsaleswise.admin_activities.salesman_invoices.AddPaymentActivity;
import com.renmebex.lwsaleswise.helper.SalesOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrdersActivity;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.renmebex.lwsaleswise.utills.CsvDownloadTask;
import com.renmebex.lwsaleswise.utills.CsvShareTask;
import com.renmebex.lwsaleswise.utills.Words;
import com.renmebex.lwsaleswise.utills.onTaskComplete;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every network call in this class runs only when SettingsMain.isConnectingToInternet reports a
 * connection. Offline, every call except getPaymentsAgainstInvoice returns without a request or
 * any message; that one shows a toast instead.
 */
public class Myorders extends Fragment {
    /**
     * Orders from the last successful search. The same list instance is cleared and refilled by
     * each of the three searches and then passed to showOrderList, so it is shared with whichever
     * adapter was built last.
     */
    ArrayList<SalesOrder> listitem = new ArrayList<>();
    /**
     * Items of the invoice whose details are open. getSalesDetails appends to it, the invoice
     * dialog's InvoiceAdapter and its print and edit actions read it, and the cancel button and
     * dismiss listener of that dialog empty it. It therefore holds one invoice's items only while
     * the previous invoice dialog has been closed before the next details request.
     */
    ArrayList<Products> productlist = new ArrayList<>();
    ArrayList<SalesOrder> invoiceList = new ArrayList<>();
    List<Integer> invoiceNoList = new ArrayList<>();
    /**
     * customerList and custIDList are parallel lists: index i of both comes from the same JSON
     * customer. This is how a name picked in the autocomplete is turned back into the id sent with
     * the order search.
     */
    List<String> customerList = new ArrayList<>();
    List<Integer> custIDList = new ArrayList<>();
    List<String> dateList = new ArrayList<>();
    TextView txtstatus, txtError, from_date, to_date;
    Spinner spinnerPairedBTDeviceList;
    Button btn_searchbydate, search_invoice, exportbtn;
    private CheckBox selectAll;
    private SettingsMain settingsMain;
    AutoCompleteTextView search_customer_nm;

    LinearLayout linrInvoice, linrCustm, linrDate, selectallayout;
    ListView listView;
    RadioGroup radioGroup;
    RadioButton radioInvoice, radioNm, radiodate;
    RecyclerView recyclerView;
    ItemSaleOrderAdapter itemSaleOrderAdapter;
    Context context;
    EditText edinvoice;
    String strReqQuery;
    View view;
    /**
     * Header of the invoice whose details were loaded last. getSalesDetails sets it just before
     * calling ShowAlrtDailoge, which reads it for the texts on screen and for the edit button, so
     * that dialog depends on this call order.
     */
    SalesOrder saleOrderDetails = null;


    /**
     * Request code passed with the enable-Bluetooth request in ShowAlrtDailoge.
     */
    final int BT_REQUEST_CODE = 1;
    /**
     * Printer names for the spinner in the invoice dialog. Whenever it feeds the spinner it has
     * been filled by getBTPairedDeviceList, so entry 0 is the "Select Printer" placeholder that
     * the print button rejects.
     */
    List<String> pairedDeviceList = new ArrayList<>();
    /**
     * Comma-prefixed ids of the selected orders, built by the export button and reset to empty at
     * the start of each click.
     */
    String invoiceIdData = "";

    /**
     * Used for the initial text of both date fields and by both pickers, so the start_date and
     * end_date sent to the server are always in day-month-year form with two-digit day and month.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Static, so every instance of this fragment shares it. getBTPairedDeviceList and
     * ShowAlrtDailoge each overwrite it with BluetoothAdapter.getDefaultAdapter() before use, and
     * that call returns null on a device without Bluetooth.
     */
    static BluetoothAdapter mBluetoothAdapter;

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist; no
     * state is set here.
     */
    public Myorders() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_myorders, container, false);
        // initView has to run first: every listener below is attached to a view it looks up, and
        // the two date picker dialogs shown by from_date and to_date are created there.
        initView();


        // Makes exactly one of the three search panels visible for the checked mode. Switching
        // modes only changes visibility; the results already in the list stay until another search
        // succeeds.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {


                    case R.id.radioInvoice:

                        linrInvoice.setVisibility(View.VISIBLE);
                        linrCustm.setVisibility(View.GONE);
                        linrDate.setVisibility(View.GONE);
                        break;
                    case R.id.radioNm:
                        linrInvoice.setVisibility(View.GONE);
                        linrCustm.setVisibility(View.VISIBLE);
                        linrDate.setVisibility(View.GONE);

                        break;
                    case R.id.radiodate:
                        linrDate.setVisibility(View.VISIBLE);
                        linrCustm.setVisibility(View.GONE);
                        linrInvoice.setVisibility(View.GONE);

                        break;
                }
            }
        });


        //Selecting a customer in the autocomplete field loads that customer's orders
        search_customer_nm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Once a suggestion is clicked the field holds that suggestion's text, so its
                // position in customerList gives the matching id at the same index of custIDList.
                // If two customers share one business name, indexOf returns the first, so the
                // first customer's orders are loaded.
                String customer_nm = search_customer_nm.getText().toString();
                int index = customerList.indexOf(customer_nm);
                int cust_id = custIDList.get(index);
                Log.d("cust id in custidlist ", "" + cust_id);
                getOrdersByCustomerId(String.valueOf(cust_id));

            }
        });
        search_customer_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        search_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("invoice", "" + edinvoice.getText().toString());
                System.out.println("invoice" + edinvoice.getText().toString());

                // An empty field only shows the inline error and sends nothing. Any other text,
                // including spaces alone, is sent unchanged as invoice_number.
                if (!edinvoice.getText().toString().equals("")) {
                    String txtInv = edinvoice.getText().toString();


                    getOrdersByInvoiceID(txtInv);
                } else {
                    edinvoice.setError("Enter Invoice number");
                }
            }
        });

        edinvoice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePickerDialog.show();
            }
        });

        btn_searchbydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields hold today's date from initView until a date is picked, so searching
                // right away sends today's date as both start and end.
                String from = from_date.getText().toString();
                String todte = to_date.getText().toString();
                getOrdersByDate(from, todte);
            }
        });


        exportbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset here, so a second click builds a new selection instead of adding to the
                // previous one.
                invoiceIdData = "";

                String finalInvoiceIdData = "";

                // Reads the list of the adapter built by the last showOrderList call, which is
                // where the per-row selection flags live.
                List<SalesOrder> orderList = itemSaleOrderAdapter.getOrderList();

                // With orders 12 and 15 selected, the loop builds ",12,15", and replaceFirst
                // removes only the leading comma, giving "12,15". finalInvoiceIdData is recomputed
                // on every selected row, so after the loop it covers the whole selection. The ids
                // come from getInvoiceNo, which holds the order's server id, not its printed
                // invoice number.
                for (int i = 0; i < orderList.size(); i++) {
                    SalesOrder order = orderList.get(i);

                    if (order.isSelected()) {
                        invoiceIdData += "," + order.getInvoiceNo();
                        finalInvoiceIdData = invoiceIdData.replaceFirst(",", "");
                    }
                }

                // If no row is selected, invoiceIdData stays empty, so the toast is shown and the
                // export dialog does not open.
                if (!invoiceIdData.equals("")) {
                    Log.d("MyOrderData", finalInvoiceIdData);
                    ExportAlertDailog(finalInvoiceIdData);
                } else {
                    Toast.makeText(getActivity(), "Select invoice to export", Toast.LENGTH_LONG).show();
                }

            }
        });


        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checkbox state after the click decides the direction. The call goes to the
                // adapter from the latest search, so a later search brings a new adapter that this
                // checkbox state does not reach until it is clicked again.
                if (selectAll.isChecked()) {
                    itemSaleOrderAdapter.selectAll();
                } else {
                    itemSaleOrderAdapter.unSelectAll();

                }

            }
        });

        // settingsMain and context are assigned after the listeners are attached but before any
        // click or request callback can run. getCustomersData on the next line already needs
        // settingsMain.
        settingsMain = new SettingsMain(getActivity());
        context = getActivity();
        // Starts the first customer load. onResume runs after onCreateView and requests the list
        // again. Each successful response clears and rebuilds the lists, so both responses leave a
        // single set of customers.
        getCustomersData();

        return view;
    }

    /**
     * Looks up the fragment's views into fields, fills both date fields with today's date, builds
     * the two date picker dialogs and starts with the invoice panel visible. It reads the view
     * field, so onCreateView must inflate the layout before calling it.
     */
    private void initView() {
        getActivity().setTitle("My Orders");
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        recyclerView = (RecyclerView) view.findViewById(R.id.salesmanOrderlist);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the items need not resize the view.
        recyclerView.setHasFixedSize(true);
        search_invoice = (Button) view.findViewById(R.id.btn_search);
        txtstatus = (TextView) view.findViewById(R.id.txtStatus);

        radioInvoice = (RadioButton) view.findViewById(R.id.radioInvoice);
        radioNm = (RadioButton) view.findViewById(R.id.radioNm);
        radiodate = (RadioButton) view.findViewById(R.id.radiodate);
        radioGroup = (RadioGroup) view.findViewById(R.id.rdg);
        linrInvoice = (LinearLayout) view.findViewById(R.id.linerInvoice);
        linrCustm = (LinearLayout) view.findViewById(R.id.linerCustm);
        linrDate = (LinearLayout) view.findViewById(R.id.linerDate);
        search_customer_nm = (AutoCompleteTextView) view.findViewById(R.id.txtcustm);
        edinvoice = (EditText) view.findViewById(R.id.edInvoiceno);
        from_date = (TextView) view.findViewById(R.id.from_date);
        to_date = (TextView) view.findViewById(R.id.to_date);
        exportbtn = (Button) view.findViewById(R.id.exportbtn);
        selectAll = (CheckBox) view.findViewById(R.id.selectAll);
        selectallayout = (LinearLayout) view.findViewById(R.id.selectallayout);

        btn_searchbydate = (Button) view.findViewById(R.id.btn_searchbydate);

        txtError = (TextView) view.findViewById(R.id.txtError);
        // The error text starts hidden.
        txtError.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Both fields start with today's date formatted as dd-MM-yyyy, which btn_searchbydate
        // sends as-is if the user picks nothing.
        Calendar toDate = Calendar.getInstance();

        to_date.setText(dateFormatter.format(toDate.getTime()));
        from_date.setText(dateFormatter.format(toDate.getTime()));
        Calendar newCalendar = Calendar.getInstance();
        // Each picker opens on today's date. onDateSet receives a zero-based month, the form
        // Calendar.set expects, so a monthOfYear of 2 is formatted as "03".
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                from_date.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Works like the from picker but writes to to_date.
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                to_date.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        //Initially the invoice search field is shown and the other search fields are hidden until selected in the radio group
        linrInvoice.setVisibility(View.VISIBLE);
        linrCustm.setVisibility(View.GONE);
        linrDate.setVisibility(View.GONE);
    }

    /**
     * @param saleIds comma separated sale ids sent to the web service
     */
    public void shareCSV(final String saleIds) {
        // Offline, the method returns without a request or a message.
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        if (internet == true) {

            // The session's email and password travel with each CSV request, next to the
            // comma-separated ids in sale_id.
            HashMap<String, String> csvParams = new HashMap<>();
            csvParams.put("email", settingsMain.getUserName());
            csvParams.put("password", settingsMain.getUserPassword());
            // `shareCSV` and `exportCSV` send the same parameters to the same `GET_CSV` endpoint. They
            // differ only in what is done with the file: CsvShareTask shares it, CsvDownloadTask opens it.
            csvParams.put("sale_id", saleIds);
            // The completion callback only logs the result string it receives, so nothing in this
            // fragment changes when the task ends.
            new CsvShareTask(getActivity(), new onTaskComplete() {
                @Override
                public void onTaskCompleted(String result, String tag) throws Exception {
                    Log.d("result ", result);
                }
            }, csvParams, "pdf stream").execute(UrlController.GET_CSV);
        }
    }

    public void exportCSV(final String saleIds) {
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        // Same request as shareCSV; offline it also does nothing.
        if (internet == true) {

            HashMap<String, String> csvParams = new HashMap<>();
            csvParams.put("email", settingsMain.getUserName());
            csvParams.put("password", settingsMain.getUserPassword());
            csvParams.put("sale_id", saleIds);
            // Only the task class differs from shareCSV. The callback again only logs, and the
            // "pdf stream" tag is passed through unchanged.
            new CsvDownloadTask(getActivity(), new onTaskComplete() {
                @Override
                public void onTaskCompleted(String result, String tag) throws Exception {
                    Log.d("result ", result);
                }
            }, csvParams, "pdf stream").execute(UrlController.GET_CSV);
        }
    }


    /**
     * Loads the company's customers to feed the name autocomplete. Only a response whose success
     * flag is true replaces the lists. A false flag, an empty object or any failure leaves the
     * earlier lists and adapter in place.
     */
    private void getCustomersData() {
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        if (internet == true) {

            RequestParams params = new RequestParams();
            try {
                // A failure while adding params is only printed, and the request is still sent
                // with whatever was added before it.
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(getActivity(), UrlController.GET_CUSTOMERS_BY_COMPANY_ID, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d("cust response", String.valueOf(response));
                    try {
                        if (response.length() > 0) {

                            if (response.getBoolean("success")) {
                                // A missing "data" or "customers" key throws here, before the
                                // lists are cleared, so the earlier customers stay usable.
                                JSONObject dataObj = response.getJSONObject("data");
                                JSONArray custArray = dataObj.getJSONArray("customers");
                                // This runs on every resume; `listitem`, the list the shown
                                // adapter holds, is kept so the rows on screen stay usable.
                                customerList.clear();
                                custIDList.clear();
                                invoiceNoList.clear();
                                invoiceList.clear();

                                for (int i = 0; i < custArray.length(); i++) {
                                    JSONObject obj = custArray.getJSONObject(i);
                                    // Ids already seen are skipped, so a customer repeated in the
                                    // response appears once in the dropdown and the two parallel
                                    // lists keep the same length. For ids 3, 5, 3 both lists end
                                    // with two entries.
                                    if (!custIDList.contains(obj.getInt("id"))) {
                                        custIDList.add(obj.getInt("id"));
                                        customerList.add(obj.getString("business_name"));
                                        Log.d("cust name ", "customer added in list");

                                    } else
                                        Log.d("cust name ", "duplicate entry");

                                }
                                Log.d("customerList", "" + customerList.size());


                                // A new adapter is built on each successful load; the dropdown
                                // filters these names as the user types.
                                ArrayAdapter<String> customerNamesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, customerList);


                                search_customer_nm.setAdapter(customerNamesAdapter);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The three onFailure overloads cover an error body that is a JSON object, a JSON
                // array or plain text. Each only logs and calls hideDilog.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info", responseString + throwable);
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
        }
    }

    /**
     * @param saleIds comma separated sale ids passed on to the export web services
     */
    private void ExportAlertDailog(final String saleIds) {

        // Builds the export dialog from the export_orders layout. The share and CSV buttons pass
        // the same id string to shareCSV or exportCSV respectively.
        final AlertDialog alertforaction = new AlertDialog.Builder(getActivity()).create();
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.export_orders, null);
        alertforaction.setView(view);
        ImageView btn_exportpdf, btn_exportcsv, btn_share;

        btn_exportpdf = (ImageView) view.findViewById(R.id.pdfsharebtn);
        btn_exportcsv = (ImageView) view.findViewById(R.id.csvsharebtn);
        btn_share = (ImageView) view.findViewById(R.id.sharebtn);
        final Button btn_cancel = (Button) view.findViewById(R.id.action_cancel_btnshare);

        // Neither share nor CSV export dismisses this dialog. Only the cancel button does, so both
        // actions can run on the same selection.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCSV(saleIds);

            }
        });
        btn_exportcsv.setOnClickListener(new View.OnClickListener() {
            private boolean m_newFolderEnabled = true;
            private String m_chosenDir = "";

            public void onClick(View v) {
                exportCSV(saleIds);
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertforaction.dismiss();
            }
        });

        alertforaction.show();
    }

    /**
     * Loads the salesman's orders between the given start and end dates.
     *
     * @param from start date
     * @param to   end date
     */
    private void getOrdersByDate(String from, String to) {
        // Like the other two order searches, this posts the salesman id and login to My_ORDERS
        // plus one filter, here start_date and end_date as the dd-MM-yyyy text read from the
        // fields.
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        if (internet == true) {

            RequestParams params = new RequestParams();
            try {
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("start_date", from);
                params.put("end_date", to);


            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.My_ORDERS, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Info MY ORDERS", response.toString());
                    try {
                        if (response.length() > 0) {

                            // The lists are cleared only when the success flag is true, so a
                            // failed search leaves the previous results in them.
                            if (response.getBoolean("success")) {
                                invoiceNoList.clear();
                                listitem.clear();
                                invoiceList.clear();
                                JSONObject obj = response.getJSONObject("data");
                                Log.d("obj at dataobj", obj.toString());
                                JSONArray jsonArray = obj.getJSONArray("sales_list");

                                // A missing key in any order throws out of this loop. The catch
                                // prints it, the lists keep only the orders parsed before the bad
                                // one, and showOrderList is not reached.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.d("jsonarray at" + i, jsonArray.getJSONObject(i).toString());
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SalesOrder salesOrder = new SalesOrder();
                                    // The server id goes into invoiceNo, which export, details and
                                    // payments all send. invoice_number is the printed label and
                                    // is stored separately.
                                    salesOrder.setInvoiceNo(jsonObject.getInt("id"));
                                    salesOrder.setCustomerNm(jsonObject.getString("customer"));
                                    // The total goes through a float cast before Utils.round with
                                    // 2 places.
                                    salesOrder.setTotalAmt(Utils.round((float) jsonObject.getDouble("grand_total"), 2));
                                    salesOrder.setDate(jsonObject.getString("date"));
                                    salesOrder.setCustId(jsonObject.getInt("customer_id"));

                                    salesOrder.setStatus(jsonObject.getInt("status"));
                                    salesOrder.setInvoiceNumber(jsonObject.getString("invoice_number"));
                                    salesOrder.setInvoiceSerialNumber(jsonObject.getInt("invoice_serial_no"));
                                    salesOrder.setPaidAmount(Utils.round((float)jsonObject.getDouble("paid"),2));
                                    // The balance is computed from the two JSON values, each cast
                                    // to float, before Utils.round: a grand_total of 1000.75 and a
                                    // paid of 400.5 give 600.25. A paid amount above the total
                                    // gives a negative balance.
                                    salesOrder.setRemaingAmount(Utils.round( (float)jsonObject.getDouble("grand_total")-(float) jsonObject.getDouble("paid"),2));
                                    invoiceNoList.add(jsonObject.getInt("invoice_serial_no"));
                                    dateList.add(jsonObject.getString("date"));

                                    listitem.add(salesOrder);
                                    invoiceList.add(salesOrder);
                                }
                                // The refilled listitem is passed on, and showOrderList builds a
                                // new adapter for it on every call.
                                showOrderList(listitem);

                            } else {
                                // When nothing is found, the existing adapter is only notified, so
                                // it keeps showing its old rows. If no search has succeeded yet,
                                // the adapter is still null, and the exception is caught by the
                                // surrounding `catch` after the message is shown.
                                selectallayout.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Invoice found", Toast.LENGTH_SHORT).show();
                                itemSaleOrderAdapter.notifyDataSetChanged();

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info", responseString + throwable);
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
        }
    }

    /**
     * Shows the given orders in the list and handles the actions on each order
     * (details, status change, add payment, view payments).
     *
     * @param listitem orders to show
     */
    public void showOrderList(ArrayList<SalesOrder> listitem) {

        // A new adapter replaces the field on every call, so exportbtn and selectAll act on the
        // latest search result.
        itemSaleOrderAdapter = new ItemSaleOrderAdapter(getActivity(), listitem);


        // The adapter is attached only when there are rows and the list view exists. With an empty
        // list the new adapter is stored in the field, but the RecyclerView keeps showing the
        // adapter it already had.
        if (listitem.size() > 0 & recyclerView != null) {
            Log.d("item size", "" + listitem.size());
            recyclerView.setAdapter(itemSaleOrderAdapter);
            selectallayout.setVisibility(View.VISIBLE);
            // Export is enabled only here, once a non-empty result has been shown.
            exportbtn.setEnabled(true);
        }

        Log.d("customerList", "" + customerList.size());

        // The second argument of onItemClick picks an action rather than a row: 0 loads details, 1
        // opens the status dialog, 2 opens AddPaymentActivity and 3 shows payments. Any other
        // value does nothing.
        itemSaleOrderAdapter.setOnItemClickListner(new SalesOrderItemClickListner() {

            @Override
            public void onItemClick(final SalesOrder salesOrder, int position) {
                if (position == 0) {
                    getSalesDetails(salesOrder);

                } else if (position == 1) {
                    try {
                        // Built fresh on each click with the alert_change_sale_status layout. It
                        // cannot be cancelled, so only its update and cancel buttons close it.
                        final android.app.AlertDialog updateStatusAlert = new android.app.AlertDialog.Builder(getActivity()).create();
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_change_sale_status, null);
                        updateStatusAlert.setView(layout);
                        updateStatusAlert.setCancelable(false);

                        final Button cancelButton = (Button) layout.findViewById(R.id.btnCancel);
                        final Button updateButton = (Button) layout.findViewById(R.id.btnUpdate);
                        final TextView heading = (TextView) layout.findViewById(R.id.txtHeading);
                        final RadioGroup changeStatusRadioGroup = (RadioGroup) layout.findViewById(R.id.changeStatusRadioGroup);
                        final RadioButton rbPending = (RadioButton) layout.findViewById(R.id.rbPending);
                        final RadioButton rbConfirm = (RadioButton) layout.findViewById(R.id.rbConfirm);
                        final RadioButton rbDispatch = (RadioButton) layout.findViewById(R.id.rbDispatch);
                        final RadioButton rbDelivered = (RadioButton) layout.findViewById(R.id.rbDelivered);
                        final RadioButton rbCancel = (RadioButton) layout.findViewById(R.id.rbCancel);

                        // The heading shows the printed invoice number, not the server id.
                        heading.setText("Update Sale Status For " + salesOrder.getInvoiceNumber());

                        Log.d("saleorder status ", "" + salesOrder.getStatus());
                        // Status values map to the buttons as 1 delivered, 2 confirm, 3 dispatch
                        // and 4 cancel, and 0 or any other value checks pending. The update button
                        // below maps the buttons back to the same numbers, so reopening the dialog
                        // shows the stored choice.
                        if (salesOrder.getStatus() == 1) {
                            rbDelivered.setChecked(true);
                        } else if (salesOrder.getStatus() == 2) {
                            rbConfirm.setChecked(true);
                        } else if (salesOrder.getStatus() == 3) {
                            rbDispatch.setChecked(true);
                        } else if (salesOrder.getStatus() == 4) {
                            rbCancel.setChecked(true);
                        } else {
                            rbPending.setChecked(true);
                        }

                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Starts at the pending value 0. One button is pre-checked above,
                                // so one branch below matches.
                                int status = 0;
                                if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbPending) {
                                    status = 0;
                                } else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbConfirm) {
                                    status = 2;
                                } else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbDispatch) {
                                    status = 3;
                                } else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbDelivered) {
                                    status = 1;
                                } else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbCancel) {
                                    status = 4;
                                }
                                // The dialog closes right after this call without waiting for any
                                // result, and the order list on screen is not refreshed by this
                                // code.
                                Utils.updateInvoiceDeliveryStatus(getActivity(), status, salesOrder, "Myorders");
                                updateStatusAlert.dismiss();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateStatusAlert.dismiss();
                            }
                        });

                        updateStatusAlert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (position == 2) {
                    // The whole SalesOrder, including its paid and remaining amounts, goes to
                    // AddPaymentActivity as the "salesOrder" extra.
                    Intent intent = new Intent(getActivity(), AddPaymentActivity.class);
                    intent.putExtra("salesOrder", salesOrder);
                    startActivity(intent);
                } else if (position == 3) {


                    // Looks up payments by the order's server id.
                    getPaymentsAgainstInvoice(salesOrder);
                }

            }

        });

    }

    /**
     * @return names of the paired bluetooth devices, preceded by a "Select Printer" entry
     */
    public List<String> getBTPairedDeviceList() {
        // Builds a new list on each call with the placeholder first, so spinner index 0 is never a
        // device. If the default adapter is null or the bonded devices cannot be read, the catch
        // leaves the placeholder as the only entry.
        List<String> pairedDeviceList = new ArrayList<>();
        pairedDeviceList.add("Select Printer");
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice paired : mBluetoothAdapter.getBondedDevices()) {
                // Devices are listed by name; the print button later passes the chosen name to
                // Utils.findBT.
                pairedDeviceList.add(paired.getName());
            }
            Log.d("pairedDeviceList", pairedDeviceList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pairedDeviceList;
    }


    /**
     * Loads the salesman's orders for one customer.
     *
     * @param customerId id of the customer
     */
    private void getOrdersByCustomerId(String customerId) {
        // Filters by customer_id, the id looked up from the picked name. The response is handled
        // the same way as in getOrdersByDate.
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        if (internet == true) {

            RequestParams params = new RequestParams();
            try {
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("customer_id", customerId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.My_ORDERS, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Info MY ORDERS", response.toString());
                    try {
                        if (response.length() > 0) {

                            if (response.getBoolean("success")) {
                                // As in the date search, the lists are cleared only when the
                                // success flag is true.
                                invoiceNoList.clear();
                                listitem.clear();
                                invoiceList.clear();
                                JSONObject obj = response.getJSONObject("data");
                                Log.d("obj at dataobj", obj.toString());
                                JSONArray jsonArray = obj.getJSONArray("sales_list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.d("jsonarray at" + i, jsonArray.getJSONObject(i).toString());

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SalesOrder salesOrder = new SalesOrder();
                                    salesOrder.setInvoiceNo(jsonObject.getInt("id"));
                                    salesOrder.setCustomerNm(jsonObject.getString("customer"));
                                    salesOrder.setTotalAmt(Utils.round((float) jsonObject.getDouble("grand_total"), 2));
                                    salesOrder.setDate(jsonObject.getString("date"));
                                    salesOrder.setCustId(jsonObject.getInt("customer_id"));
                                    salesOrder.setStatus(jsonObject.getInt("status"));
                                    salesOrder.setInvoiceNumber(jsonObject.getString("invoice_number"));
                                    salesOrder.setInvoiceSerialNumber(jsonObject.getInt("invoice_serial_no"));
                                    salesOrder.setPaidAmount(Utils.round((float)jsonObject.getDouble("paid"), 2));
                                    salesOrder.setRemaingAmount(Utils.round((float) jsonObject.getDouble("grand_total") - (float) jsonObject.getDouble("paid"), 2));
                                    invoiceNoList.add(jsonObject.getInt("invoice_serial_no"));
                                    dateList.add(jsonObject.getString("date"));

                                    listitem.add(salesOrder);
                                    invoiceList.add(salesOrder);
                                }
                                showOrderList(listitem);

                            } else {
                                selectallayout.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Invoice found", Toast.LENGTH_SHORT).show();
                                itemSaleOrderAdapter.notifyDataSetChanged();

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info", responseString + throwable);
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
        }
    }

    /**
     * Loads the salesman's orders matching an invoice number.
     *
     * @param invoiceNumber invoice number entered by the user
     */

    private void getOrdersByInvoiceID(String invoiceNumber) {
        // Sends the typed text as invoice_number. The rest matches the other two searches.
        boolean internet = SettingsMain.isConnectingToInternet(getActivity());
        if (internet == true) {

            RequestParams params = new RequestParams();
            try {
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("invoice_number", invoiceNumber);

            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.My_ORDERS, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Info MY ORDERS", response.toString());
                    try {
                        if (response.length() > 0) {

                            if (response.getBoolean("success")) {
                                // As in the date search, the lists are cleared only when the
                                // success flag is true.
                                invoiceNoList.clear();
                                listitem.clear();
                                invoiceList.clear();
                                JSONObject obj = response.getJSONObject("data");
                                Log.d("obj at dataobj", obj.toString());
                                JSONArray jsonArray = obj.getJSONArray("sales_list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.d("jsonarray at" + i, jsonArray.getJSONObject(i).toString());

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SalesOrder salesOrder = new SalesOrder();
                                    salesOrder.setInvoiceNo(jsonObject.getInt("id"));
                                    salesOrder.setCustomerNm(jsonObject.getString("customer"));
                                    salesOrder.setTotalAmt(Utils.round((float) jsonObject.getDouble("grand_total"), 2));
                                    salesOrder.setDate(jsonObject.getString("date"));
                                    salesOrder.setCustId(jsonObject.getInt("customer_id"));

                                    salesOrder.setStatus( jsonObject.getInt("status"));
                                    salesOrder.setInvoiceNumber( jsonObject.getString("invoice_number"));
                                    salesOrder.setInvoiceSerialNumber(jsonObject.getInt("invoice_serial_no"));
                                    salesOrder.setPaidAmount(Utils.round((float) jsonObject.getDouble("paid"), 2));
                                    salesOrder.setRemaingAmount(Utils.round((float) jsonObject.getDouble("grand_total") - (float) jsonObject.getDouble("paid"), 2));
                                    invoiceNoList.add(jsonObject.getInt("invoice_serial_no"));
                                    dateList.add(jsonObject.getString("date"));

                                    listitem.add(salesOrder);
                                    invoiceList.add(salesOrder);
                                }
                                showOrderList(listitem);

                            } else {
                                selectallayout.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "No Invoice found", Toast.LENGTH_SHORT).show();
                                itemSaleOrderAdapter.notifyDataSetChanged();

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("Info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info", responseString + throwable);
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
        }
    }

    /**
     * Loads the invoice details and items of an order and shows them in the print dialog.
     *
     * @param salesOrder the order to show
     */

    private void getSalesDetails(final SalesOrder salesOrder) {
        // Shows the showDilog dialog, fetches one invoice by its server id, fills saleOrderDetails
        // and appends each item to productlist, then opens the invoice dialog.
        if (settingsMain.isConnectingToInternet(getActivity())) {

            settingsMain.showDilog(getActivity());
            final RequestParams params = new RequestParams();

            try {
                params.put("invoice_id", salesOrder.getInvoiceNo());
                params.put("salesman_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GETSALESRECORD, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.length() > 0) {
                            // When the success flag is false, control only reaches the hideDilog
                            // after the try, so no invoice dialog opens and no message is shown.
                            if (response.getBoolean("success")) {
                                JSONObject obj = response.getJSONObject("data");
                                Log.d("obj at dataobj", obj.toString());

                                JSONObject invoiceDataObj = obj.getJSONObject("invoiceDetails");
                                Log.d("obj at invoiceDetails", invoiceDataObj.toString());

                                // A new object on each call, so the invoice dialog and its edit
                                // button see the invoice fetched last.
                                saleOrderDetails = new SalesOrder();

                                saleOrderDetails.setInvoiceNo(invoiceDataObj.getInt("id"));
                                saleOrderDetails.setCustId(invoiceDataObj.getInt("customer_id"));
                                saleOrderDetails.setDate(invoiceDataObj.getString("date"));

                                saleOrderDetails.setCustomerNm(invoiceDataObj.getString("customer"));
                                // Status here comes from deliveredStatus, not from the status key
                                // used by the order list. The edit button in the invoice dialog
                                // checks this value.
                                saleOrderDetails.setStatus(invoiceDataObj.getInt("deliveredStatus"));
                                saleOrderDetails.setTotalAmt(Utils.round((float) invoiceDataObj.getDouble("grand_total"), 2));
                                saleOrderDetails.setInvoiceNumber(invoiceDataObj.getString("invoice_number"));
                                //This boolean is used for gst checking is same state or not
                                boolean isSameState = invoiceDataObj.getBoolean("sameState");

                                // A missing key in any item throws, the catch prints it, and the
                                // invoice dialog is not opened. Items parsed before the bad one
                                // stay in productlist.
                                JSONArray invoiceDetailsArray = obj.getJSONArray("invoiceItemsDetails");
                                for (int i = 0; i < invoiceDetailsArray.length(); i++) {
                                    Log.d("jsonarray at" + i, invoiceDetailsArray.getJSONObject(i).toString());

                                    JSONObject jsonObject = invoiceDetailsArray.getJSONObject(i);
                                    Products products = new Products();
                                    products.setId(jsonObject.getInt("product_id"));
                                    products.setProdName(jsonObject.getString("product_name"));
                                    products.setNoOfProducts(jsonObject.getInt("quantity"));
                                    products.setProdQtyUnit(jsonObject.getString("items_unit"));
                                    products.setPurchaseRate(Utils.round((float) jsonObject.getDouble("unit_price"), 2));
                                    products.setProdMRP(Utils.round((float) jsonObject.getDouble("prod_mrp"), 2));
                                    products.setTotal_amt(Utils.round((float) jsonObject.getDouble("subtotal"), 2));
                                    products.setIGSTTaxAmount(Utils.round((float) jsonObject.getDouble("igst_amt"), 2));
                                    products.setIGSTTaxRate(Utils.round((float) jsonObject.getDouble("igst_rate"), 2));
                                    products.setCGSTTaxAmount(Utils.round((float) jsonObject.getDouble("cgst_amt"), 2));
                                    products.setCGSTTaxRATE(Utils.round((float) jsonObject.getDouble("cgst_rate"), 2));
                                    products.setSGSTTaxRATE(Utils.round((float) jsonObject.getDouble("sgst_rate"), 2));
                                    products.setSGSTTaxAmount(Utils.round((float) jsonObject.getDouble("sgst_amt"), 2));
                                    products.setCESSTaxRate(Utils.round((float) jsonObject.getDouble("cess_rate"), 2));
                                    products.setCESSTaxAmount(Utils.round((float) jsonObject.getDouble("cess_amt"), 2));
                                    products.setTAXCode(jsonObject.getString("gst_code"));
                                    // items_unit_size fills both the case and the dozen counts.
                                    // The printout reads one or the other depending on items_unit.
                                    products.setNoOfProductsInCase(jsonObject.getInt("items_unit_size"));
                                    products.setNoOfProductsInDozen(jsonObject.getInt("items_unit_size"));
                                    products.setTaxMethod(jsonObject.getInt("tax_method"));
                                    // Appended, not replaced: productlist is emptied only by the
                                    // invoice dialog's cancel button and its dismiss listener.
                                    productlist.add(products);
                                }
                                // Hidden before the invoice dialog opens. The call after the try
                                // hides it on the other paths, including a false success flag and
                                // exceptions.
                                settingsMain.hideDilog();
                                // The dialog receives the raw invoice JSON so the printed receipt
                                // can read "customer", "invoice_number", "date" and "grand_total" from it
                                // directly.
                                ShowAlrtDailoge(productlist, invoiceDataObj, isSameState);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    settingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // errorResponse is null when the request failed without a JSON body.
                    Log.d("INFO GETSALESRECORD", "" + errorResponse + throwable);
                    settingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO GETSALESRECORD", errorResponse.toString() + throwable);
                    settingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("INFO GETSALESRECORD", responseString.toString() + throwable);
                    settingsMain.hideDilog();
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
        }
    }


    /**
     * Shows the invoice dialog with printing over a paired bluetooth printer and editing of pending invoices.
     *
     * @param productCartList items of the invoice
     * @param invoiceData     invoice details used for printing
     * @param isSameState     whether CGST/SGST (same state) or IGST applies
     */

    public void ShowAlrtDailoge(final ArrayList<Products> productCartList, final JSONObject invoiceData, final boolean isSameState) {
        Log.d("Show Alrt Dailoge", "Alrt Dailoge");
        try {
            // Requires saleOrderDetails to be set and productlist to be filled by getSalesDetails.
            // The item list view reads the productlist field, while printing and editing use
            // productCartList, which getSalesDetails passes as that same list. If
            // getDefaultAdapter returns null, isEnabled throws and the catch at the end skips the
            // dialog.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // With Bluetooth off, the user is asked to enable it and the dialog still opens at
            // once. The spinner then uses the names already in pairedDeviceList, or a fresh lookup
            // if the list is still empty.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, BT_REQUEST_CODE);
            } else {
                pairedDeviceList = getBTPairedDeviceList();
            }
            Log.d("Product list size ", "" + productCartList.size());
            final Dialog invoiceDialog = new Dialog(getActivity());
            // Back presses and outside taps do not close it. Only cancel and edit dismiss it, and
            // both end in the dismiss listener that clears productlist.
            invoiceDialog.setCancelable(false);
            invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            invoiceDialog.setContentView(R.layout.layout_print_invoice);


            final TextView txt_shop_name = (TextView) invoiceDialog.findViewById(R.id.txtCustomerName);
            final TextView txt_date = (TextView) invoiceDialog.findViewById(R.id.txtDate);
            final TextView txt_invoice_no = (TextView) invoiceDialog.findViewById(R.id.txtInvoiceNumber);
            final ListView invoiceProductList = (ListView) invoiceDialog.findViewById(R.id.invoiceProductList);
            final TextView txt_grand_total = (TextView) invoiceDialog.findViewById(R.id.txtGrandTotal);
            final TextView txt_total_in_words = (TextView) invoiceDialog.findViewById(R.id.txtTotalInWords);

            final Button btn_cancel = (Button) invoiceDialog.findViewById(R.id.btn_cancel);
            final Button btn_PrintInvoice = (Button) invoiceDialog.findViewById(R.id.btn_PrintInvoice);
            Button edit = (Button) invoiceDialog.findViewById(R.id.btn_edit);
            spinnerPairedBTDeviceList = (Spinner) invoiceDialog.findViewById(R.id.pairedBTDeviceList);

            if (pairedDeviceList.isEmpty()) {
                pairedDeviceList = getBTPairedDeviceList();
            }

            // The spinner's first entry is the placeholder, so nothing valid is selected until the
            // user picks a device.
            ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, pairedDeviceList);
            dataadapter.setDropDownViewResource(R.layout.checkedtextview);
            spinnerPairedBTDeviceList.setAdapter(dataadapter);

            InvoiceAdapter invoiceAdapter = new InvoiceAdapter(getActivity(), R.layout.row_invoice, productlist, isSameState);
            invoiceProductList.setAdapter(invoiceAdapter);

            // The header texts come from saleOrderDetails, while the printed receipt reads the raw
            // invoice JSON instead.
            txt_shop_name.setText(saleOrderDetails.getCustomerNm());
            txt_date.setText("" + saleOrderDetails.getDate());
            txt_invoice_no.setText("" + saleOrderDetails.getInvoiceNumber());
            txt_grand_total.setText("" + saleOrderDetails.getTotalAmt());
            System.out.println("saleOrderDetails.getTotalAmt() : " + saleOrderDetails.getTotalAmt());
            // The total in words uses the amount rounded to a whole number: a total of 1234.56 is
            // parsed back from its string form and 1235 is passed to Words.convertNumberToWords,
            // then " Only" is added.
            txt_total_in_words.setText(Words.convertNumberToWords(Math.round(Float.parseFloat("" + saleOrderDetails.getTotalAmt()))) + " Only");
            edit.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears before dismissing; the dismiss listener then clears the list again.
                    productlist.clear();
                    invoiceDialog.dismiss();

                }
            });

            btn_PrintInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Index 0 is the placeholder, so printing needs a real device. The receipt
                    // text is built from the raw invoice JSON and the cart, then sent to
                    // Utils.findBT together with the device name.
                    if (spinnerPairedBTDeviceList.getSelectedItemPosition() != 0) {
                        String text = printInvoiceInTwoInch(invoiceData, productCartList,isSameState);
                        Utils.findBT(text, getActivity(), spinnerPairedBTDeviceList.getSelectedItem().toString());

                    } else {

                        Toast.makeText(getActivity(), "Select Printer", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only status 0 opens PlaceOrdersActivity in edit mode with the cart and
                    // header. Status 1 shows the delivered message, and every other value shows
                    // the cancelled message. The dialog is dismissed in all three cases.
                    if (saleOrderDetails.getStatus() == 0) {
                        Intent mIntent = new Intent(getActivity(), PlaceOrdersActivity.class);
                        mIntent.putExtra("cart_list", productCartList);
                        mIntent.putExtra(Utils.INVOICE_KEY, Utils.EDIT_INVOICE_VALUE);
                        mIntent.putExtra("saleOrderDetails", saleOrderDetails);
                        startActivity(mIntent);
                        // `Activity.RESULT_OK` is set on the host
                        // activity, not on the editor that was just started.
                        getActivity().setResult(Activity.RESULT_OK);
                    } else if (saleOrderDetails.getStatus() == 1) {
                        Toast.makeText(getActivity(), "You cannot edit this invoice because invoice status is Delivered ", Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(getActivity(), "You cannot edit this invoice because invoice status is Cancelled ", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissing runs the dismiss listener, which clears productlist, the same
                    // list put in the intent as cart_list; here it runs after startActivity has
                    // been called.
                    invoiceDialog.dismiss();

                }
            });

            // Clearing here covers every way the dialog closes, so the next getSalesDetails call
            // appends to an empty productlist.
            invoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    productlist.clear();
                }
            });

            invoiceDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the receipt text for a 32-column printer. It writes header lines from the invoice
     * JSON, a column header, and one row per item followed by that item's unit-size and tax lines,
     * then the total and the total in words. An exception partway through stops building, and the
     * text built so far is returned.
     */
    private String printInvoiceInTwoInch(JSONObject data_obj, final ArrayList<Products> arr_product_cart, boolean isSameState ) {

        StringBuffer buffer = null;
        try {
            buffer = new StringBuffer();

            buffer.append("Name : " + data_obj.getString("customer"));
            buffer.append("\n");

            buffer.append("Invoice Number : " + data_obj.getString("invoice_number"));
            buffer.append("\n");

            buffer.append("Date : " + data_obj.getString("date"));
            buffer.append("\n");

            buffer.append("--------------------------------");
            buffer.append("\n");

            // Column widths 8, 4, 6, 7 and 7 add up to 32, the width of the dashed separator
            // lines. The product name is left-aligned with flag 1, and the numbers are
            // right-aligned with flag 0.
            buffer.append(appendEmptyChars(8, "Prod", 1));
            buffer.append(appendEmptyChars(4, "Qty", 0));
            buffer.append(appendEmptyChars(6, "MRP", 0));
            buffer.append(appendEmptyChars(7, "Rate", 0));
            buffer.append(appendEmptyChars(7, "Amt", 0));
            buffer.append("\n");

            buffer.append("--------------------------------");
            buffer.append("\n");
            for (int i = 0; i < arr_product_cart.size(); i++) {
                // Names are upper-cased before fitting, so a long name is cut to its first 8
                // upper-case characters.
                buffer.append(appendEmptyChars(8, arr_product_cart.get(i).getProdName().toUpperCase(), 1));
                buffer.append(appendEmptyChars(4, String.valueOf(arr_product_cart.get(i).getNoOfProducts()), 0));
                buffer.append(appendEmptyChars(6, String.valueOf(arr_product_cart.get(i).getProdMRP()), 0));
                buffer.append(appendEmptyChars(7, String.valueOf(arr_product_cart.get(i).getPurchaseRate()), 0));
                buffer.append(appendEmptyChars(7, String.valueOf(arr_product_cart.get(i).getTotal_amt()), 0));
                buffer.append("\n");
                StringBuffer innerBuffer = new StringBuffer();
                // Only items whose unit is exactly "case" or "dozen" get a line showing the unit
                // size. The comparison is case-sensitive.
                if (arr_product_cart.get(i).getProdQtyUnit().equals("case")) {
                    innerBuffer.append(appendEmptyChars(24, "  Products in case " + arr_product_cart.get(i).getNoOfProductsInCase(), 1));
                    innerBuffer.append("\n");
                } else if (arr_product_cart.get(i).getProdQtyUnit().equals("dozen")) {
                    innerBuffer.append(appendEmptyChars(24, "  Products in dozen " + arr_product_cart.get(i).getNoOfProductsInDozen(), 1));
                    innerBuffer.append("\n");
                }

                String taxMethodName = "";

                // tax_method 0 prints "Incl."; any other value prints "Excl.".
                if (arr_product_cart.get(i).getTaxMethod() == 0) {
                    taxMethodName = "Incl.";
                } else {
                    taxMethodName = "Excl.";
                }

                // Same-state invoices get two tax lines, CGST and SGST; other invoices get one
                // IGST line. Each line is a 23-column label followed by a 7-column right-aligned
                // amount, 30 columns in all. The label has no space between the tax code, the
                // method text and the tax name, and a label longer than 23 is cut.
                if (isSameState) {
                    innerBuffer.append(appendEmptyChars(23, " "  + arr_product_cart.get(i).getTAXCode() + taxMethodName + "CGST @" + arr_product_cart.get(i).getCGSTTaxRATE() + "%", 0));
                    innerBuffer.append(appendEmptyChars(7, "" + Utils.round(arr_product_cart.get(i).getCGSTTaxAmount(), 2), 0));
                    innerBuffer.append("\n");

                    innerBuffer.append(appendEmptyChars(23, " " + arr_product_cart.get(i).getTAXCode() + taxMethodName + "SGST @" + arr_product_cart.get(i).getSGSTTaxRATE() + "%", 0));
                    innerBuffer.append(appendEmptyChars(7, "" + Utils.round(arr_product_cart.get(i).getSGSTTaxAmount(), 2), 0));
                    innerBuffer.append("\n");
                } else {
                    innerBuffer.append(appendEmptyChars(23, " " + arr_product_cart.get(i).getTAXCode() + taxMethodName + "IGST @" + arr_product_cart.get(i).getIGSTTaxRate() + "%", 0));
                    innerBuffer.append(appendEmptyChars(7, "" + Utils.round(arr_product_cart.get(i).getIGSTTaxAmount(), 2), 0));
                    innerBuffer.append("\n");
                }

                // The CESS line is printed only when its rate is non-zero.
                if (arr_product_cart.get(i).getCESSTaxRate() != 0) {
                    innerBuffer.append(appendEmptyChars(23, "CESS @" + arr_product_cart.get(i).getCESSTaxRate() + "%",0));
                    innerBuffer.append(appendEmptyChars(7, ""+ Utils.round(arr_product_cart.get(i).getCESSTaxAmount(),2),0));
                    innerBuffer.append("\n");
                }

                // The item's extra lines follow its main row directly.
                buffer.append(innerBuffer);


            }

            buffer.append("--------------------------------");
            buffer.append("\n");
            // The total row is a 24-column left-aligned label and the grand_total string
            // right-aligned in 8 columns, printed as the server sent it rather than rounded.
            buffer.append("" + appendEmptyChars(24, "Total Amount ", 1) + appendEmptyChars(8, data_obj.getString("grand_total"), 0));
            buffer.append("\n");
            buffer.append("--------------------------------");
            buffer.append("\n");
            // The words use grand_total rounded to the nearest whole number; Math.round rounds a
            // half up, so 1234.5 becomes 1235.
            buffer.append("In Words : " + Words.convertNumberToWords(Math.round(Float.parseFloat(data_obj.getString("grand_total")))));
            buffer.append("\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }


    /**
     * Pads or truncates a text to a fixed column width for the printer.
     *
     * @param length column width
     * @param s      text to fit
     * @param b      0 to right-align, otherwise left-align
     * @return the fitted text
     */
    private StringBuffer appendEmptyChars(int length, String s, int b) {

        StringBuffer returnBuffer;
        // The length test uses the trimmed text, but the cut uses the untrimmed text. At width 8,
        // "CHOCOLATE BAR" becomes "CHOCOLAT".
        if (s.toString().trim().length() > length) {
            returnBuffer = new StringBuffer(s.substring(0, length));
            System.out.println("return string in if case" + returnBuffer);
            return returnBuffer;

        }
        StringBuffer bufferTemp = new StringBuffer();
        // Otherwise a run of exactly length spaces is built for padding.
        for (int i = 0; i < length; i++) {
            bufferTemp.append(" ");
            System.out.println("Space appended");
        }
        // Right-align: spaces come first, then the text, and as many leading characters are
        // dropped as the text is long, which keeps exactly length characters. At width 4, "Qty"
        // gives "    Qty" minus 3 characters, which is " Qty".
        if (b == 0) {
            returnBuffer = new StringBuffer((bufferTemp.toString() + s).substring(s.length()));

        } else {
            // Left-align: the text comes first, then spaces, cut to length. At width 8, "Prod"
            // gives "Prod    ".
            returnBuffer = new StringBuffer((s + bufferTemp.toString()).substring(0, length));

        }
        System.out.println("return string in else case" + returnBuffer);
        return returnBuffer;
    }

    @Override
    public void onResume() {
        // Reloads the customers each time the fragment is resumed, including after returning from
        // AddPaymentActivity or PlaceOrdersActivity. The order list on screen is not reloaded
        // here.
        super.onResume();
        getCustomersData();
    }

    /**
     * Fetches the payments recorded for the order's server id and shows them in a dialog. When the
     * success flag is false, the same layout shows "No Payments Found".
     */
    private void getPaymentsAgainstInvoice(final SalesOrder salesOrder) {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams params = new RequestParams();
            try {
                // A local SettingsMain hides the field within this block. The login id is sent
                // under admin_id here, where the order searches send it as salesman_id.
                SettingsMain settingsMain = new SettingsMain(getActivity());
                params.put("sale_id", salesOrder.getInvoiceNo());
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_PAYMENTS_AGAINST_INVOICE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("GET_PAYMENTS_AGAINST_IN", response.toString());
                    try {
                        if (response.length() > 0) {
                            if (response.getBoolean("success")) {
                                Log.d("messsage " , response.getString("message"));
                                JSONObject dataObj = response.getJSONObject("data");
                                JSONArray paymentsListArray = dataObj.getJSONArray("payments");
                                showPaymentsList(paymentsListArray);
                            } else {
                                // Mirrors the empty case of showPaymentsList: the list and the
                                // headings are hidden, and only the error text and the close
                                // button are shown.
                                final android.app.AlertDialog alertdialog = new android.app.AlertDialog.Builder(getActivity()).create();
                                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_view_payments, null);
                                alertdialog.setView(layout);
                                alertdialog.setCancelable(false);
                                alertdialog.show();

                                RecyclerView paymentsList =(RecyclerView)layout.findViewById(R.id.paymentsList);
                                Button closeButton = (Button)layout.findViewById(R.id.btn_close);
                                TextView txtError = (TextView)layout.findViewById(R.id.txtError);
                                LinearLayout headingLayout = (LinearLayout)layout.findViewById(R.id.headingLayout);

                                paymentsList.setVisibility(View.GONE);
                                headingLayout.setVisibility(View.GONE);
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText("No Payments Found");

                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertdialog.dismiss();
                                    }
                                });


                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // hideDilog is called on every path: in the catch, after the try, in each
                        // failure handler, in onFinish and in onCancel. So the dialog from
                        // showDilog closes however the request ends.
                        SettingsMain.hideDilog();
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    // errorResponse is null when the request failed without a JSON body.
                    Log.d("GET_PAYMENTS_AGAINST_IN", "" + errorResponse + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("GET_PAYMENTS_AGAINST_IN", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("GET_PAYMENTS_AGAINST_IN", responseString.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    SettingsMain.hideDilog();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    SettingsMain.hideDilog();
                }
            });
        } else {
            Log.d("GET_PAYMENTS_AGAINST_IN", "no internet connection");
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each JSON payment into a Payments row holding date, reference_no, amount and paid_by,
     * and shows the rows in a dialog that cannot be cancelled. An empty array shows "No Payments
     * Found", as the caller does when the success flag is false.
     */
    private void showPaymentsList(JSONArray paymentsListArray) {
        try{
            Log.d("payments List size", ""+ paymentsListArray.length());

            final android.app.AlertDialog alertdialog = new android.app.AlertDialog.Builder(getActivity()).create();
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_view_payments, null);
            alertdialog.setView(layout);
            alertdialog.setCancelable(false);
            // The dialog is shown before its views are filled. The views belong to the inflated
            // layout, so they can still be looked up and changed afterwards.
            alertdialog.show();

            RecyclerView paymentsList =(RecyclerView)layout.findViewById(R.id.paymentsList);
            Button closeButton = (Button)layout.findViewById(R.id.btn_close);
            TextView txtError = (TextView)layout.findViewById(R.id.txtError);
            LinearLayout headingLayout = (LinearLayout)layout.findViewById(R.id.headingLayout);

            paymentsList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            paymentsList.setLayoutManager(layoutManager);

            ArrayList<Payments> paymentsArrayList = new ArrayList<>();
            for(int i = 0 ; i< paymentsListArray.length(); i++){
                // A payment missing any of the four keys throws, and the catch ends the method
                // with the dialog already on screen as it was.
                JSONObject paymentObj = paymentsListArray.getJSONObject(i);
                Log.d("PaymentObj at "+i,paymentObj.toString());

                Payments payments = new Payments();
                payments.setCurrDate(paymentObj.getString("date"));
                payments.setReferenceNumber(paymentObj.getString("reference_no"));
                payments.setAmountToBePaid(paymentObj.getDouble("amount"));
                payments.setPaidBy(paymentObj.getString("paid_by"));

                paymentsArrayList.add(payments);
            }
            // The list and its heading are shown only when at least one payment was parsed;
            // otherwise only the error text is shown.
            if(paymentsArrayList.size() != 0){
                paymentsList.setVisibility(View.VISIBLE);
                headingLayout.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
                paymentsList.setAdapter(new ItemPaymentsAdapter(getActivity(), paymentsArrayList));
            }else{
                paymentsList.setVisibility(View.GONE);
                headingLayout.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText("No Payments Found");
            }

            // The dialog cannot be cancelled, so this button is the only way to close it.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
