/*
 * Shows the sales orders assigned to the logged-in delivery person and lets them filter the
 * orders, change an order's status, record a payment and view its payments. With a connection,
 * initView first starts a payment sync and uploads any locally changed statuses, and then fetches
 * the orders from the server. The server's orders and payments are written to the local database.
 * Without a connection, the orders stored locally are shown instead. Every loader and filter
 * refills the shared listitem list from invoiceList and then calls showCustomerList to rebuild the
 * adapters. A separate button copies the database file into app storage and offers it through a
 * share chooser.
 */
package com.renmebex.lwsaleswise.delivery_person_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.ItemPaymentsAdapter;
import com.renmebex.lwsaleswise.adapter.ItemSaleOrderAdapter;
import com.renmebex.lwsaleswise.admin_activities.salesman_invoices.AddPaymentActivity;
import com.renmebex.lwsaleswise.dbmodel.DeliveryPersonDAO;
import com.renmebex.lwsaleswise.dbmodel.PaymentDAO;
import com.renmebex.lwsaleswise.helper.SalesOrderItemClickListner;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.utills.SettingsMain;
import com.renmebex.lwsaleswise.utills.UrlController;
import com.renmebex.lwsaleswise.utills.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one full copy of the loaded orders (invoiceList) and a filtered view of it (listitem).
 * Both are fields shared by all listeners, so any handler that clears listitem must refill it
 * before calling showCustomerList.
 */
public class DeliveryPersonsOrdersFragment extends Fragment{

    View view;
    RecyclerView ordersList;
    /**
     * Orders currently displayed. Each filter clears this list and copies the matching entries
     * from invoiceList into it, so it never holds orders that are not in invoiceList.
     */
    ArrayList<SalesOrder> listitem = new ArrayList<>();
    ArrayList<Products> productlist=new ArrayList<>();
    /**
     * Every order from the last load, from the server or the local database. Filters only read
     * this list, so it can always be used to restore the unfiltered view.
     */
    ArrayList<SalesOrder> invoiceList = new ArrayList<>();
    ItemSaleOrderAdapter itemSaleOrderAdapter;
    SettingsMain settingsMain;


    RadioButton btnRadioCustomer, btnRgInvoice;
    RadioGroup rgBtnGroup;
    LinearLayout invoiceLayout, customerLayout;

    EditText txtInvoiceNumber;
    Button btnSearchInvoice;

    AutoCompleteTextView txtCustomerName;

