/*
 * Shows one customer's sales invoices in a list and lets an admin change an invoice's status, open
 * the add-payment screen or view the payments made on an invoice. initView reads the customer id
 * from the fragment arguments, wires the date labels and the date-filter checkbox, and starts the
 * first load. getInvoicesList posts the admin login and an optional date range, rebuilds the
 * in-memory lists from the reply and hands them to showOrdersList. showOrdersList routes each row
 * action by its code to a status dialog, to AddPaymentActivity, or to getPaymentsAgainstInvoice,
 * whose reply showPaymentsList draws in a dialog. onStop and onResume share a flag so the list is
 * fetched again when the user comes back to the fragment.
 */
package com.renmebex.lwsaleswise.admin_activities.my_customers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemPaymentsAdapter;
import com.renmebex.lwsaleswise.adapter.ItemSaleOrderAdapter;
import com.renmebex.lwsaleswise.admin_activities.salesman_invoices.AddPaymentActivity;
import com.renmebex.lwsaleswise.helper.SalesOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomersInvoicesFragment extends Fragment {

    /**
     * Root view set in onCreateView; initView finds every child widget through it, so it must be
     * assigned before initView runs.
     */
    View view;
    RecyclerView ordersListView;
    TextView txtError;
    /**
     * Distinct customer names from the last parsed reply, in first-seen order, kept index by index
     * in step with custIDList.
     */
    List<String> customerList = new ArrayList<>();
    /**
     * Distinct customer ids from the last parsed reply; getInvoicesList checks contains here
     * before adding, so ids 7, 7, 9 in one reply leave [7, 9] and two names in customerList.
     */
    List<Integer> custIDList = new ArrayList<>();
    ItemSaleOrderAdapter itemSaleOrderAdapter;
    private ProgressBar progressBar;
    /**
     * Orders parsed from the last reply and the list handed to showOrdersList; invoiceList below
     * is filled with the same objects in the same order.
     */
    ArrayList<SalesOrder> listitem = new ArrayList<>();
    ArrayList<SalesOrder> invoiceList = new ArrayList<>();
    SettingsMain settingsMain;
    /**
     * Serial number of every invoice in the last reply, one per row, repeats kept.
     */
    List<Integer> invoiceNoList = new ArrayList<>();
    CheckBox check_date_btn;
    TextView from_date, to_date;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Pattern dd-MM-yyyy used both to write the date labels and, through Utils.getDateInFormat, to
     * read them back for the request, so the two must stay the same pattern.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Set in onStop and consumed in onResume, so a reload happens only after the fragment has been
     * stopped and not on its first resume, when initView has already loaded.
     */
    private boolean shouldRefreshFragment = false;
    /**
     * Customer whose invoices are requested; filled from the "customer_info" argument and left at
     * 0 when that key is absent.
     */
    int customerId = 0;

    /**
     * Public no-argument constructor; Android re-creates fragments through it, so the customer id
     * has to arrive through the arguments bundle.
     */
    public CustomersInvoicesFragment() {

    }

    /**
     * Inflates the layout, then lets initView bind it and start the first load before the root
     * view is handed back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_customers_invoices, container, false);

        initView();
        return view;
    }

    /**
     * Binds the views, fills the default date range, wires the pickers and the checkbox, then
     * starts the first fetch; dateFormatter and both labels must be set before getInvoicesList
     * reads them, which is why the fetch comes last.
     */
    private void initView() {

        try {
            dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            ordersListView = (RecyclerView) view.findViewById(R.id.routesListView);
            ordersListView.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ordersListView.setLayoutManager(llm);
            txtError = (TextView) view.findViewById(R.id.txtError);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_print_web_page_progress_bar);
            settingsMain = new SettingsMain(getActivity());
            // getInt with a default of 0, so a missing "customer_info" key still yields a request,
            // just for customer id 0.
            customerId = getArguments().getInt("customer_info", 0);

            check_date_btn = (CheckBox) view.findViewById(R.id.check_date_btn);
            from_date = (TextView) view.findViewById(R.id.from_date);
            to_date = (TextView) view.findViewById(R.id.to_date);

            // Defaults: to_date shows today and from_date the day before, so ticking the checkbox
            // without picking any date sends that two-day pair.
            Calendar newCalendar = Calendar.getInstance();
            String todaysDate = dateFormatter.format(newCalendar.getTime());
            to_date.setText(todaysDate);
            newCalendar.add(Calendar.DAY_OF_MONTH, -1);
            from_date.setText(dateFormatter.format(newCalendar.getTime()));

            // Both pickers open on today's date whatever the labels currently show, because they
            // are built from this separate Calendar.
            Calendar newdate = Calendar.getInstance();

            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // The picker's month is zero-based like Calendar's, so it is passed through
                    // unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    from_date.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newdate.get(Calendar.YEAR), newdate.get(Calendar.MONTH), newdate.get(Calendar.DAY_OF_MONTH));

            // Only choosing a to-date triggers a reload; picking a from-date just updates its
            // label and takes effect on the next to-date pick, checkbox change or resume.
            toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    to_date.setText(dateFormatter.format(newDate.getTime()));

                    getInvoicesList();
                }
            }, newdate.get(Calendar.YEAR), newdate.get(Calendar.MONTH), newdate.get(Calendar.DAY_OF_MONTH));

            from_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromDatePickerDialog.show();
                }
            });

            to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDatePickerDialog.show();
                }
            });

            // Toggling in either direction reloads: checked sends the label range, unchecked sends
            // empty date strings.
            check_date_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getInvoicesList();
                }
            });

            getInvoicesList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the invoices of customerId and refills customerList, custIDList, invoiceNoList,
     * listitem and invoiceList from the reply; called from initView, the to-date picker, the
     * checkbox and onResume.
     */
    private void getInvoicesList() {

        // Called before the connectivity check, so whatever hideDilog clears is cleared on both
        // the offline and the online path.
        SettingsMain.hideDilog();

        // Offline: no request is sent and only a toast appears, so the list keeps whatever it
        // showed before.
        if (!SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.hideDilog();
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        } else {
            SettingsMain.showDilog(getActivity());

            RequestParams params = new RequestParams();
            try {
                params.put("customer_id",  customerId);
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

                // With the filter on, each label is read back in the display pattern and sent as
                // yyyy-MM-dd; with it off, both keys are still sent, as empty strings.
                if (check_date_btn.isChecked()) {
                    params.put("fromDate", Utils.getDateInFormat(from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                    params.put("toDate", Utils.getDateInFormat(to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                } else {
                    params.put("fromDate", "");
                    params.put("toDate", "");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_SALES_RECORD_BY_CUSTOMER, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // An empty JSON object skips all parsing, leaving the lists and the
                            // screen as they were.
                            if (response.length() > 0) {
                                try {
                                    Log.d("GET_SALES_RECORD_BY_CUS", "" + response.toString());
                                    JSONObject dataObj;
                                    boolean success = response.getBoolean("success");
                                    // Only a true "success" fills the list; a false one takes the
                                    // no-sale branch below.
                                    if (success) {

                                        try {
                                            // Get Records
                                            ordersListView.setVisibility(View.VISIBLE);
                                            txtError.setVisibility(View.GONE);
                                            dataObj = response.getJSONObject("data");
                                            Log.d("obj at dataobj", dataObj.toString());

                                            JSONArray dataArray = dataObj.getJSONArray("sales_list");

                                            // Cleared only once the array is in hand, so each
                                            // parsed reply replaces the previous entries rather
                                            // than adding to them.
                                            customerList.clear();
                                            custIDList.clear();
                                            invoiceNoList.clear();

                                            listitem.clear();
                                            invoiceList.clear();

                                            // Every entry must carry all the keys read below; a
                                            // missing one throws, ends the loop and skips
                                            // showOrdersList, so the lists end up partly refilled
                                            // while the earlier adapter stays on screen.
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                Log.d("jsonarray at" + i, dataArray.getJSONObject(i).toString());
                                                JSONObject invoices = dataArray.getJSONObject(i);
                                                SalesOrder salesOrder = new SalesOrder();
                                                salesOrder.setInvoiceNo(invoices.getInt("id"));
                                                salesOrder.setCustomerNm(invoices.getString("customer"));
                                                // Amounts are read as double and cast to float
                                                // before Utils.round is applied with 2.
                                                salesOrder.setTotalAmt(Utils.round((float) invoices.getDouble("grand_total"), 2));
                                                salesOrder.setDate(invoices.getString("date"));
                                                salesOrder.setCustId(invoices.getInt("customer_id"));
                                                salesOrder.setStatus(invoices.getInt("status"));
                                                salesOrder.setInvoiceNumber(invoices.getString("invoice_number"));
                                                salesOrder.setInvoiceSerialNumber(invoices.getInt("invoice_serial_no"));
                                                salesOrder.setPaidAmount(Utils.round((float) invoices.getDouble("paid"), 2));
                                                // Remaining amount is grand_total minus paid, each
                                                // cast to float first; for example 150.5 and 100
                                                // give 50.5 before rounding.
                                                salesOrder.setRemaingAmount(Utils.round((float) invoices.getDouble("grand_total")
                                                        -  (float) invoices.getDouble("paid"), 2));


                                                invoiceNoList.add(invoices.getInt("invoice_serial_no"));
                                                // A customer id is recorded only the first time it
                                                // appears, together with the name from that same
                                                // entry.
                                                if (!custIDList.contains(invoices.getInt("customer_id"))) {
                                                    custIDList.add(invoices.getInt("customer_id"));
                                                    customerList.add(invoices.getString("customer"));
                                                    Log.d("cust name ", "customer added in list");
                                                } else {
                                                    Log.d("cust name ", "duplicate entry");
                                                }
                                                listitem.add(salesOrder);
                                                invoiceList.add(salesOrder);
                                            }
                                            Log.d("item size", "" + listitem.size());
                                            for (int i = 0; i < customerList.size(); i++) {
                                                Log.d("customerList " + i, customerList.get(i));
                                            }
                                            // Hidden before the adapter is attached; onFinish
                                            // hides again once the request completes.
                                            SettingsMain.hideDilog();
                                            // Adapter for show orders list

                                            showOrdersList(listitem);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A false "success" hides the list, shows "No Sale Found"
                                        // and toasts the server's "message" value.
                                        ordersListView.setVisibility(View.GONE);
                                        txtError.setVisibility(View.VISIBLE);
                                        txtError.setText("No Sale Found");
                                        Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SettingsMain.hideDilog();
                                }
                            }
                            // Runs after every onSuccess path, including the empty-response case.
                            SettingsMain.hideDilog();
                        }

                        // The library calls this overload when the error body parses as a JSON
                        // object; the two below handle a JSON array and a non-JSON body.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, e, errorResponse);
                            SettingsMain.hideDilog();
                            Log.d("GET_SALES_RECORD_BY_CUS", "" + errorResponse + e);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, e, errorResponse);
                            Log.d("GET_SALES_RECORD_BY_CUS", errorResponse.toString() + e);
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("GET_SALES_RECORD_BY_CUS", responseString.toString() + throwable);
                            SettingsMain.hideDilog();
                        }

                        // onFinish follows both success and failure, so hideDilog is reached on
                        // every completed request.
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
        }
    }

    /**
     * Builds a new adapter for the given list on every call and registers a fresh row listener;
     * action codes 1, 2 and 3 are handled and any other code does nothing.
     */
    public void showOrdersList(ArrayList<SalesOrder> showList) {

        itemSaleOrderAdapter = new ItemSaleOrderAdapter(getActivity(), showList);

        // The adapter is attached on every load, so an empty result clears the rows shown before.
        if (ordersListView != null) {
            Log.d("item size", "" + listitem.size());
            ordersListView.setAdapter(itemSaleOrderAdapter);
        }

        // The adapter calls this with the tapped row's SalesOrder and an action code chosen by the
        // row.
        itemSaleOrderAdapter.setOnItemClickListner(new SalesOrderItemClickListner() {
            @Override
            public void onItemClick(final SalesOrder salesOrder, int action) {

                // Action 1 opens a status dialog whose radio buttons map to the numeric status
                // stored on the order.
                if (action == 1) {

                    try {

                        final AlertDialog updateStatusAlert;
                        AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(getActivity());
                        updateStatusAlert = alertDialogBuild.create();
                        LayoutInflater li = LayoutInflater.from(getActivity());
                        final View alertLayoutView = li.inflate(R.layout.alert_change_sale_status, null);
                        updateStatusAlert.setView(alertLayoutView);
                        // Not cancelable, so only the Update or Cancel button can close it.
                        updateStatusAlert.setCancelable(false);

                        final Button btnCancel = (Button) alertLayoutView.findViewById(R.id.btnCancel);
                        final Button btnUpdate = (Button) alertLayoutView.findViewById(R.id.btnUpdate);
                        final TextView txtHeading = (TextView) alertLayoutView.findViewById(R.id.txtHeading);
                        final RadioGroup changeStatusRadioGroup = (RadioGroup) alertLayoutView.findViewById(R.id.changeStatusRadioGroup);
                        final RadioButton rbPending = (RadioButton) alertLayoutView.findViewById(R.id.rbPending);
                        final RadioButton rbConfirm = (RadioButton) alertLayoutView.findViewById(R.id.rbConfirm);
                        final RadioButton rbDispatch = (RadioButton) alertLayoutView.findViewById(R.id.rbDispatch);
                        final RadioButton rbDelivered = (RadioButton) alertLayoutView.findViewById(R.id.rbDelivered);
                        final RadioButton rbCancel = (RadioButton) alertLayoutView.findViewById(R.id.rbCancel);



                        txtHeading.setText("Update Sale Status For "+salesOrder.getInvoiceNumber());

                        Log.d("saleorder status ",""+salesOrder.getStatus());

                        // Preselects the current status: 1 Delivered, 2 Confirm, 3 Dispatch, 4
                        // Cancel, and any other value, 0 included, falls to Pending.
                        if(salesOrder.getStatus() == 1){
                            rbDelivered.setChecked(true);
                        }else if(salesOrder.getStatus() == 2){
                            rbConfirm.setChecked(true);
                        }else if(salesOrder.getStatus() == 3){
                            rbDispatch.setChecked(true);
                        }else if(salesOrder.getStatus() == 4){
                            rbCancel.setChecked(true);
                        }else {
                            rbPending.setChecked(true);
                        }

                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Reverse of the mapping above and must stay its mirror; status
                                // stays 0 if no button is checked.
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

                                // Hands the chosen status, the order and a caller tag to
                                // Utils.updateInvoiceDeliveryStatus, then closes the dialog
                                // straight away without waiting on that call.
                                Utils.updateInvoiceDeliveryStatus(getActivity(), status, salesOrder, "CustomersInvoicesFragment");
                                updateStatusAlert.dismiss();

                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateStatusAlert.dismiss();
                            }
                        });

                        updateStatusAlert.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (action == 2) {
                    // Action 2 opens the add-payment screen with the whole order as an extra;
                    // putExtra with an object needs SalesOrder to be Parcelable or Serializable.
                    // Leaving this fragment for that screen stops it, so onResume reloads on
                    // return.
                    Intent addPayment = new Intent(getActivity(), AddPaymentActivity.class);
                    addPayment.putExtra("salesOrder", salesOrder);

                    startActivity(addPayment);
                } else if (action == 3) {
                    // Action 3 fetches and shows the payments recorded against this invoice.
                    getPaymentsAgainstInvoice(salesOrder);
                }
            }
        });

    }

    /**
     * Posts the order's invoice id as "sale_id" with the admin login and shows the reply in a
     * dialog: showPaymentsList when "success" is true, or a "No Payments Found" dialog built here
     * when it is false.
     */
    private void getPaymentsAgainstInvoice(SalesOrder salesOrder) {
        if (!SettingsMain.isConnectingToInternet(getActivity())) {
            Log.d("GET_PAYMENTS_AGAINST_IN", "no internet connection");
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        } else {
            // Unlike getInvoicesList, no hideDilog call precedes this show.
            SettingsMain.showDilog(getActivity());

            RequestParams params = new RequestParams();
            try {
                // A local SettingsMain that hides the field of the same name; both are built from
                // the activity context.
                SettingsMain settingsMain = new SettingsMain(getActivity());
                params.put("sale_id", salesOrder.getInvoiceNo());
                params.put("admin_id", settingsMain.getUserLogin());
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_PAYMENTS_AGAINST_INVOICE, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            Log.d("GET_PAYMENTS_AGAINST_IN", response.toString());

                            try {
                                // An empty JSON object shows no dialog at all.
                                if (response.length() > 0) {
                                    if (response.getBoolean("success")) {
                                        Log.d("messsage ", response.getString("message"));

                                        JSONObject dataObj = response.getJSONObject("data");
                                        JSONArray paymentsArray = dataObj.getJSONArray("payments");
                                        showPaymentsList(paymentsArray);
                                    } else {
                                        // Same layout as showPaymentsList but with the list and
                                        // heading hidden and only the message shown; not
                                        // cancelable, so btn_close is the only way out.
                                        final AlertDialog paymentsAlert;
                                        AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(getActivity());
                                        paymentsAlert = alertDialogBuild.create();
                                        LayoutInflater li = LayoutInflater.from(getActivity());
                                        final View alertLayoutView = li.inflate(R.layout.alert_view_payments, null);
                                        paymentsAlert.setView(alertLayoutView);
                                        paymentsAlert.setCancelable(false);

                                        paymentsAlert.show();
                                        final RecyclerView paymentsList = (RecyclerView) alertLayoutView.findViewById(R.id.paymentsList);
                                        final Button btn_close = (Button) alertLayoutView.findViewById(R.id.btn_close);
                                        final TextView txtError = (TextView) alertLayoutView.findViewById(R.id.txtError);
                                        final LinearLayout headingLayout = (LinearLayout) alertLayoutView.findViewById(R.id.headingLayout);
                                        paymentsList.setVisibility(View.GONE);
                                        headingLayout.setVisibility(View.GONE);
                                        txtError.setVisibility(View.VISIBLE);
                                        txtError.setText("No Payments Found");
                                        btn_close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                paymentsAlert.dismiss();
                                            }

                                        });

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SettingsMain.hideDilog();
                            }

                            // Runs after both branches and after the catch; onFinish hides again
                            // once the request completes.
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, e, errorResponse);
                            SettingsMain.hideDilog();
                            Log.d("GET_PAYMENTS_AGAINST_IN", "" + errorResponse + e);

                        }

                        // These three onFailure overloads cover a JSON object, a JSON array and a
                        // plain-text error body respectively.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, e, errorResponse);
                            Log.d("GET_PAYMENTS_AGAINST_IN", errorResponse.toString() + e);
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

        }
    }

    /**
     * Shows a non-cancelable dialog listing the payments in paymentsArray, or a "No Payments
     * Found" message when the array is empty.
     */
    private void showPaymentsList(JSONArray paymentsArray) {
        try {
            Log.d("payments List size", "" + paymentsArray.length());

            final AlertDialog paymentsAlert;
            AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(getActivity());
            paymentsAlert = alertDialogBuild.create();
            LayoutInflater li = LayoutInflater.from(getActivity());
            final View alertLayoutView = li.inflate(R.layout.alert_view_payments, null);
            paymentsAlert.setView(alertLayoutView);
            paymentsAlert.setCancelable(false);

            // Shown before its child views are looked up; they belong to the already inflated
            // layout, so the lookups below still find them.
            paymentsAlert.show();
            final RecyclerView paymentsList = (RecyclerView) alertLayoutView.findViewById(R.id.paymentsList);
            final Button btn_close = (Button) alertLayoutView.findViewById(R.id.btn_close);
            final TextView txtError = (TextView) alertLayoutView.findViewById(R.id.txtError);
            final LinearLayout headingLayout = (LinearLayout) alertLayoutView.findViewById(R.id.headingLayout);

            paymentsList.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            paymentsList.setLayoutManager(llm);

            ArrayList<Payments> paymentArrayList = new ArrayList<>();

            // Each entry must have "date", "reference_no", "amount" and "paid_by"; a missing key
            // throws to the catch below.
            for (int i = 0; i < paymentsArray.length(); i++) {

                JSONObject payments = paymentsArray.getJSONObject(i);
                Log.d("PaymentObj at " + i, payments.toString());

                Payments aPayment = new Payments();
                aPayment.setCurrDate(payments.getString("date"));
                aPayment.setReferenceNumber(payments.getString("reference_no"));
                aPayment.setAmountToBePaid(payments.getDouble("amount"));
                aPayment.setPaidBy(payments.getString("paid_by"));

                paymentArrayList.add(aPayment);

            }
            // An empty array gives the same message view as a false "success" in
            // getPaymentsAgainstInvoice.
            if (paymentArrayList.size() != 0) {
                paymentsList.setVisibility(View.VISIBLE);
                headingLayout.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
                ItemPaymentsAdapter itemPaymentsAdapter = new ItemPaymentsAdapter(getActivity(), paymentArrayList);
                paymentsList.setAdapter(itemPaymentsAdapter);
            } else {
                //errorText visible
                paymentsList.setVisibility(View.GONE);
                headingLayout.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText("No Payments Found");
            }

            // The dialog is not cancelable, so this button is the only way to close it.
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paymentsAlert.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any stop, whether launching AddPaymentActivity or the app going to the background, marks the
     * list for a reload.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("on stop", "in onstop of fragmentome");
        shouldRefreshFragment = true;

    }

    /**
     * Reloads once after a stop and clears the flag first, so later resumes without a stop do not
     * fetch again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefreshFragment) {
            shouldRefreshFragment = false;
            getInvoicesList();
        }
    }

}
