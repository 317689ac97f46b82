/*
 * Loads the sales records of the signed-in salesperson's company into a list and lets the user act
 * on each row. onCreateView inflates the layout, and initView sets up a vertical RecyclerView and
 * calls getSInvoicesList. That method posts the stored credentials, turns each entry of
 * data.sales_list into a SalesOrder and passes the result to showOrdersList. The row click
 * listener set there either opens a status dialog, starts AddPaymentActivity, or fetches payments
 * through getPaymentsAgainstInvoice, which shows them via showPaymentsList. onStop sets a flag
 * that makes the next onResume reload the list.
 */
package com.renmebex.lwsaleswise.admin_activities.salesman_invoices;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemPaymentsAdapter;
import com.renmebex.lwsaleswise.adapter.ItemSaleOrderAdapter;
import com.renmebex.lwsaleswise.helper.SalesOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesmanInvoicesFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView looks up the RecyclerView through it.
     */
    View view;
    SettingsMain settingsMain;
    RecyclerView orderslist;
    ItemSaleOrderAdapter itemSaleOrderAdapter;
    /**
     * Set in onStop and cleared in onResume. It starts false, so the first onResume after creation
     * does not repeat the load already started by initView.
     */
    private boolean shouldRefreshFragment = false;
    /**
     * Parallel lists rebuilt on each load: custIDList holds each customer_id once, and
     * customerList holds, at the same index, the customer name from the first row with that id.
     */
    List<String> customerList =new ArrayList<String>();
    List<Integer> custIDList =new ArrayList<Integer>();
    /**
     * Both lists receive the same SalesOrder objects in the same order on each load; listitem is
     * the one passed to showOrdersList.
     */
    ArrayList<SalesOrder> listitem=new ArrayList<SalesOrder>();
    ArrayList<SalesOrder> invoiceList=new ArrayList<SalesOrder>();
    /**
     * invoice_serial_no of every row in response order, duplicates kept.
     */
    List<Integer> invoiceNoList =new ArrayList<Integer>();
    public SalesmanInvoicesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before initView runs, because initView finds the RecyclerView inside this view.
        view= inflater.inflate(R.layout.fragment_salesman_invoices, container, false);
        getActivity().setTitle("Orders");
        initView();
        return view;
    }
    private void initView() {

        settingsMain=new SettingsMain(getActivity());
        orderslist=(RecyclerView)view.findViewById(R.id.orderslist);
        // Fixed size tells RecyclerView that adapter content changes do not change its own
        // dimensions, so it skips a relayout for them.
        orderslist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderslist.setLayoutManager(layoutManager);
        // First load. Later loads come only from onResume after an onStop.
        getSInvoicesList();
    }

    private void getSInvoicesList() {
        // hideDilog runs before showDilog here, and the handlers below call it again on success,
        // on each failure form, on finish and on cancel.
        SettingsMain.hideDilog();
        // Without a connection no request is sent, and the list already on screen is left as it
        // is.
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams rp = new RequestParams();
            try {
                // A getter that throws is only logged; the request is still sent with whatever
                // keys were put before it.
                rp.put("company_id", settingsMain.getSalesPersonCompnyId());
                rp.put("admin_id", settingsMain.getUserLogin());
                rp.put("email", settingsMain.getUserName());
                rp.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asynchronous post: the handler methods run after this method has returned, so
            // nothing following this call can rely on the list being loaded.
            UrlController.saleswise_post(getActivity(), UrlController.GET_SALES_RECORD_BY_COMPANY, rp,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            // An empty JSON object skips parsing and falls through to the
                            // hideDilog at the end of onSuccess.
                            if (response.length() > 0) {
                                try {
                                    Log.d("GET_SALES_RECORD_BY_CO ",""+response.toString());
                                    // getBoolean throws if success is missing or not a boolean;
                                    // that lands in the outer catch, and no toast is shown.
                                    boolean success = response.getBoolean("success");
                                    if (success) {
                                        try {
                                            JSONObject objdata = response.getJSONObject("data");
                                            Log.d("obj at dataobj", objdata.toString());
                                            // Expected shape is an object with success true and a
                                            // data object holding the sales_list array.
                                            JSONArray dataarray = objdata.getJSONArray("sales_list");


                                            // Cleared before parsing so a reload replaces the old
                                            // rows instead of appending to them. If a later row
                                            // throws, the loop stops with these lists holding only
                                            // the rows parsed so far, and showOrdersList is not
                                            // called, so the screen keeps the previous adapter.
                                            customerList.clear();
                                            custIDList.clear();
                                            invoiceNoList.clear();
                                            listitem.clear();
                                            invoiceList.clear();

                                            // Each entry must carry id, customer, grand_total,
                                            // date, customer_id, status, invoice_number,
                                            // invoice_serial_no and paid; getInt, getString and
                                            // getDouble throw on a missing key.
                                            for (int nu = 0; nu < dataarray.length(); nu++) {
                                                Log.d("jsonarray at" + nu, dataarray.getJSONObject(nu).toString());
                                                JSONObject obj = dataarray.getJSONObject(nu);
                                                SalesOrder sp = new SalesOrder();
                                                int id = obj.getInt("id");
                                                // invoiceNo stores the record's id field, not
                                                // invoice_serial_no; getPaymentsAgainstInvoice later
                                                // sends this value as sale_id.
                                                sp.setInvoiceNo(id);
                                                String userName = obj.getString("customer");
                                                sp.setCustomerNm(userName);
                                                // The double is narrowed to float before Utils.round
                                                // is asked for two decimal places.
                                                float totalAmt = (float) obj.getDouble("grand_total");
                                                sp.setTotalAmt(Utils.round(totalAmt, 2));
                                                String salesInvoicesDate = obj.getString("date");
                                                sp.setDate(salesInvoicesDate);
                                                int customerID = obj.getInt("customer_id");
                                                sp.setCustId(customerID);
                                                int status = obj.getInt("status");
                                                sp.setStatus(status);
                                                String invoiceNumber = obj.getString("invoice_number");
                                                sp.setInvoiceNumber(invoiceNumber);
                                                int invoiceSerialNumber = obj.getInt("invoice_serial_no");
                                                sp.setInvoiceSerialNumber(invoiceSerialNumber);

                                                float amountPaid=(float)obj.getDouble("paid");
                                                sp.setPaidAmount(Utils.round(amountPaid,2));


                                                // The outstanding balance is grand_total minus paid,
                                                // each cast to float first. For example, grand_total
                                                // 150.5 and paid 100 give 50.5, which is then passed
                                                // to Utils.round with two places. A paid above
                                                // grand_total yields a negative result, which is
                                                // kept as is.
                                                float amountPendingToPaid=((float)obj.getDouble("grand_total"))-((float)obj.getDouble("paid"));
                                                sp.setRemaingAmount(Utils.round(amountPendingToPaid,2));

                                                invoiceNoList.add(obj.getInt("invoice_serial_no"));

                                                // A linear contains on a List of Integer: getInt
                                                // autoboxes, and equals compares values. With
                                                // customer ids 7, 3, 7 in that order, custIDList
                                                // ends as [7, 3], and the second 7 is only logged.
                                                if (!custIDList.contains(obj.getInt("customer_id"))){

                                                    custIDList.add(obj.getInt("customer_id"));
                                                    customerList.add(obj.getString("customer"));
                                                    Log.d("cust name ","customer added in list");
                                                }
                                                else {
                                                    Log.d("cust name ","duplicate entry");
                                                }

                                                // The same SalesOrder instance goes into both lists,
                                                // so a change made through one shows in the other.
                                                listitem.add(sp);
                                                invoiceList.add(sp);

                                            }

                                            Log.d("item size",""+listitem.size());

                                            for (int i=0;i<customerList.size();i++){
                                                Log.d("customerList "+i,customerList.get(i));
                                            }

                                            SettingsMain.hideDilog();
                                            // Reached only when the whole loop finished without an
                                            // exception; an empty sales_list still gets here and
                                            // shows no rows.
                                            showOrdersList(listitem);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }// end of success
                                    else {
                                        // When success is false, the server's message field is
                                        // shown as a toast. If message is absent, get throws, and
                                        // the outer catch handles it.
                                        Toast.makeText(getActivity(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception ex) {

                                    ex.printStackTrace();
                                    SettingsMain.hideDilog();

                                }
                            }
                            // Both catch blocks fall through to this line, so it runs whether
                            // parsing succeeded or not.
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            SettingsMain.hideDilog();
                            // String.valueOf turns a null errorResponse into text instead of
                            // throwing.
                            Log.d("GET_SALES_RECORD_BY_CO",String.valueOf(errorResponse)+throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("GET_SALES_RECORD_BY_CO",errorResponse.toString()+throwable);
                            SettingsMain.hideDilog();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("GET_SALES_RECORD_BY_CO",responseString.toString()+throwable);
                            SettingsMain.hideDilog();
                        }

                        // The HTTP library calls onFinish after success or failure, so this also
                        // covers failure paths that threw before reaching their own hideDilog.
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
                    }
            );

        } else {
            SettingsMain.hideDilog();
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a new adapter on every call, so the click listener below must be set again each time.
     * The adapter is attached on every load, so an empty response clears the rows shown before.
     */
    public void showOrdersList(ArrayList<SalesOrder> salesOrders){
        // itemSaleOrderAdapter is replaced even when orderslist is null, and the listener below is
        // attached to the new adapter either way.
        itemSaleOrderAdapter = new ItemSaleOrderAdapter(getActivity(),salesOrders);

        if (orderslist!=null) {

            Log.d("item size",""+listitem.size());
            orderslist.setAdapter(itemSaleOrderAdapter);
        }

        // Any action value other than 1, 2 or 3 falls through every branch and does nothing.
        itemSaleOrderAdapter.setOnItemClickListner(new SalesOrderItemClickListner() {
            @Override
            public void onItemClick(final SalesOrder salesOrder, int action) {

                // Status Update

                if (action==1) {

                    try {

                        // A custom-layout dialog set as not cancelable, so back press or an
                        // outside touch does not close it; only btnUpdate or btnCancel dismiss it.
                        final AlertDialog updateStatusAlert = new AlertDialog.Builder(getActivity()).create();

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogLayout = inflater.inflate(R.layout.alert_change_sale_status, null);
                        updateStatusAlert.setView(dialogLayout);
                        updateStatusAlert.setCancelable(false);
                        final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
                        final Button btnUpdate = (Button) dialogLayout.findViewById(R.id.btnUpdate);
                        final TextView txtHeading = (TextView) dialogLayout.findViewById(R.id.txtHeading);
                        RadioGroup changeStatusRadioGroup = (RadioGroup) dialogLayout.findViewById(R.id.changeStatusRadioGroup);
                        final RadioButton rbPending = (RadioButton) dialogLayout.findViewById(R.id.rbPending);
                        final RadioButton rbConfirm = (RadioButton) dialogLayout.findViewById(R.id.rbConfirm);
                        final RadioButton rbDispatch = (RadioButton) dialogLayout.findViewById(R.id.rbDispatch);
                        final RadioButton rbDelivered = (RadioButton) dialogLayout.findViewById(R.id.rbDelivered);
                        final RadioButton rbCancel = (RadioButton) dialogLayout.findViewById(R.id.rbCancel);
                        txtHeading.setText("Update Sale Status For " + salesOrder.getInvoiceNumber());

                        Log.d("saleorder status ", "" + salesOrder.getStatus());

                        // Preselects the radio for the stored status: 1 checks rbDelivered, 2
                        // rbConfirm, 3 rbDispatch and 4 rbCancel, while 0 and any other value fall
                        // to rbPending. This mapping must stay the exact inverse of the one in
                        // btnUpdate's click handler.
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


                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The reverse of the preselection mapping. It defaults to 0, so if
                                // no radio is checked, the pending code is sent.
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

                                // The chosen code and the row's SalesOrder go to Utils; this click
                                // handler itself does not reload the list.
                                Utils.updateInvoiceDeliveryStatus(getActivity(), status,
                                        salesOrder, "SalesmanInvoicesFragment");

                                updateStatusAlert.dismiss();

                            }
                        });


                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                updateStatusAlert.dismiss();

                            }
                        });


                        // show() comes after both button listeners are set.
                        updateStatusAlert.show();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }



                // Add Payment

                else if(action==2){

                        // putExtra with a SalesOrder compiles only because SalesOrder is
                        // Serializable or Parcelable.
                        Intent intent = new Intent(getActivity(), AddPaymentActivity.class);
                        intent.putExtra("salesOrder", salesOrder);
                        startActivity(intent);

                    }

                // view Payments

                else if(action==3){

                    // Starts a separate request; its result appears in a dialog and not in the
                    // list.
                    getPaymentsAgainstInvoice(salesOrder);

                }


            }
        });

    }

    /**
     * Fetches payments for one sale by its record id (getInvoiceNo) and shows them in a dialog, or
     * shows a "No Payments Found" dialog when the server answers success false. Unlike
     * getSInvoicesList, it sends no company_id and reads the credentials through its own local
     * SettingsMain.
     */
    private void getPaymentsAgainstInvoice(SalesOrder salesOrder) {


        if (SettingsMain.isConnectingToInternet(getActivity())) {
            SettingsMain.showDilog(getActivity());
            RequestParams rp = new RequestParams();
            try {
                SettingsMain settingsMain = new SettingsMain(getActivity());
                rp.put("sale_id", salesOrder.getInvoiceNo());
                rp.put("admin_id", settingsMain.getUserLogin());
                rp.put("email", settingsMain.getUserName());
                rp.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UrlController.saleswise_post(getActivity(), UrlController.GET_PAYMENTS_AGAINST_INVOICE, rp,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            // Logged before the try and outside the length check.
                            Log.d("GET_PAYMENTS_AGAINST_IN",response.toString());
                            try {

                                // An empty object shows no dialog; only the progress dialog is
                                // hidden.
                                if (response.length() > 0) {

                                    boolean success = response.getBoolean("success");
                                    if (success) {

                                        Log.d("messsage ",response.getString("message"));
                                        JSONObject obj = response.getJSONObject("data");
                                        JSONArray jsonArray=obj.getJSONArray("payments");
                                        // data.payments is handed over as raw JSON;
                                        // showPaymentsList parses it and shows the same message as
                                        // the branch below when the array is empty.
                                        showPaymentsList(jsonArray);

                                    }
                                    else {

                                        // The dialog is shown before its views are configured; the
                                        // visibility changes below still apply once it is on
                                        // screen.
                                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                                        View dialogLayout = inflater.inflate(R.layout.alert_view_payments, null);
                                        alertDialog.setView(dialogLayout);
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();

                                        RecyclerView paymentsList=(RecyclerView)dialogLayout.findViewById(R.id.paymentsList);
                                        final  Button btnClose = (Button)dialogLayout.findViewById(R.id.btn_close);
                                        final TextView txtError=(TextView)dialogLayout.findViewById(R.id.txtError);
                                        LinearLayout headingLayout=(LinearLayout)dialogLayout.findViewById(R.id.headingLayout);

                                        // Hides the list and the heading so that only the message
                                        // and the close button remain.
                                        paymentsList.setVisibility(View.GONE);
                                        headingLayout.setVisibility(View.GONE);
                                        txtError.setVisibility(View.VISIBLE);
                                        txtError.setText("No Payments Found");

                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                alertDialog.dismiss();

                                            }
                                        });
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                SettingsMain.hideDilog();
                            }
                            // Reached after both the normal path and the catch.
                            SettingsMain.hideDilog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            SettingsMain.hideDilog();
                            Log.d("GET_PAYMENTS_AGAINST_IN",String.valueOf(errorResponse)+throwable);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d("GET_PAYMENTS_AGAINST_IN",errorResponse.toString()+throwable);
                            SettingsMain.hideDilog();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d("GET_PAYMENTS_AGAINST_IN",responseString.toString()+throwable);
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
                    }
            );

        } else {

            Log.d("GET_PAYMENTS_AGAINST_IN","no internet connection");
            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Parses each payment's date, reference_no, amount and paid_by into a Payments object and
     * shows them in a non-cancelable dialog; an empty array switches the dialog to the "No
     * Payments Found" message. A missing field throws, and the catch only logs it.
     */
    private void showPaymentsList(JSONArray jsonArray) {
        try {

            Log.d("payments List size",""+jsonArray.length());
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogLayout = inflater.inflate(R.layout.alert_view_payments, null);
            alertDialog.setView(dialogLayout);
            alertDialog.setCancelable(false);
            // The dialog goes on screen before the list is built, so the views taken from
            // dialogLayout are already live while the code below fills them.
            alertDialog.show();

            RecyclerView paymentsList=(RecyclerView)dialogLayout.findViewById(R.id.paymentsList);
            final  Button btnClose = (Button)dialogLayout.findViewById(R.id.btn_close);
            final TextView txtError=(TextView)dialogLayout.findViewById(R.id.txtError);
            LinearLayout headingLayout=(LinearLayout)dialogLayout.findViewById(R.id.headingLayout);

            paymentsList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            paymentsList.setLayoutManager(layoutManager);

            // Payments are kept in response order, with no sorting.
            ArrayList<Payments> paymentsArrayList=new ArrayList<Payments>();
            for (int i=0;i<jsonArray.length();i++){

                JSONObject obj= jsonArray.getJSONObject(i);
                Log.d("PaymentObj at "+i,obj.toString());
                Payments payments=new Payments();
                payments.setCurrDate(obj.getString("date"));
                payments.setReferenceNumber(obj.getString("reference_no"));
                // amount is read as a double with no rounding, unlike the float amounts rounded in
                // getSInvoicesList.
                payments.setAmountToBePaid(obj.getDouble("amount"));
                payments.setPaidBy(obj.getString("paid_by"));
                paymentsArrayList.add(payments);

            }

            // Each branch sets all three visibilities explicitly, so the result does not depend on
            // the defaults in alert_view_payments.
            if (paymentsArrayList.size()!=0){

                paymentsList.setVisibility(View.VISIBLE);
                headingLayout.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);

                ItemPaymentsAdapter itemPaymentsAdapter=new ItemPaymentsAdapter(getActivity(),paymentsArrayList);
                paymentsList.setAdapter(itemPaymentsAdapter);
            }
            else {

                paymentsList.setVisibility(View.GONE);
                headingLayout.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText("No Payments Found");

            }


            // btn_close is the only way to dismiss this non-cancelable dialog.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alertDialog.dismiss();

                }
            });

        }
        catch (Exception e){

            e.printStackTrace();

        }
    }

    /**
     * Any stop, such as opening AddPaymentActivity or leaving the app, marks the list for reload.
     */
    @Override
    public void onStop(){
        super.onStop();
        Log.d("on stop","in onstop of fragmentome");
        shouldRefreshFragment =true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is reset before the reload, so a later resume with no stop in between does not
        // load again. For example, tapping action 2 lets AddPaymentActivity cover the screen and
        // onStop runs; going back then triggers onResume, which fetches the list from the server
        // again.
        if (shouldRefreshFragment){
            shouldRefreshFragment = false;
            getSInvoicesList();
        }
    }
}