    /**
     * Invoice serial numbers, one per order, added in the same loop and order as invoiceList. The
     * invoice search only uses this list to test whether a typed number exists.
     */
    List<Integer> invoiceNoList = new ArrayList<>();
    /**
     * customerList and custIDList are parallel: entry k of one belongs with entry k of the other.
     * A customer is appended only the first time their ID appears, so orders for IDs 7, 9, 7 give
     * custIDList [7, 9] and two names.
     */
    List<String> customerList = new ArrayList<>();
    List<Integer> custIDList = new ArrayList<>();
    Button bckDB;
    public DeliveryPersonsOrdersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_delivery_persons_orders, container, false);

        // initView must run first: it assigns rgBtnGroup, txtCustomerName, txtInvoiceNumber and
        // btnSearchInvoice, which are used right below, and it kicks off the online or offline
        // load.
        initView();
        bckDB = (Button)view.findViewById(R.id.bckDB);
        // Copies the database file byte for byte to Database/lwsaleswise.bck under the app's
        // internal files directory, then hands a content URI for the copy to a share chooser.
        bckDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    File backupDB = null;
                    try {
                        // getFilesDir is app-private internal storage; mkdirs creates the Database
                        // folder on first use.
                        File backupDir = new File(getActivity().getFilesDir() + "/Database/");
                        if (!backupDir.exists()) backupDir.mkdirs();
                        // The copy only happens when the folder is writable and the database file
                        // exists. If the folder is not writable, backupDB stays null. Any
                        // exception here is only printed, and control still goes on to the share
                        // step.
                        if (backupDir.canWrite())
                        {
                            // getDatabasePath resolves where the SQLite file named lwsaleswise
                            // lives for this app, whether or not it exists yet.
                            String currentDBPath = getActivity().getDatabasePath("lwsaleswise").getAbsolutePath();
                            File currentDB = new File(currentDBPath);
                            backupDB = new File(backupDir, "lwsaleswise.bck");

                            FileChannel src = null;

                            if (currentDB.exists()) {
                                src = new FileInputStream(currentDB).getChannel();
                                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                // FileOutputStream truncates an existing backup, and transferFrom
                                // writes src.size() bytes starting at position 0, so each run
                                // replaces the whole previous copy.
                                dst.transferFrom(src, 0, src.size());
                                src.close();
                                dst.close();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // the backup stays in the app's own files; other apps read it only through the provider's grant
                    Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", backupDB);
                    if (path != null) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The wildcard MIME type lets any app that handles ACTION_SEND appear in
                        // the chooser; the URI is set both as data and as EXTRA_STREAM.
                        shareIntent.setDataAndType(path, "*/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                        // Without this flag the receiving app could not open the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "share db file"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Only switches which search panel is visible, so exactly one of the invoice and customer
        // panels shows at a time. The displayed list is not changed here.
        rgBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.btnRadioCustomer:
                        invoiceLayout.setVisibility(View.GONE);
                        customerLayout.setVisibility(View.VISIBLE);
                        break;

                    case R.id.btnRgInvoice:
                        invoiceLayout.setVisibility(View.VISIBLE);
                        customerLayout.setVisibility(View.GONE);
                        break;

                }
            }
        });

        // Maps the chosen name to an ID through the parallel lists, then keeps only that
        // customer's orders. For example, with customerList ["A", "B"] and custIDList [7, 9],
        // choosing "B" gives index 1, ID 9, and listitem then holds the orders whose custId is 9.
        txtCustomerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    String name = txtCustomerName.getText().toString();
                    // indexOf returns the first match, so two customers with the same name resolve
                    // to the first one's ID. A name not in the list gives -1, get throws, and the
                    // catch leaves listitem untouched because clear has not run yet.
                    int i = customerList.indexOf(name);
                    int custID = custIDList.get(i);
                    Log.d("cust id in custidlist ", "" + custID);
                    listitem.clear();
                    for (int j = 0; j < invoiceList.size(); j++) {
                        if (invoiceList.get(j).getCustId() == custID)
                            listitem.add(invoiceList.get(j));
                    }
                    showCustomerList(listitem, customerList);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Any edit to the customer box restores the full list. Picking a suggestion writes the
        // name into the box first, which fires this, and the item-click handler above then narrows
        // the list.
        txtCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String name = txtCustomerName.getText().toString();
                int i = customerList.indexOf(name);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("listitem ", "" + listitem.size());
                // listitem is rebuilt as a copy of invoiceList in load order.
                listitem.clear();
                for (int j = 0; j < invoiceList.size(); j++) {

                    listitem.add(invoiceList.get(j));
                }
                showCustomerList(listitem, customerList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Looks up orders by invoice serial number. For example, typing 1005 when invoiceNoList
        // contains 1005 puts every order with invoiceSerialNumber 1005 into listitem; more than
        // one order can share a serial.
        btnSearchInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Log.d("invoice", "" + txtInvoiceNumber.getText().toString());

                    if (!txtInvoiceNumber.getText().toString().equals("")) {
                        // Text that is not an integer makes parseInt throw NumberFormatException.
                        // The catch then prints it, and listitem and the screen stay as they were.
                        int idInt = Integer.parseInt(txtInvoiceNumber.getText().toString());

                        Log.d("string to int ", "" + "string to int " + idInt);
                        // The membership check happens before clearing, so an unknown number does
                        // not wipe the current view.
                        int index = invoiceNoList.indexOf(idInt);
                        Log.d("Index", "" + "Index" + index);
                        if (index >= 0) {
                            listitem.clear();
                            for (int i = 0; i < invoiceList.size(); i++) {
                                if (invoiceList.get(i).getInvoiceSerialNumber() == idInt) {
                                    listitem.add(invoiceList.get(i));
                                }
                            }

                        } else {
                            Toast.makeText(getActivity(), "Enter Correct Invoice Number", Toast.LENGTH_LONG).show();
                            // For an unknown number the full list is restored only if nothing is
                            // displayed; an existing filtered view stays as it is.
                            if (listitem.isEmpty()) {
                                for (int i = 0; i < invoiceList.size(); i++)
                                    listitem.add(invoiceList.get(i));
                                showCustomerList(listitem, customerList);
                            }
                        }
                    } else {

                        // An empty box shows an inline error on the field, and the current list is
                        // redrawn unchanged.
                        txtInvoiceNumber.setError("Enter Invoice number");
                    }
                    // Reached on every path that does not throw, so the list is redrawn after a
                    // match, a miss or an empty box.
                    showCustomerList(listitem, customerList);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Any edit to the invoice box restores the full list until the search button is pressed
        // again.
        txtInvoiceNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listitem.clear();
                // invoiceNoList and invoiceList get one entry each per order in the same loops, so
                // their sizes match and index i is valid for both.
                for (int i = 0; i < invoiceNoList.size(); i++) {
                    listitem.add(invoiceList.get(i));
                }
                showCustomerList(listitem, customerList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Binds the views, sets up the orders RecyclerView as a vertical list, and then either syncs
     * and fetches from the server or fills the lists from the local database. The choice depends
     * on isConnectingToInternet at the moment the view is created.
     */
    private void initView() {

        settingsMain = new SettingsMain(getActivity());

        btnRadioCustomer = (RadioButton) view.findViewById(R.id.btnRadioCustomer);
        btnRgInvoice = (RadioButton) view.findViewById(R.id.btnRgInvoice);
        rgBtnGroup = (RadioGroup) view.findViewById(R.id.rgBtnGroup);


        invoiceLayout = (LinearLayout) view.findViewById(R.id.invoiceLayout);
        customerLayout = (LinearLayout) view.findViewById(R.id.customerLayout);

        txtInvoiceNumber = (EditText) view.findViewById(R.id.txtInvoiceNumber);
        btnSearchInvoice = (Button) view.findViewById(R.id.btnSearchInvoice);

        txtCustomerName = (AutoCompleteTextView) view.findViewById(R.id.txtCustomerName);

        ordersList = (RecyclerView) view.findViewById(R.id.ordersList);
        // Tells RecyclerView its own size does not depend on adapter contents, so item changes
        // need no relayout of the list view itself.
        ordersList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ordersList.setLayoutManager(layoutManager);
        if (SettingsMain.isConnectingToInternet(getActivity())) {


            if (SettingsMain.isConnectingToInternet(getActivity())) {

                // Starts payment syncing through Utils before any orders are fetched; the
                // arguments 0 and "" are passed as they are.
                Utils.syncPayments(getActivity(), 0, "");
            }
            // checkForSyncRecord either uploads pending status changes, whose success handler
            // calls getAllOrdersData, or calls getAllOrdersData directly. getAllOrdersData is also
            // called on the next line, so the orders can be requested more than once. Each
            // response clears the lists before refilling them.
            checkForSyncRecord();
            getAllOrdersData();
        }else {
            // offline: show the orders stored locally
            try {
                // All five lists are cleared so the view is built from the database alone, with
                // the same one-entry-per-order and one-entry-per-customer rules as the server
                // load.
                customerList.clear();
                custIDList.clear();
                invoiceNoList.clear();
                listitem.clear();
                invoiceList.clear();

                DeliveryPersonDAO deliveryPersonDAO = DeliveryPersonDAO.open(getActivity());

                // Records are selected by the logged-in user's ID from SettingsMain; the second
                // argument "" is passed as is.
                List<SalesOrder> allRecords = deliveryPersonDAO.getAllSaleRecords(settingsMain.getUserLogin(), "");

                // With no stored records only a toast appears, and listitem stays empty, so
                // nothing is drawn.
                if (allRecords.size() != 0) {

                    for (int i = 0; i < allRecords.size(); i++) {
                        invoiceNoList.add(allRecords.get(i).getInvoiceSerialNumber());
                        // Customers are deduplicated by ID, not by name, so custIDList and
                        // customerList stay aligned.
                        if (!custIDList.contains(allRecords.get(i).getCustId())) {
                            custIDList.add(allRecords.get(i).getCustId());
                            customerList.add(allRecords.get(i).getCustomerNm());
                            Log.d("cust name ", "customer added in list");
                        } else
                            Log.d("cust name ", "duplicate entry");

                        listitem.add(allRecords.get(i));
                        invoiceList.add(allRecords.get(i));
                    }
                    Log.d("item size", "" + listitem.size());

                    for (int i = 0; i < customerList.size(); i++) {
                        Log.d("customerList " + i, customerList.get(i));
                    }
                    showCustomerList(listitem, customerList);
                } else
                    Toast.makeText(getActivity(), "No Record Offline Found", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the user's login ID, user name and stored password to the assigned-orders endpoint.
     * The handler runs only on success. It replaces the shared lists and the local payments with
     * the server's data and stores any order not yet saved locally. It does nothing without a
     * connection.
     */
    private void getAllOrdersData() {
        if (SettingsMain.isConnectingToInternet(getActivity())) {
            RequestParams requestParams = new RequestParams();
            try {
                requestParams.put("salesman_id", settingsMain.getUserLogin());
                requestParams.put("email", settingsMain.getUserName());
                requestParams.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }


            UrlController.saleswise_post(getActivity(), UrlController.GET_ASSIGNED_PERSONS_ORDERS, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("GET_ASSIGNED_PERSONS_OR", response.toString());

                    try {
                        // length() counts the JSON object's keys, so an empty object {} is ignored
                        // and the lists keep their previous contents.
                        if (response.length() > 0) {

                            boolean successCheck = response.getBoolean("success");
                            if (successCheck) {

                                // Expects data.sales_list and data.payment_list. Both arrays are
                                // read before anything is cleared, so a missing key throws into
                                // the catch and leaves the current lists untouched.
                                JSONObject dataobj = response.getJSONObject("data");
                                Log.d("obj at dataobj", dataobj.toString());

                                JSONArray jsonArray = dataobj.getJSONArray("sales_list");
                                JSONArray paymentMainArr = dataobj.getJSONArray("payment_list");

                                // The lists are cleared only after both arrays were found, so the
                                // server data replaces whatever the offline branch or an earlier
                                // fetch loaded.
                                customerList.clear();
                                custIDList.clear();
                                invoiceNoList.clear();
                                listitem.clear();
                                invoiceList.clear();

                                PaymentDAO paymentDAO = PaymentDAO.open(getActivity());
                                // Local payments are removed through deletePayments before this
                                // response's payments are written back below with isSync 1.
                                paymentDAO.deletePayments();


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    Log.d("jsonarray at" + i, jsonArray.getJSONObject(i).toString());
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // The server field "id" becomes invoiceNo, which later serves
                                    // as the sale_id and invoice_id for this order.
                                    // "invoice_serial_no" becomes the serial used by the invoice
                                    // search. Any missing field throws and stops the loop, so the
                                    // lists stay partly filled and showCustomerList is not
                                    // reached.
                                    SalesOrder order = new SalesOrder();

                                    order.setAssignID(jsonObject.getInt("assign_id"));
                                    order.setAssignDate(jsonObject.getString("asign_date"));
                                    order.setAssignPersonId(jsonObject.getInt("assign_person_id"));
                                    order.setAssignInvoiceId(jsonObject.getInt("assign_invoice_id"));

                                    order.setSalesmanId(jsonObject.getInt("biller_id"));
                                    order.setSalesmanName(jsonObject.getString("biller"));
                                    order.setTotalItems(jsonObject.getInt("total_items"));

                                    order.setPaymentStatus(jsonObject.getString("payment_status"));
                                    order.setCompanyId(jsonObject.getInt("company_id"));

                                    order.setInvoiceNo(jsonObject.getInt("id"));
                                    order.setCustomerNm(jsonObject.getString("customer"));
                                    // Amounts pass through float and are rounded to 2 places by
                                    // Utils.round.
                                    order.setTotalAmt(Utils.round((float) jsonObject.getDouble("grand_total"), 2));
                                    order.setDate(jsonObject.getString("date"));
                                    order.setCustId(jsonObject.getInt("customer_id"));
                                    order.setStatus(jsonObject.getInt("status"));

                                    order.setInvoiceNumber(jsonObject.getString("invoice_number"));
                                    order.setInvoiceSerialNumber(jsonObject.getInt("invoice_serial_no"));

                                    order.setPaidAmount(Utils.round((float) jsonObject.getDouble("paid"), 2));
                                    // Remaining is grand_total minus paid, computed as floats and
                                    // then rounded; for example, 150.75 - 100.00 gives 50.75.
                                    order.setRemaingAmount(Utils.round(((float) jsonObject.getDouble("grand_total") - (float) jsonObject.getDouble("paid")), 2));


                                    invoiceNoList.add(jsonObject.getInt("invoice_serial_no"));


                                    // First time this customer ID is seen: append ID and name
                                    // together so the parallel lists keep matching indices.
                                    if (!custIDList.contains(jsonObject.getInt("customer_id"))) {
                                        custIDList.add(jsonObject.getInt("customer_id"));
                                        customerList.add(jsonObject.getString("customer"));
                                        Log.d("cust name ", "customer added in list");
                                    } else
                                        Log.d("cust name ", "duplicate entry");


                                    listitem.add(order);

                                    DeliveryPersonDAO deliveryPersonDAO = DeliveryPersonDAO.open(getActivity());

                                    // Re-reads every stored order for this user on each iteration
                                    // and matches on assign_invoice_id. An order already stored is
                                    // not inserted again, and its local row, including any status
                                    // edited offline, is left as it is by this loop. Because the
                                    // read happens again each time, an order inserted earlier in
                                    // this same loop is also found.
                                    List<SalesOrder> allRecords = deliveryPersonDAO.getAllSaleRecords(settingsMain.getUserLogin(), "");

                                    boolean isInvoiceFound = false;

                                    if (allRecords.size() != 0) {

                                        for (int j = 0; j < allRecords.size(); j++) {
                                            if (allRecords.get(j).getAssignInvoiceId() == jsonObject.getInt("assign_invoice_id")) {
                                                isInvoiceFound = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isInvoiceFound) {
                                        DeliveryPersonDAO.open(getActivity()).insertDeliveryOrder(order);
                                    }

                                    invoiceList.add(order);

                                    // payment_list is read at the same index i as sales_list, so
                                    // each payment entry is taken to belong to the sale at that
                                    // position. If payment_list is shorter, getJSONObject throws
                                    // at that index and the loop stops.
                                    JSONObject paymentSale = paymentMainArr.getJSONObject(i);
                                    Log.d("paymentObj at "+i, paymentSale.toString());

                                    // A false status means no payments for this sale; it is only
                                    // logged.
                                    boolean paymentStatus = paymentSale.getBoolean("status");

                                    if (paymentStatus){
                                        JSONArray paymentArrObj = paymentSale.getJSONArray("paymentList");
                                        for (int j=0; j< paymentArrObj.length(); j++){
                                            JSONObject paymentObj = paymentArrObj.getJSONObject(j);
                                            Log.d("paymentArrObj at "+j, paymentObj.toString());

                                            Payments payment = new Payments();

                                            // The server's payment id is stored both as
                                            // serverPaymentId and as offlineSaleID, and sale_id
                                            // goes into saleID.
                                            payment.setServerPaymentId(paymentObj.getInt("id"));
                                            payment.setCurrDate(paymentObj.getString("date"));
                                            payment.setSaleID(paymentObj.getInt("sale_id"));
                                            payment.setOfflineSaleID(paymentObj.getInt("id"));
                                            payment.setReferenceNumber(paymentObj.getString("reference_no"));
                                            payment.setAmountToBePaid(paymentObj.getDouble("amount"));
                                            payment.setPaidBy(paymentObj.getString("paid_by"));
                                            payment.setChequeNumber(paymentObj.getString("cheque_no"));
                                            payment.setCcNumber(paymentObj.getString("cc_no"));
                                            payment.setCcHolderName(paymentObj.getString("cc_holder"));
                                            payment.setCcMonth(paymentObj.getString("cc_month"));
                                            payment.setCcYear(paymentObj.getString("cc_year"));
                                            payment.setCcType(paymentObj.getString("cc_type"));
                                            payment.setCompanyID(paymentObj.getInt("company_id"));
                                            payment.setSalesmanID(paymentObj.getInt("created_by"));

                                            // Marks the payment as already present on the server,
                                            // unlike payments created offline.
                                            payment.setIsSync(1);
                                            PaymentDAO.open(getActivity()).addOfflinePayment(payment);
                                        }

                                    }else {
                                        Log.d("paymentSale", "no payment list found");
                                    }
                                }

                                Log.d("item size", "" + listitem.size());

                                for (int i = 0; i < customerList.size(); i++) {
                                    Log.d("customerList " + i, customerList.get(i));
                                }

                                // Redrawn once, after the whole response has been processed.
                                showCustomerList(listitem, customerList);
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
     * Builds a new orders adapter and a new customer-suggestion adapter from the given lists on
     * every call, and attaches the row-click handler. The orders adapter is attached only when
     * listitem has entries and the RecyclerView exists. With an empty list, the RecyclerView keeps
     * whatever adapter it had before.
     */
    public void showCustomerList(ArrayList<SalesOrder> listitem, List<String> customerList) {
        itemSaleOrderAdapter = new ItemSaleOrderAdapter(getActivity(),listitem );
        if (listitem.size()>0 && ordersList !=null){
            Log.d("item size", ""+listitem.size());
            ordersList.setAdapter(itemSaleOrderAdapter);
        }

        Log.d("customerList", "" + customerList.size());

        // Suggestions come straight from customerList, so they always cover every loaded customer,
        // whatever filter is active.
        ArrayAdapter adapter = new ArrayAdapter
                (getActivity(), android.R.layout.simple_dropdown_item_1line, customerList);
        txtCustomerName.setAdapter(adapter);

        // The click handler is set on the new adapter whether or not it was attached. clickID 1
        // opens the status dialog, 2 opens AddPaymentActivity and 3 shows the invoice's payments;
        // any other ID does nothing.
        itemSaleOrderAdapter.setOnItemClickListner(new SalesOrderItemClickListner() {
            @Override
            public void onItemClick(SalesOrder salesOrder, int clickID) {

               if (clickID == 1) {
                    try {
                        // setCancelable(false) stops the back button from closing the dialog, so
                        // only Update or Cancel dismiss it.
                        final AlertDialog updateStatusAlert = new AlertDialog.Builder(getActivity()).create();
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final View view = inflater.inflate(R.layout.alert_change_sale_status, null);
                        updateStatusAlert.setView(view);
                        updateStatusAlert.setCancelable(false);

                        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                        Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
                        TextView txtHeading = (TextView) view.findViewById(R.id.txtHeading);

                        final RadioGroup changeStatusRadioGroup = (RadioGroup) view.findViewById(R.id.changeStatusRadioGroup);
                        RadioButton rbPending = (RadioButton) view.findViewById(R.id.rbPending);
                        RadioButton rbConfirm = (RadioButton) view.findViewById(R.id.rbConfirm);
                        RadioButton rbDispatch = (RadioButton) view.findViewById(R.id.rbDispatch);
                        RadioButton rbDelivered = (RadioButton) view.findViewById(R.id.rbDelivered);
                        RadioButton rbCancel = (RadioButton) view.findViewById(R.id.rbCancel);


                        txtHeading.setText("Update Sale Status For " + salesOrder.getInvoiceNumber());
                        Log.d("saleorder status ", "" + salesOrder.getStatus());
                        // status codes: 0 pending, 1 delivered, 2 confirmed, 3 dispatched, 4 cancelled
                        if (salesOrder.getStatus() == 1)
                            rbDelivered.setChecked(true);
                        else if (salesOrder.getStatus() == 2)
                            rbConfirm.setChecked(true);
                        else if (salesOrder.getStatus() == 3)
                            rbDispatch.setChecked(true);
                        else if (salesOrder.getStatus() == 4)
                            rbCancel.setChecked(true);
                        else
                            rbPending.setChecked(true);

                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The default of 0 means pending when no radio button matches. The
                                // mapping below is the inverse of the preselection above, for
                                // example rbDispatch gives 3.
                                int checkedStatus = 0;

                                if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbPending)
                                    checkedStatus = 0;
                                else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbConfirm)
                                    checkedStatus = 2;
                                else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbDispatch)
                                    checkedStatus = 3;
                                else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbDelivered)
                                    checkedStatus = 1;
                                else if (changeStatusRadioGroup.getCheckedRadioButtonId() == R.id.rbCancel)
                                    checkedStatus = 4;



                                Log.d("clicked invoice id", "" + salesOrder.getInvoiceNo());
                                Log.d("clicked checkedStatus", "" + checkedStatus);

                                DeliveryPersonDAO deliveryPersonDAO = DeliveryPersonDAO.open(getActivity());
                                // The new status is written to the local database by invoiceNo
                                // first. With a connection, checkForSyncRecord then uploads
                                // whatever getAllUnSyncStatusRecords returns; without one, only
                                // the local update is made.
                                deliveryPersonDAO.updateDeliveStatus(salesOrder.getInvoiceNo(), checkedStatus);
                                if (SettingsMain.isConnectingToInternet(getActivity())) {
                                    checkForSyncRecord();
                                }
                                updateStatusAlert.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateStatusAlert.dismiss();
                            }
                        });
                        updateStatusAlert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                else if (clickID == 2) {

                    Intent intent = new Intent(getActivity(), AddPaymentActivity.class);
                    // The whole SalesOrder travels as an intent extra, which requires it to be
                    // Serializable or Parcelable.
                    intent.putExtra("salesOrder", salesOrder);
                    startActivity(intent);
                }

                else if (clickID == 3) {
                    getPaymentsAgainstInvoice(salesOrder);
                }
            }
        });
    }

    /**
     * With a connection, asks the server for the payments whose sale_id is the order's invoiceNo
     * and shows them in a dialog. Without one, reads the payments stored locally by
     * getAllOrdersData for the same invoiceNo. In either mode, only date, reference, amount and
     * payment method are passed to the dialog.
     */
    private void getPaymentsAgainstInvoice(SalesOrder order) {

        if (SettingsMain.isConnectingToInternet(getActivity())){

            // The progress dialog shown here is hidden on success, on every failure, on finish and
            // on cancel, so hideDilog can run more than once per request.
            SettingsMain.showDilog(getActivity());

            RequestParams requestParams = new RequestParams();

            try {
                // This local SettingsMain shadows the field; both read the same stored login.
                SettingsMain settingsMain = new SettingsMain(getActivity());

                requestParams.put("sale_id", order.getInvoiceNo());
                // The user's login ID is sent under the key admin_id for this endpoint.
                requestParams.put("admin_id", settingsMain.getUserLogin());
                requestParams.put("email", settingsMain.getUserName());
                requestParams.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }


            UrlController.saleswise_post(getActivity(), UrlController.GET_PAYMENTS_AGAINST_INVOICE, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("GET_PAYMENTS_AGAINST_IN", response.toString());

                    try {
                        if (response.length() > 0) {

                            boolean successCheck = response.getBoolean("success");
                            if (successCheck) {

                                Log.d("messsage ", response.getString("message"));
                                // Expects data.payments; an empty array still reaches
                                // showPaymentsList, which then shows the "No Payments Found" text.
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("payments");
                                ArrayList<Payments> paymentList = new ArrayList<>();
                                for (int i=0; i < jsonArray.length(); i++) {
                                    JSONObject paymentObj = jsonArray.getJSONObject(i);
                                    Log.d("PaymentObj at " + i, paymentObj.toString());

                                    Payments payments = new Payments();
                                    payments.setCurrDate(paymentObj.getString("date"));
                                    payments.setReferenceNumber(paymentObj.getString("reference_no"));
                                    payments.setAmountToBePaid(paymentObj.getDouble("amount"));
                                    payments.setPaidBy(paymentObj.getString("paid_by"));

                                    paymentList.add(payments);

                                }
                                showPaymentsList(paymentList);

                            }else {

                                // When success is false, the same payments layout is shown with
                                // the list and headings hidden and only the message visible.
                                final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                final View view = inflater.inflate(R.layout.alert_view_payments,null);
                                alertdialog.setView(view);
                                alertdialog.setCancelable(false);
                                alertdialog.show();

                                RecyclerView paymentsListView = (RecyclerView)view.findViewById(R.id.paymentsList);
                                Button btnClose=(Button)view.findViewById(R.id.btn_close);
                                TextView txtError=(TextView) view.findViewById(R.id.txtError);

                                LinearLayout headingLayout=(LinearLayout) view.findViewById(R.id.headingLayout);

                                paymentsListView.setVisibility(View.GONE);
                                headingLayout.setVisibility(View.GONE);
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText("No Payments Found");
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertdialog.dismiss();
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SettingsMain.hideDilog();
                    }

                    // Runs after both the success and the error path inside this handler.
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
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


        }else {
            Log.d("GET_PAYMENTS_AGAINST_IN", "no internet connection");

            Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();

            PaymentDAO paymentDAO = PaymentDAO.open(getActivity());
            // Reads the payments stored for this invoiceNo; the second argument "" is passed as
            // is.
            List<Payments> offlinePaymentsList = paymentDAO.getAllPaymentsAgainstInvoice(order.getInvoiceNo(), "");

            Log.d("offlinePaymentsLis size", ""+offlinePaymentsList.size());

            // With no stored payments, only the "Internet error" toast appears and no dialog
            // opens.
            if (offlinePaymentsList.size() != 0) {
                ArrayList<Payments> paymentList = new ArrayList<>();
                for (int i = 0; i < offlinePaymentsList.size(); i++) {
                    Payments offlinePaymentObj = offlinePaymentsList.get(i);

                    Log.d("PaymentObj at " + i, offlinePaymentObj.toString());

                    // Copies the same four fields as the online path, so both paths give
                    // showPaymentsList identical data.
                    Payments payments = new Payments();
                    payments.setCurrDate(offlinePaymentObj.getCurrDate());
                    payments.setReferenceNumber(offlinePaymentObj.getReferenceNumber());
                    payments.setAmountToBePaid(offlinePaymentObj.getAmountToBePaid());
                    payments.setPaidBy(offlinePaymentObj.getPaidBy());

                    paymentList.add(payments);
                }
                showPaymentsList(paymentList);
            }
        }
    }

    /**
     * Opens a non-cancelable dialog. With payments, it shows headings and a vertical list through
     * ItemPaymentsAdapter; with an empty list, it hides both and shows "No Payments Found". Only
     * the Close button dismisses it.
     */
    private void showPaymentsList(ArrayList<Payments> paymentList) {
        try {
            Log.d("payments List size", ""+paymentList.size());

            final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.alert_view_payments,null);
            alertdialog.setView(view);
            alertdialog.setCancelable(false);
            // The dialog is shown before its views are filled; the views already exist because the
            // layout was inflated before setView.
            alertdialog.show();

            RecyclerView paymentsListView = (RecyclerView)view.findViewById(R.id.paymentsList);
            Button btnClose=(Button)view.findViewById(R.id.btn_close);

            TextView txtError=(TextView) view.findViewById(R.id.txtError);

            LinearLayout headingLayout=(LinearLayout) view.findViewById(R.id.headingLayout);

            paymentsListView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            paymentsListView.setLayoutManager(layoutManager);

            if (paymentList.size() != 0) {
                paymentsListView.setVisibility(View.VISIBLE);
                headingLayout.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);

                ItemPaymentsAdapter itemPaymentAdapter = new ItemPaymentsAdapter(getActivity(), paymentList);
                paymentsListView.setAdapter(itemPaymentAdapter);
            }else {
                paymentsListView.setVisibility(View.GONE);
                headingLayout.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText("No Payments Found");
            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertdialog.dismiss();
                }
            });


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Collects the orders that getAllUnSyncStatusRecords returns for this user into a JSON array
     * and uploads it through updateInvoiceDeliveryStatus. That call fetches the orders again when
     * it succeeds. With nothing pending, it goes straight to getAllOrdersData.
     */
    private void checkForSyncRecord() {
        DeliveryPersonDAO deliveryPersonDAO = DeliveryPersonDAO.open(getActivity());
        List<SalesOrder> allRecords = deliveryPersonDAO.getAllUnSyncStatusRecords(settingsMain.getUserLogin(), "");

        Log.d("getAllUnSyncStatu size ", ""+allRecords.size());
        if (allRecords.size() != 0) {

            try {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < allRecords.size(); i++) {
                    SalesOrder order = allRecords.get(i);
                    // Each entry has the form {"invoice_id": invoiceNo, "sale_status": status,
                    // "user_id": login}; for example, two pending orders 12 (status 1) and 15
                    // (status 3) give a two-element array.
                    JSONObject jObj = new JSONObject();
                    jObj.put("invoice_id", order.getInvoiceNo());
                    jObj.put("sale_status", order.getStatus());
                    jObj.put("user_id", settingsMain.getUserLogin());

                    jsonArray.put(jObj);
                    Log.d("jObj  ", ""+jObj.toString());
                }

                updateInvoiceDeliveryStatus(getActivity(), jsonArray, "DeliveryPersonsOrdersFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else
            getAllOrdersData();
    }


    /**
     * Posts the status array with the user name and password. On success, it calls
     * updateDeliveStatusSynced for each invoice_id that was sent, then fetches the orders again.
     * On any failure or missing connection, nothing is marked synced.
     */
    public void updateInvoiceDeliveryStatus(final Activity activity, JSONArray jsonArray, final String callerName) {

        if (SettingsMain.isConnectingToInternet(activity)){

            SettingsMain.showDilog(activity);

            RequestParams requestParams = new RequestParams();

            try {
                SettingsMain settingsMain = new SettingsMain(activity);

                requestParams.put("invoiceStatusArray", jsonArray);
                requestParams.put("email", settingsMain.getUserName());
                requestParams.put("password", settingsMain.getUserPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(activity, UrlController.UPDATE_MULTIPLE_DELIVERY_STATUS, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("UPDATE_INVOICE_DELIVERY", response.toString());
                    // The progress dialog is hidden as soon as a response arrives, before it is
                    // parsed.
                    SettingsMain.hideDilog();

                    try {
                        // An empty object, or success set to false, ends here without marking any
                        // record synced or fetching the orders again.
                        if (response.length() > 0) {

                            boolean successCheck = response.getBoolean("success");
                            if (successCheck) {

                                Log.d("messsage ", response.getString("message"));

                                // Records are marked using the invoice_id values from the array
                                // that was actually sent, so a status changed after this upload
                                // started is not marked by it.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DeliveryPersonDAO.open(activity).updateDeliveStatusSynced(jsonArray.getJSONObject(i).getInt("invoice_id"));
                                }
                                // The orders are fetched again only after marking, so the list
                                // shown reflects the server's state after the upload.
                                getAllOrdersData();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SettingsMain.hideDilog();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SettingsMain.hideDilog();
                    Log.d("UPDATE_INVOICE_DELIVERY", "" + errorResponse + throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("UPDATE_INVOICE_DELIVERY", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("Info", responseString.toString() + throwable);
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

        }else {
            // Without a connection, only a toast appears and no request is made.
            Log.d("UPDATE_INVOICE_DELIVERY", "no internet connection");

            Toast.makeText(activity, "Internet error", Toast.LENGTH_SHORT).show();
        }
    }
}
