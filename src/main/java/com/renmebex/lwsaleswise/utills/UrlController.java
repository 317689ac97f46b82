/*
 * Holds the REST endpoint URLs, thin static wrappers that send GET, POST and DELETE requests
 * through one shared AsyncHttpClient, and a no-internet dialog. Each wrapper reconfigures that
 * client before sending: connection limit, timeout and thread pool, plus basic auth or the SSL
 * factory for some overloads. Those settings stay on the client, so a setting made by one call
 * carries over to later calls. Responses go straight to the caller's AsyncHttpResponseHandler and
 * are not inspected here.
 */
package com.renmebex.lwsaleswise.utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.salesman_activities.offline_customers.OfflineCustomersActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UrlController {

    // The server base; the system property saleswise.server points runs and tests at another host.
    private static String IP_ADDRESS = System.getProperty("saleswise.server", "https://www.backend.example");
    /**
     * The path segment that every endpoint below puts between the server base and its own path.
     */
    private static String IP_ADDRESS_VER = "/rest_api/";

    /**
     * Each constant is built once when the class loads. Setting the saleswise.server property
     * afterwards does not change them. For example, LOGIN is IP_ADDRESS + "/rest_api/" +
     * "login_api/login_process".
     */
    public static String LOGIN = IP_ADDRESS + IP_ADDRESS_VER + "login_api/login_process";
    public static String HOME = IP_ADDRESS + IP_ADDRESS_VER + "home_api/home_menu";
    public static String GET_CUSTOMERS = IP_ADDRESS + IP_ADDRESS_VER + "customer_api/getCustomers";
    public static String STORE_ROUTE = IP_ADDRESS + IP_ADDRESS_VER + "login_api/store_saleman_route";
    public static String GET_PROFILE = IP_ADDRESS + IP_ADDRESS_VER + "profile_api/getProfile";
    public static String UPDATE_PROFILE = IP_ADDRESS + IP_ADDRESS_VER + "profile_api/updateProfile";
    public static String GET_PRODUCTS = IP_ADDRESS + IP_ADDRESS_VER + "place_order_api/getProducts";
    public static String PLACE_ORDER = IP_ADDRESS + IP_ADDRESS_VER + "place_order_api/place_order";
    public static String My_ORDERS = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/getAllSalesRecordsBySalesmanID";
    public static String UPDATE_LOCATION = IP_ADDRESS + IP_ADDRESS_VER + "salesmanCurrentLocation_api/updateSalesmanLocation";
    public static String GET_BEATS = IP_ADDRESS + IP_ADDRESS_VER + "bit_api/getBits";
    public static String UPDATE_SALESMAN_STATUS = IP_ADDRESS + IP_ADDRESS_VER + "salesmanCurrentLocation_api/updateSalesmanStatus";
    public static String GETSALESRECORD = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/getInvoiceDetailsByInvoiceId";
    public static String LOG_OUT_STATUS = IP_ADDRESS + IP_ADDRESS_VER + "login_api/updateLoginStatus";
    public static String COMPANY_DETAILS = IP_ADDRESS + IP_ADDRESS_VER + "company_api/getCompanyDetails";
    public static String SALESMAN_ROUTES = IP_ADDRESS + IP_ADDRESS_VER + "salesmanRoute_api/getSalesmanRoutes";
    public static String ADD_DAILY_EXPENSES = IP_ADDRESS + IP_ADDRESS_VER + "daily_Expenses_api/addDailyExpenses";
    public static String GET_EXPENSE_CATEGORIES = IP_ADDRESS + IP_ADDRESS_VER + "daily_Expenses_api/getAllExpenseCategories";
    public static String GET_MATERIALS_DATA = IP_ADDRESS + IP_ADDRESS_VER + "adv_Material_api/getMaterialsData";
    public static String ADD_DISTRIBUTION_MATERIALS = IP_ADDRESS + IP_ADDRESS_VER + "adv_Material_api/addDistributionMaterials";
    public static String GET_PRODUCTS_SYNCED_DATA = IP_ADDRESS + IP_ADDRESS_VER + "products_api/getProductsSyncedsData";
    public static String GET_EXPENSES_BY_SALESMAN = IP_ADDRESS + IP_ADDRESS_VER + "daily_Expenses_api/getAllExpenseBySalesman";
    public static String FORGOT_PASSWORD = IP_ADDRESS + IP_ADDRESS_VER + "login_api/forgot_pasword";
    public static String RESET_PASSWORD = IP_ADDRESS + IP_ADDRESS_VER + "profile_api/resetPassword";
    public static String ADD_CUSTOMER = IP_ADDRESS + IP_ADDRESS_VER + "customer_api/addCustomer";
    public static String ADD_CUSTOMER_ARRAY = IP_ADDRESS + IP_ADDRESS_VER + "customer_api/addCustomerJSONArray";
    public static String GET_CSV = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/generatrCSVBySaleId";
    public static String GET_SALESMANS = IP_ADDRESS + IP_ADDRESS_VER + "salesman_api/getSalesmansData";
    public static String GET_SALESMANS_CURR_LOCATION = IP_ADDRESS + IP_ADDRESS_VER + "salesman_api/getSalesmansCurrentLocation";
    public static String GET_SALES_RECORD_BY_COMPANY = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/getAllSalesRecordsByCompanyID";
    public static String UPDATE_INVOICE_DELIVERY_STATUS = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/UpdateInvoiceDeliveryStatus";
    public static String ADD_PAYMENT_AGAINST_INVOICE = IP_ADDRESS + IP_ADDRESS_VER + "payment_api/addPayment";
    public static String GET_PAYMENTS_AGAINST_INVOICE = IP_ADDRESS + IP_ADDRESS_VER + "payment_api/getPaymentsAgainstInvoice";
    public static String GET_CUSTOMERS_BY_COMPANY_ID = IP_ADDRESS + IP_ADDRESS_VER + "customer_api/getCustomersByCompanyId";
    public static String GET_SALES_RECORD_BY_CUSTOMER = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/getAllSalesRecordsByCustomerID";
    public static String GET_SALES_DATA_DASHBOARD = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/getTotalSaleAndSaleTaxAmount";
    public static String GET_ASSIGNED_PERSONS_ORDERS = IP_ADDRESS + IP_ADDRESS_VER + "deliveryPerson_api/getAssignedSaleOrdersByPerson";
    public static String UPDATE_MULTIPLE_DELIVERY_STATUS = IP_ADDRESS + IP_ADDRESS_VER + "sales_api/UpdateMultipleInvoiceDeliveryStatus";
    public static String ADD_MULTI_PAYMENTS = IP_ADDRESS + IP_ADDRESS_VER + "payment_api/addMultiplePayment";

    /**
     * The one client every wrapper uses; it is static, so its settings last for the process.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Sends params as a query string. params must be non-null, because it is logged with toString
     * before the try.
     */
    public static void saleswise_get(Context mContext, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // 50 connections and a 10 * 60 * 1000 = 600000 ms (ten minute) timeout. Each call then
        // installs a new cached thread pool in place of the previous one.
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("url in saleswise_get 1", url);
        Log.d("params in " + url + " ", params.toString());
        try {
            // Only exceptions thrown while queuing the request are caught here and printed.
            // Network failures reach the handler instead.
            client.get(mContext, url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saleswise_get(Context mContext, String username, String password, String url, AsyncHttpResponseHandler responseHandler) {
        // The credentials are set on the shared client, and nothing in this class clears them.
        // Later calls through other overloads can therefore still carry them.
        client.setBasicAuth(username, password);
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("url in saleswise_get 2", url);
        client.get(mContext, url, responseHandler);
    }

    public static void saleswise_get(Context mContext, String url, AsyncHttpResponseHandler responseHandler) {
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        // Only this overload installs the SSL socket factory. Once installed, it stays in place
        // for every later request on the shared client.
        saleswise_setInfo();
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("url in saleswise_get 3", url);
        client.get(mContext, url, responseHandler);
    }

    /**
     * update post requests
     *
     * @param mContext
     * @param user
     * @param pwd
     * @param url
     * @param params
     */
    public static void saleswise_post(Context mContext, String user, String pwd, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        client.setBasicAuth(user, pwd);
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("params in " + url + " ", params.toString());
        Log.d("url in saleswise_posts", url);
        client.post(mContext, url, new StringEntity(params.toString(), "UTF-8"), "application/json", responseHandler);

    }

    /**
     * Posts RequestParams through the client's standard handling for them, the route used here for
     * requests that carry images.
     */
    public static void saleswise_post_images(Context mContext, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("url in saleswise_images", url);
        client.post(mContext, url, params, responseHandler);
    }

    /**
     * Same shape as the JSON POST, but the JSON body is attached to a DELETE request.
     */
    public static void saleswise_delete(Context mContext, String user, String pwd, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        client.setBasicAuth(user, pwd);
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("params in " + url + " ", params.toString());
        Log.d("url in saleswise_delete", url);
        client.delete(mContext, url, new StringEntity(params.toString(), "UTF-8"), "application/json", responseHandler);
    }

    /**
     * Form POST without credentials of its own, though credentials set earlier by another overload
     * may still be on the client.
     */
    public static void saleswise_post(Context mContext, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxConnections(50);
        client.setTimeout(10 * 60 * 1000);
        client.setThreadPool(Executors.newCachedThreadPool());
        Log.d("url in saleswise_post", url);
        Log.d("params in " + url + " ", params.toString());
        // The RequestParams go as a URL-encoded form body, so '&', '=' and spaces in a value stay in it.
        client.post(mContext, url, params, responseHandler);
    }

    public static void saleswise_setInfo() {
        // system-trusted certificates with hostname verification
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        // The timeout is also set here, so calling this alone leaves the client with the same ten
        // minute limit.
        client.setTimeout(10 * 60 * 1000);
        client.setSSLSocketFactory(sf);
    }


    /**
     * Shows a blocking dialog with a message taken from settings, plus Retry and Go Offline
     * buttons.
     */
    public static void alert_InternetNotFound(final Activity activity) {
        final SettingsMain sMain = new SettingsMain(activity);
        TextView txtAlertMsg;
        Button btnGoOffline, btnRetry;
        final AlertDialog b = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mView = inflater.inflate(R.layout.alert_no_internet_found, null);
        b.setView(mView);
        // Not cancelable, so back and outside taps leave it open; only Retry dismisses it.
        b.setCancelable(false);

        txtAlertMsg = mView.findViewById(R.id.txtAlertMsg);
        btnGoOffline = mView.findViewById(R.id.btn_GoOffline);
        btnRetry = mView.findViewById(R.id.btn_Retry);
        txtAlertMsg.setText("" + sMain.getAlertDialogMessage("internetMessage"));

        // A login value of "0" hides Go Offline; any other value shows it.
        if (sMain.getUserLogin().equals("0")) {
            btnGoOffline.setVisibility(View.GONE);
        } else {
            btnGoOffline.setVisibility(View.VISIBLE);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
                // recreate rebuilds the activity, which runs its setup again and so repeats the
                // requests it makes there.
                activity.recreate();
            }
        });

        btnGoOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the offline customers screen and leaves this dialog showing over the
                // calling activity.
                Intent intent = new Intent(activity, OfflineCustomersActivity.class);
                activity.startActivity(intent);
            }
        });

        // The layout is inflated with a null parent, so its root layout parameters come from the
        // dialog window.
        b.show();
    }


}
