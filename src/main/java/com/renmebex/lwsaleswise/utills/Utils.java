package com.renmebex.lwsaleswise.utills;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.renmebex.lwsaleswise.GPXio.GpxExporter;
import com.renmebex.lwsaleswise.R;
import com.renmebex.lwsaleswise.adapter.InvoiceAdapter;
import com.renmebex.lwsaleswise.adapter.OfflinePlacedOrderAdapter;
import com.renmebex.lwsaleswise.adapter.ProductsCartAdapter;
import com.renmebex.lwsaleswise.app.AppConfig;
import com.renmebex.lwsaleswise.dbmodel.CustomersDAO;
import com.renmebex.lwsaleswise.dbmodel.DatabaseHandler;
import com.renmebex.lwsaleswise.dbmodel.LocationDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflineOrderTransactionsDAO;
import com.renmebex.lwsaleswise.dbmodel.OfflinePlaceOrderDAO;
import com.renmebex.lwsaleswise.dbmodel.PaymentDAO;
import com.renmebex.lwsaleswise.helper.OfflinePlaceOrderItemClickListner;
import com.renmebex.lwsaleswise.home.FragmentHome;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesOrder;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrdersActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.opencsv.CSVWriter;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Email pattern with word boundaries on both ends: a local part of letters, digits and ._%+-,
     * then @, a domain of letters, digits, dots and hyphens, and a final label of 2 to 4 letters
     * after the last dot.
     */
    public static final String regEx =  "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
    /**
     * Ten-digit phone number whose first digit is 1 to 9, so a number with a leading 0 or of any
     * other length does not match.
     */
    public static final String phoneEx = "[1-9][0-9]{9}";
    public static String CUSTOMER_ID = "cust_id";
    public static String INVOICE_KEY = "invoice_call_from";
    public static String SALESMAN_ROUTE_KEY = "salesman_route_call_from";
    /**
     * The int flags share values. ADMIN_VALUE, EDIT_INVOICE_VALUE and HOME_FRAGMENT are all 1, and
     * SALESMAN_VALUE, OFFLINE_VALUE, CREATE_INVOICE_VALUE and ADD_CUSTOMER_FRAGMENT are all 0. A
     * callFrom comparison therefore only tests the number and cannot tell flags with the same
     * value apart.
     */
    public static int ADMIN_VALUE = 1;
    public static int EDIT_INVOICE_VALUE = 1;
    public static int HOME_FRAGMENT = 1;
    public static int SALESMAN_VALUE = 0;
    public static int OFFLINE_VALUE = 0;
    public static int ONLINE_VALUE = 11;
    public static int CREATE_INVOICE_VALUE = 0;
    public static int ADD_CUSTOMER_FRAGMENT = 0;

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the device's default
     * locale and logs the result. getGpxFile uses the 14-digit pattern ddMMyyyyHHmmss to make file
     * names unique to the second.
     */
    public static String getDate(String dateFormat) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateVal = sdf.format(date);
        Log.d("current date", dateVal);

        return dateVal;
    }

    /**
     * Binds the cart products to the ListView through a ProductsCartAdapter using the
     * row_cart_invoice row layout. Any exception is printed and the list keeps its previous
     * adapter.
     */
    public static void showCartProductList(Context context,
                                           List<Products> invoiceCartList,
                                           ListView invoiceProductList) {
        try {
            // create an Object for Adapter
            ProductsCartAdapter adapter = new ProductsCartAdapter(context, R.layout.row_cart_invoice, invoiceCartList);


            // assign adapter to List
            invoiceProductList.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds half up to the given number of decimals by scaling with 10^decimalPlace. For example,
     * round(3.14159f, 2) computes 314.159, rounds it to 314, and divides by 100 to give 3.14.
     * Because the math is done in float, large values or many decimals lose precision. A negative
     * decimalPlace throws IllegalArgumentException.
     */
    public static float round(float d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, decimalPlace);
        return (float) Math.round(d * factor) / factor;
    }

    // this will find a bluetooth printer device

    static BluetoothAdapter mBluetoothAdapter;
    /**
     * The socket and the two streams are set by openBT and then used and closed by the print
     * thread in findBT. Because they are static and shared, that thread holds the Utils.class lock
     * so two prints cannot overwrite each other's socket.
     */
    static BluetoothSocket mmSocket;
    static BluetoothDevice mmDevice;
    static OutputStream mmOutputStream;
    static InputStream mmInputStream;


    /**
     * Finds the bonded device whose name equals printerName and prints on a background thread. The
     * dialog opened here is hidden as soon as the loop finishes starting the threads, not when
     * printing ends. If no bonded device has a matching name, nothing is printed and no message is
     * shown. Each device whose name matches starts its own thread, and the lock runs those threads
     * one after another.
     */
    public static void findBT(String printData, Activity activity, String printerName) {

        try {
            SettingsMain.showDilog(activity);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // getDefaultAdapter returns null on hardware without Bluetooth. In that case only a
            // toast is shown, and hideDilog is not called on this branch.
            if (mBluetoothAdapter == null) {
                Toast.makeText(activity, "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            } else {
                // Only devices that are already paired are considered here. This method never
                // starts discovery.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0)
                {
                    System.out.println("pairedDevices.size()" + pairedDevices.size());


                    for (final BluetoothDevice device : pairedDevices) {

                        // The comparison uses the exact device name, which is the same string
                        // getBTPairedDeviceList puts into the spinner. The name the user selects
                        // therefore maps straight back to a device.
                        if(printerName.equals(device.getName()))
                        {
                            // connecting, writing and the pause before closing run off the main thread, one print at a time
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            // Holding the class lock across connect, write, the three-second wait
                            // and close keeps the static mmSocket and its streams owned by one
                            // print job at a time.
                            synchronized (Utils.class) {
                            try {
                                System.out.println("" + device.getName());
                                mmDevice = device;
                                System.out.println("1st bt device :: " + mmDevice.getName());
                                // openBT connects and fills mmOutputStream. If it throws, the rest
                                // of this try block is skipped, so no header or invoice bytes are
                                // sent.
                                openBT(mmDevice);

                                //  header print string
                                SettingsMain settingsMain = new SettingsMain(activity);
                                // The receipt header is the company name followed directly by the
                                // company address, read from SettingsMain when the thread runs,
                                // with no separator between them.
                                String string_header = settingsMain.getCompanyName() + settingsMain.getCompanyAddress();

                                String invoiceText = string_header + "\n" + "--------------------------------" + "\n" + printData;

                                System.out.println("Input invoice::: " + invoiceText);

                                // The footer adds the salesperson's name and contact, then four
                                // blank lines after the body so the paper feeds past the last
                                // printed line before the cut command is sent.
                                invoiceText = invoiceText + "--------------------------------" + "\n"
                                        + "SalesPerson: " + settingsMain.getUserName() + " " + "\n"
                                        + "SalesPerson Contact: " + settingsMain.getUserphone() + " " + "\n"
                                        + "\n" + "\n" + "\n" + "\n";

                                // normal size text
                                mmOutputStream.write(new byte[]{0x1B, 0x21, 0x00});

                                // getBytes uses the platform default charset, so characters
                                // outside it may print incorrectly.
                                mmOutputStream.write(invoiceText.getBytes());

                                // paper cut command
                                mmOutputStream.write(new byte[]{0x1B, 0x69});

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This runs even after a failed print. It waits three seconds after
                            // the writes, then closes the socket and both streams, and any
                            // exception during the close is only printed.
                            try {
                            TimeUnit.SECONDS.sleep(3);
                            mmSocket.close();
                            mmOutputStream.close();
                            mmInputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            }
                                }
                            }).start();
                        }
                    }
                }

                // Reached right after the threads are started, so the dialog is hidden while the
                // connection and printing are still in progress on those threads.
                SettingsMain.hideDilog();
            }
        } catch (Exception e) {
            // Only exceptions raised on the calling thread reach here. Failures inside the print
            // thread are caught and printed within that thread.
            e.printStackTrace();
            SettingsMain.hideDilog();

        }
    }

    /**
     * Opens an RFCOMM socket to the device using the serial port service UUID, blocks in connect
     * until it succeeds or fails, and then stores both streams in the static fields for findBT to
     * use.
     */
    static void openBT(BluetoothDevice device) throws Exception {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = device.createRfcommSocketToServiceRecord(uuid);
            // connect blocks the calling thread, which is why findBT calls openBT only from its
            // background thread.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();


        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after being logged so that findBT's print thread skips
            // writing to a socket that is not connected.
            throw e;
        }
    }


    /**
     * Parses inputDateString with inputSourceFormat, then switches the same formatter to
     * outputFormat and formats the parsed date. For example, going from a "yyyy-MM-dd" input to a
     * "dd/MM/yyyy" output moves the day to the front. A parse failure is only printed, and date
     * stays null when it reaches format.
     */
    public static String getDateInFormat(String inputDateString, String inputSourceFormat, String outputFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(inputSourceFormat);
        Date date = null;
        try {
            date = formatter.parse(inputDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // applyPattern reuses the formatter built above, so the parse and the output share one
        // locale and time zone.
        formatter.applyPattern(outputFormat);
        String newFormat = formatter.format(date);
        return newFormat;
    }

    /**
     * Behaves the same as showCartProductList, with the same adapter and the same row layout.
     */
    public static void showOfflineCartProductList(Context context,
                                                  List<Products> invoiceCartList,
                                                  ListView invoiceProductList) {
        try {

            ProductsCartAdapter adapter = new ProductsCartAdapter(context, R.layout.row_cart_invoice, invoiceCartList);
            // assign adapter to List
            invoiceProductList.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the RouteLocationServices service is currently running, by scanning the
     * running services for its fully qualified class name. Any exception counts as not running.
     */
    public static boolean isRouteLocationServicesRunning(Activity context) {

        try {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks the ActivityManager for every running service, so the match
            // does not depend on where the service appears in the list.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.renmebex.lwsaleswise.salesman_activities.record_activity.RouteLocationServices".equals(service.service.getClassName())) {
                    Log.d("HomeActivity", "Service running");
                    return true;
                }
            }
            Log.d("HomeActivity", "Service sleeps");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the locations as one GPX track with a single segment to a new timestamped file and
     * returns that File. The exporter calls run in a fixed order: prepare, header, begin track,
     * open segment, each location, close segment, end track, footer, close. An empty list yields a
     * file that has only a header and a footer.
     */
    public static File getGpxFile(ArrayList<Location> locations) {
        GpxExporter exporter = new GpxExporter();

        int a = 0;
        int size = locations.size();
        File outputFile = null;

        try {
            // open a file for writing
            File extDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.ROOTFOLDERNAME);
            String foldeName = extDir.toString() + "/" + "GPXFiles";

            File gpxDir = new File(foldeName);

            // mkdir creates only one level, so the parent folder is created first and the GPXFiles
            // folder second. When the parent already exists, only a missing GPXFiles folder is
            // created.
            if (!extDir.exists()) {
                extDir.mkdir();
                gpxDir.mkdir();
            } else if (!gpxDir.exists()) {
                gpxDir.mkdir();
            }

            // The 14-digit timestamp, with day, month, year, hours, minutes and seconds, makes
            // names unique per second. Two exports in the same second would target the same file
            // name.
            outputFile = new File(foldeName, "location_" + Utils.getDate("ddMMyyyyHHmmss") + ".gpx");

            outputFile.createNewFile();
            System.out.println("File stored at " + outputFile.getAbsolutePath() + " name :: " + outputFile.getName());
            // Open a stream to the file
            exporter.prepare(new FileOutputStream(outputFile));
        }

        catch (FileNotFoundException e) {
            Log.d("Activity", "Error opening stream for output file");
        }

        catch (IOException e) {
            Log.d("Activity", "Error creating export file.");
        }


        // Write each of the points in the input array to the file.
        exporter.writeHeader();


        // The begin-track and end-track calls receive the first and last locations, so the track
        // is bounded by where the route started and where it ended.
        if (size > 0) {
            // All points go into a single track segment.
            exporter.writeBeginTrack(locations.get(0));
            exporter.writeOpenSegment();

            for (Location location : locations) {
                exporter.writeLocation(location);
                ++a;

                if (a > Integer.MAX_VALUE) {
                    break;
                }
            }

            exporter.writeCloseSegment();
            // size - 1 is the last index. It is only reached when size is at least 1, because of
            // the size check above.
            exporter.writeEndTrack(locations.get(size - 1));
        }

        // Complete the file.
        exporter.writeFooter();

        // Close the file stream cleanly
        exporter.close();

        // The File is returned whether or not opening the stream succeeded. Those failures are
        // only logged in the catch blocks above.
        return outputFile;
    }

    /**
     * Reads the file line by line in the default charset and joins the lines with "\n". Each line,
     * including the last, ends with a newline, and any "\r\n" endings in the source come back as
     * "\n".
     */
    public static String convertStreamToString(File file) throws Exception {

        FileInputStream in;

        in = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine strips the line terminator, which is why a "\n" is appended after every line,
        // including the last one.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");

        }
        reader.close();
        return sb.toString();
    }


    /**
     * Upload route details to server
     */

    public static void storeLocationFile(final Activity activity, double kiliometer,
                                         final int offlineRouteID,
                                         final String salesmanId,
                                         final String routeDate,
                                         final String startTime,
                                         String routeInfo,
                                         final Location location_old,
                                         final Location newLocation) {

        // Sends one recorded route to STORE_ROUTE. On success, the server's message is toasted and
        // the local route row offlineRouteID is marked as synced. When there is no connection,
        // only a toast is shown and nothing is queued.
        final SettingsMain settingsMain = new SettingsMain(activity);
        if (SettingsMain.isConnectingToInternet(activity)) {

            SettingsMain.showDilog(activity);
            RequestParams params = new RequestParams();
            String email = settingsMain.getUserName();
            // The stored user name and password go in every request as the "email" and "password"
            // parameters, the same as in the other upload methods in this class.
            String password = settingsMain.getUserPassword();

            try {
                params.put("salesman_id", String.valueOf(salesmanId));
                params.put("route_date", String.valueOf(routeDate));
                params.put("route_info", routeInfo);
                params.put("email", email);
                params.put("password", password);
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("offlineRouteId", offlineRouteID);

                params.put("start_time", startTime);


                // Each address stays an empty string when its location is null or when
                // getLocationName fails, so the request always carries both start_address and
                // end_address.
                String address_1 = "";
                if (location_old != null) {
                    // getLocationName calls the Geocoder synchronously, so building these
                    // parameters blocks the calling thread until both lookups return.
                    address_1 = getLocationName(activity, new LatLng(location_old.getLatitude(), location_old.getLongitude()));
                }

                String address_2 = "";
                if (newLocation != null) {
                    address_2 = getLocationName(activity, new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
                }

                params.put("start_address", address_1);
                params.put("end_address", address_2);
                // The distance in kilometres is sent rounded to two decimals. For example, 12.3456
                // becomes 12.35.
                params.put("distance", Utils.round((float) kiliometer, 2));

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(activity, UrlController.STORE_ROUTE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    SettingsMain.hideDilog();
                    //  called when response HTTP status is "200 OK"
                    Log.d("response in JSONObject ", response.toString());
                    // A JSON object with no keys skips the status handling, leaving the route
                    // unsynced without any toast.
                    if (response.length() > 0) {
                        try {
                            Log.d("response in object ", response.toString());
                            if (response.getBoolean("success")) {

                                // The status value 1 marks the route as synced for the logged-in
                                // user, which is read from getUserLogin.
                                LocationDAO.open(activity).updateSyncRouteStatus(offlineRouteID, 1, settingsMain.getUserLogin());
                                SettingsMain.hideDilog();
                                Toast.makeText(activity, response.get("message").toString(), Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(activity, response.get("message").toString(), Toast.LENGTH_SHORT).show();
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
                    Log.d("info on Login Failure", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    Log.d("info", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("info", "" + res + t);
                    SettingsMain.hideDilog();
                }

            });

        } else {
            Toast.makeText(activity, activity.getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reverse-geocodes the point and returns the first address line of the best match, or an empty
     * string if there is no match or the lookup fails. An empty result list makes get(0) throw,
     * and that exception is caught here.
     */
    public static String getLocationName(Activity activity, LatLng strAdd) {
        String strAddress = "";
        try {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            // A maxResults of 1 asks the Geocoder for the single best match only.
            List<Address> addresses = geocoder.getFromLocation(strAdd.latitude, strAdd.longitude, 1);

            strAddress = addresses.get(0).getAddressLine(0);
            String locality = addresses.get(0).getLocality();
            String administrativeArea = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String featureName = addresses.get(0).getFeatureName();
            Log.d("address :: ", strAddress);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strAddress;
    }


    // call api to add offline orders
    public static void uploadOfflineOrdersToServer(final Activity activity,
                                                   final List<OfflinePlaceOrder> offOrderList,
                                                   final int callFrom) {

        // Shows a dialog that lists the offline orders. Tapping an order uploads it through
        // saveInvoiceDetails, and Cancel closes the dialog, also finishing the activity when it is
        // PlaceOrdersActivity. The same AlertDialog and list are passed down so that the upload
        // and print steps can update or close them.
        try {
            final AlertDialog alert = new AlertDialog.Builder(activity).create();

            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.alert_offline_orders_found, null);
            alert.setView(layout);
            // The dialog cannot be cancelled with back or an outside tap, so it only closes
            // through the Cancel button or the print dialog's dismiss handler.
            alert.setCancelable(false);

            RecyclerView offOrderRecyleList = (RecyclerView) layout.findViewById(R.id.ordersList);

            Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
            TextView txtHeading = (TextView) layout.findViewById(R.id.txtHeading);


            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            offOrderRecyleList.setHasFixedSize(true);

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(activity);

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            offOrderRecyleList.setLayoutManager(layoutManager);


            // An empty list gets no adapter and no click handling, so the dialog shows an empty
            // list with only the Cancel button working.
            if (offOrderList.size() != 0) {
                final OfflinePlacedOrderAdapter adapter = new OfflinePlacedOrderAdapter(activity, offOrderList);
                offOrderRecyleList.setAdapter(adapter);

                adapter.setOnItemClickListner(new OfflinePlaceOrderItemClickListner() {
                    @Override
                    public void onItemClick(OfflinePlaceOrder placeOffOrder) {

                        try {
                            Log.d("customer id in adapter", "" + placeOffOrder.getCustId());

                            // The order's customer id is looked up locally. After a customer sync,
                            // addCustomerToServerJSONARRAY has already replaced the offline id
                            // with the server id on each order.
                            Customers customer = CustomersDAO.open(activity).getCustomerById(placeOffOrder.getCustId());

                            Log.d("offline cust name", customer.getBusinessName());
                            Log.d("offline cust id", "" + customer.getOfflineID());

                            // orders can only be uploaded once their customer is synced
                            if (customer.getIsSynced() != 0) {

                                Log.d("upload oder id ", "" + placeOffOrder.getOrderId());
                                // The order's line items are loaded from the offline transactions
                                // table by order id and turned into the "products" JSON the server
                                // expects.
                                List<Products> cart = OfflineOrderTransactionsDAO.open(activity).getOrdersTransactions(placeOffOrder.getOrderId());
                                JSONArray productArray = getProductArray(cart);
                                // getProductArray always returns an array, which is empty for an
                                // empty cart, so an empty order still goes to saveInvoiceDetails.
                                if (productArray != null) {
                                    saveInvoiceDetails(activity, productArray, placeOffOrder, callFrom, adapter, offOrderList, alert);
                                }

                            } else {
                                Toast.makeText(activity, "Please upload Customer First", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Closing through Cancel finishes PlaceOrdersActivity, which would otherwise be left
            // without this dialog. In any other activity, only the dialog is dismissed.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("activity.getClass()", activity.getClass().getName().toString());
                    Log.d("PlaceOrdersActivity", PlaceOrdersActivity.class.getName().toString());

                    // The check compares fully qualified class names as strings, so a subclass of
                    // PlaceOrdersActivity would not match.
                    if (activity.getClass().getName().toString().equals(PlaceOrdersActivity.class.getName().toString())) {
                        alert.dismiss();
                        activity.finish();
                    } else {
                        alert.dismiss();
                    }
                }
            });

            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Convert product list into JSONARRAY
     */

    public static JSONArray getProductArray(List<Products> cart) throws Exception {

        // Builds one JSON object per cart line with id, qty, an empty product_discount and
        // qty_unit. An empty cart gives "[]".
        JSONArray productArray = new JSONArray();

        if (!cart.isEmpty()) {
            for (int i = 0; i < cart.size(); i++) {
                // Object json
                JSONObject productObj = new JSONObject();
                productObj.put("id", cart.get(i).getId());
                productObj.put("qty", cart.get(i).getNoOfProducts());
                // The product discount is always sent as an empty string, so no per-line discount
                // is ever uploaded from here.
                productObj.put("product_discount", "");
                productObj.put("qty_unit", cart.get(i).getProdQtyUnit());
                productArray.put(productObj);
            }
        }

        Log.d("Products JSONArray", productArray.toString());

        return productArray;
    }

    /// store invoice details..... on server..........

    public static void saveInvoiceDetails(final Activity activity,
                                          JSONArray productArrayJSON,
                                          final OfflinePlaceOrder placeOrder,
                                          final int callFrom,
                                          final OfflinePlacedOrderAdapter adapter,
                                          final List<OfflinePlaceOrder> offOrderList,
                                          final AlertDialog alertDialog) {

        // Posts one offline order to PLACE_ORDER. On success, the order and its transactions are
        // deleted locally, the order is removed from the shared list, the adapter is refreshed,
        // and the print dialog opens with the invoice data the server returns.
        final SettingsMain settingsMain = new SettingsMain(activity);


        if (SettingsMain.isConnectingToInternet(activity)) {
            SettingsMain.showDilog(activity);
            RequestParams params = new RequestParams();

            try {
                params.put("products", productArrayJSON);
                params.put("customer_id", placeOrder.getCustId());
                params.put("biller", placeOrder.getSalesmanId());
                params.put("discount", "");
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("latitude", placeOrder.getLatitude());
                params.put("longitude", placeOrder.getLongitude());

                Log.d("latiIN", String.valueOf(placeOrder.getLatitude()));
                Log.d("longiIN", String.valueOf(placeOrder.getLongitude()));

                // callFrom is sent only when it equals CREATE_INVOICE_VALUE, which is 0. Any other
                // value leaves the parameter out.
                if (callFrom == CREATE_INVOICE_VALUE) {
                    params.put("callFrom", CREATE_INVOICE_VALUE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            UrlController.saleswise_post(activity, UrlController.PLACE_ORDER, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // response.toString() of a JSON object is never empty, since it is at
                        // least "{}", so this check always passes and getBoolean below throws if
                        // "success" is missing.
                        if (response.toString().length() > 0) {

                            if (response.getBoolean("success")) {
                                Log.d("INFO PLACE_ORDER", response.toString());
                                // The "data" object carries the sale details, the products and the
                                // totals that showPrintAlertDailog and printInvoiceInTwoInch read.
                                JSONObject invoiceData = response.getJSONObject("data");
                                Log.d("InvoiceData", invoiceData.toString());

                                // delete the uploaded order and its transactions locally
                                OfflineOrderTransactionsDAO.open(activity).deleteOrdersTransaction(placeOrder.getOrderId());
                                OfflinePlaceOrderDAO.open(activity).deleteOrders(placeOrder.getOrderId());

                                // remove order from list
                                for (int i = 0; i < offOrderList.size(); i++) {

                                    // Only the first entry with a matching order id is removed,
                                    // because of the break. Removing inside the loop is fine here
                                    // since the loop stops right after.
                                    if (offOrderList.get(i).getOrderId() == placeOrder.getOrderId()) {

                                        offOrderList.remove(i);

                                        Log.d("Object remove at ", "" + i);
                                        break;
                                    }

                                }

                                // notifyDataSetChanged works because the adapter was built on this
                                // same list object, so the removal above is what it shows.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                // The same list and outer dialog are passed on so that dismissing
                                // the print dialog can finish PlaceOrdersActivity once no orders
                                // remain.
                                showPrintAlertDailog(activity, invoiceData, offOrderList, alertDialog);

                            } else {
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO PLACE_ORDER", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("INFO PLACE_ORDER", res.toString() + t);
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

            Toast.makeText(activity, "" + activity.getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Turns the server's invoice JSON into Products, shows them with the customer, date, invoice
     * number, grand total and total in words, and offers a spinner of paired printers. Print sends
     * the receipt through findBT. Dismissing the dialog finishes PlaceOrdersActivity when the
     * shared order list is empty.
     */
    public static void showPrintAlertDailog(final Activity activity,
                                            JSONObject invoiceData,
                                            final List<OfflinePlaceOrder> offOrderList,
                                            final AlertDialog alert) {

        try {
            final List<String> pairedDeviceList = new ArrayList<>();

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If Bluetooth is off, the user is asked to enable it and pairedDeviceList stays
            // empty. It is filled later from getBTPairedDeviceList when the spinner is built.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBluetooth, FragmentHome.BT_REQUEST_CODE);

            } else {
                pairedDeviceList.addAll(getBTPairedDeviceList());
            }


            JSONObject jsonObject = invoiceData;
            JSONObject saleDetailsObj = jsonObject.getJSONObject("sale_details");
            Log.d("saleDetailsObj", saleDetailsObj.toString());
            // The key names "sale_details", "Product", "Product_name", "Qty" and the others must
            // match the server's response exactly. A missing key throws and no dialog is shown.
            JSONArray cartArray = jsonObject.getJSONArray("Product");
            Log.d("cartList", cartArray.toString());

            ArrayList<Products> gstCartList = new ArrayList<Products>();

            // Each money and tax value is rounded to two decimals as it is read. For example, a
            // price of 49.999 is stored as 50.0.
            for (int i = 0; i < cartArray.length(); i++) {
                JSONObject proObj = cartArray.getJSONObject(i);
                Products gstProduct = new Products();

                gstProduct.setProdName(proObj.getString("Product_name"));
                gstProduct.setNoOfProducts(proObj.getInt("Qty"));
                gstProduct.setProdQtyUnit(proObj.getString("qty_unit"));
                gstProduct.setPurchaseRate(Utils.round((float) proObj.getDouble("price"), 2));
                gstProduct.setProdMRP(Utils.round((float) proObj.getDouble("mrp"), 2));
                gstProduct.setTotal_amt(Utils.round((float) proObj.getDouble("total"), 2));
                gstProduct.setIGSTTaxAmount(Utils.round((float) proObj.getDouble("igst_amt"), 2));
                gstProduct.setIGSTTaxRate(Utils.round((float) proObj.getDouble("igst_rate"), 2));
                gstProduct.setCGSTTaxAmount(Utils.round((float) proObj.getDouble("cgst_amt"), 2));
                gstProduct.setCGSTTaxRATE(Utils.round((float) proObj.getDouble("cgst_rate"), 2));
                gstProduct.setSGSTTaxRATE(Utils.round((float) proObj.getDouble("sgst_rate"), 2));
                gstProduct.setSGSTTaxAmount(Utils.round((float) proObj.getDouble("sgst_amt"), 2));
                gstProduct.setCESSTaxRate(Utils.round((float) proObj.getDouble("cess_rate"), 2));
                gstProduct.setCESSTaxAmount(Utils.round((float) proObj.getDouble("cess_amt"), 2));
                gstProduct.setTAXCode(proObj.getString("gst_code"));
                // unit_size is stored as both the case size and the dozen size, and
                // printInvoiceInTwoInch prints whichever one matches qty_unit.
                gstProduct.setNoOfProductsInCase(proObj.getInt("unit_size"));
                gstProduct.setNoOfProductsInDozen(proObj.getInt("unit_size"));
                gstProduct.setTaxMethod(proObj.getInt("tax_method"));

                gstCartList.add(gstProduct);
            }

            Log.d("invoiceCartList size", "" + gstCartList.size());

            final Dialog alertDialog = new Dialog(activity);
            // The print dialog cannot be cancelled with back or an outside tap, so it closes only
            // through its Cancel button, and the dismiss listener below runs then.
            alertDialog.setCancelable(false);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.layout_print_invoice);

            TextView txtCustomerName = (TextView) alertDialog.findViewById(R.id.txtCustomerName);
            TextView txtDate = (TextView) alertDialog.findViewById(R.id.txtDate);
            TextView txtInvoiceNumber = (TextView) alertDialog.findViewById(R.id.txtInvoiceNumber);
            ListView invoiceProductList = (ListView) alertDialog.findViewById(R.id.invoiceProductList);
            TextView txtGrandTotal = (TextView) alertDialog.findViewById(R.id.txtGrandTotal);
            TextView txtTotalInWords = (TextView) alertDialog.findViewById(R.id.txtTotalInWords);
            Button btn_cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
            Button btn_PrintInvoice = (Button) alertDialog.findViewById(R.id.btn_PrintInvoice);

            final Spinner spinnerPairedBTDeviceList = (Spinner) alertDialog.findViewById(R.id.pairedBTDeviceList);
            List<String> pairedBTDeviceList = pairedDeviceList;
            // getBTPairedDeviceList always adds "Select Printer" first, so pairedDeviceList is
            // empty only when the enable request was shown above.
            if (pairedDeviceList.isEmpty()) {
                pairedBTDeviceList = getBTPairedDeviceList();
            }
            ArrayAdapter<String> pairedBtArrayList = new ArrayAdapter<String>
                    (activity, R.layout.spinneritem, pairedBTDeviceList);
            pairedBtArrayList.setDropDownViewResource(R.layout.checkedtextview);
            spinnerPairedBTDeviceList.setAdapter(pairedBtArrayList);


            // isSameState picks the tax breakdown: true shows CGST and SGST, false shows IGST,
            // both in InvoiceAdapter and in the printed receipt.
            final boolean isSameState = jsonObject.getBoolean("isSameState");

            InvoiceAdapter adapter = new InvoiceAdapter(activity, R.layout.row_invoice, gstCartList, isSameState);
            invoiceProductList.setAdapter(adapter);


            txtCustomerName.setText(jsonObject.getString("Customer"));
            txtDate.setText("" + jsonObject.getString("invoice_date"));
            txtInvoiceNumber.setText("" + saleDetailsObj.getString("invoice_number"));
            // The on-screen total is subtotal rounded to two decimals, while the words below use
            // the value rounded to a whole number.
            txtGrandTotal.setText("" + Utils.round((float) jsonObject.getDouble("subtotal"), 2));

            // subtotal is read as a string and parsed, then Math.round gives the nearest integer.
            // For example, "1234.56" becomes 1235 before it is turned into words.
            int subTotalInWord = (Math.round(Float.parseFloat(jsonObject.getString("subtotal"))));

            txtTotalInWords.setText(Words.convertNumberToWords(subTotalInWord) + " Only");


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });


            btn_PrintInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Position 0 is the "Select Printer" placeholder, so printing needs a real
                    // device name to be selected.
                    if (spinnerPairedBTDeviceList.getSelectedItemPosition() != 0) {
                        String printInvoice = printInvoiceInTwoInch(jsonObject, gstCartList, isSameState);
                        Utils.findBT(printInvoice, activity, spinnerPairedBTDeviceList.getSelectedItem().toString());
                    } else {
                        Toast.makeText(activity, "Select Printer", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            // Finishing is limited to PlaceOrdersActivity with no offline orders left. The outer
            // list dialog is dismissed first, when one was passed in.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();

                    // if same class and our order size 0 then close activity
                    if (activity.getClass().getName().toString().equals(PlaceOrdersActivity.class.getName().toString())
                            && offOrderList.size() == 0) {
                        if (alert != null) {
                            alert.dismiss();
                        }

                        activity.finish();
                    }
                }
            });

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the display list for the printer spinner: the "Select Printer" placeholder followed
     * by the name of each bonded device. If Bluetooth is unavailable or fails, only the
     * placeholder is returned.
     */
    static List<String> getBTPairedDeviceList() {


        List<String> pairedDeviceList = new ArrayList<>();
        // The placeholder keeps index 0, which the Print button in showPrintAlertDailog treats as
        // "no printer selected".
        pairedDeviceList.add("Select Printer");

        try {

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevices) {
                pairedDeviceList.add(bt.getName());
            }
            Log.d("pairedDeviceList", pairedDeviceList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pairedDeviceList;
    }


    /**
     * Builds a receipt 32 characters wide. It has a header with customer, invoice number and date,
     * a column row, one line per product followed by its unit and tax detail lines, the total, and
     * the total in words. If an exception occurs, the text built up to that point is returned.
     */
    static String printInvoiceInTwoInch(JSONObject jsonObject, ArrayList<Products> cartList, boolean isSameState) {
        StringBuffer invoiceTemplate = null;
        try {
            invoiceTemplate = new StringBuffer();
            invoiceTemplate.append("Name : " + jsonObject.getString("Customer"));
            invoiceTemplate.append("\n");
            invoiceTemplate.append("Invoice Number : " + jsonObject.getJSONObject("sale_details").getString("invoice_number"));
            invoiceTemplate.append("\n");
            invoiceTemplate.append("Date : " + jsonObject.getString("invoice_date"));
            invoiceTemplate.append("\n");
            invoiceTemplate.append("--------------------------------");
            invoiceTemplate.append("\n");
            // The columns are 8, 4, 6, 7 and 7 wide, 32 in total. Prod is left-aligned and the
            // numbers are right-aligned, and appendEmptyChars pads or cuts each value to exactly
            // its width.
            invoiceTemplate.append(appendEmptyChars(8, "Prod", 1));
            invoiceTemplate.append(appendEmptyChars(4, "Qty", 0));
            invoiceTemplate.append(appendEmptyChars(6, "MRP", 0));
            invoiceTemplate.append(appendEmptyChars(7, "Rate", 0));
            invoiceTemplate.append(appendEmptyChars(7, "Amt", 0));
            invoiceTemplate.append("\n");
            invoiceTemplate.append("--------------------------------");
            invoiceTemplate.append("\n");

            for (int i = 0; i < cartList.size(); i++) {

                // Product names are uppercased and cut to 8 characters. For example, "basmati
                // rice" prints as "BASMATI ".
                invoiceTemplate.append(appendEmptyChars(8, cartList.get(i).getProdName().toUpperCase(), 1));
                invoiceTemplate.append(appendEmptyChars(4, String.valueOf(cartList.get(i).getNoOfProducts()), 0));
                invoiceTemplate.append(appendEmptyChars(6, String.valueOf(cartList.get(i).getProdMRP()), 0));
                invoiceTemplate.append(appendEmptyChars(7, String.valueOf(cartList.get(i).getPurchaseRate()), 0));
                invoiceTemplate.append(appendEmptyChars(7, String.valueOf(cartList.get(i).getTotal_amt()), 0));
                invoiceTemplate.append("\n");

                StringBuffer additionalProdDetails = new StringBuffer();
                // The case or dozen detail line is added only for those two qty_unit values. Any
                // other unit prints no pack-size line.
                if (cartList.get(i).getProdQtyUnit().equals("case")) {
                    additionalProdDetails.append(appendEmptyChars(24, "  Products in case " + cartList.get(i).getNoOfProductsInCase(), 1));
                    additionalProdDetails.append("\n");

                } else if (cartList.get(i).getProdQtyUnit().equals("dozen")) {
                    additionalProdDetails.append(appendEmptyChars(24, "  Products in dozen " + cartList.get(i).getNoOfProductsInDozen(), 1));
                    additionalProdDetails.append("\n");
                }

                String inclOrExcl = "Incl.";
                // tax_method 0 prints "Incl." and any other value prints "Excl.". The label comes
                // straight after the tax code with no space.
                if (cartList.get(i).getTaxMethod() == 0) {
                    inclOrExcl = "Incl.";
                } else {
                    inclOrExcl = "Excl.";
                }

                // Each tax line has a 23-character label and a 7-character amount, 30 characters
                // in total, so it fits within the 32-character paper width.
                if (isSameState) {
                    additionalProdDetails.append(appendEmptyChars(23, " " + cartList.get(i).getTAXCode() + inclOrExcl +
                            "CGST @" + cartList.get(i).getCGSTTaxRATE() + "%", 0));
                    additionalProdDetails.append(appendEmptyChars(7, "" + Utils.round(cartList.get(i).getCGSTTaxAmount(), 2), 0));
                    additionalProdDetails.append("\n");

                    additionalProdDetails.append(appendEmptyChars(23, " " + cartList.get(i).getTAXCode() + inclOrExcl +
                            "SGST @" + cartList.get(i).getSGSTTaxRATE() + "%", 0));
                    additionalProdDetails.append(appendEmptyChars(7, "" + Utils.round(cartList.get(i).getSGSTTaxAmount(), 2), 0));
                    additionalProdDetails.append("\n");
                } else {
                    additionalProdDetails.append(appendEmptyChars(23, " " + cartList.get(i).getTAXCode() + inclOrExcl +
                            "IGST @" + cartList.get(i).getIGSTTaxRate() + "%", 0));
                    additionalProdDetails.append(appendEmptyChars(7, "" + Utils.round(cartList.get(i).getIGSTTaxAmount(), 2), 0));
                    additionalProdDetails.append("\n");
                }

                // The CESS line appears only when the rate is non-zero.
                if (!(cartList.get(i).getCESSTaxRate() == 0)) {
                    additionalProdDetails.append(appendEmptyChars(23, "CESS @" + cartList.get(i).getCESSTaxRate() + "%", 0));
                    additionalProdDetails.append(appendEmptyChars(7, "" + Utils.round(cartList.get(i).getCESSTaxAmount(), 2), 0));
                    additionalProdDetails.append("\n");
                }

                invoiceTemplate.append(additionalProdDetails);
            }


            invoiceTemplate.append("--------------------------------");
            invoiceTemplate.append("\n");
            // A 24-character left-aligned label plus an 8-character right-aligned amount fills the
            // full 32 characters. The subtotal string is printed as the server sent it, not
            // rounded.
            invoiceTemplate.append("" + appendEmptyChars(24, "Total Amount ", 1) + appendEmptyChars(8,
                    jsonObject.getString("subtotal"), 0));
            invoiceTemplate.append("\n");
            invoiceTemplate.append("--------------------------------");
            invoiceTemplate.append("\n");
            // As on screen, the amount in words uses subtotal rounded to the nearest whole number.
            invoiceTemplate.append("In Words : " + Words.convertNumberToWords(Math.round(Float.parseFloat(jsonObject.getString("subtotal")))));
            invoiceTemplate.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the StringBuffer were never created, this would throw, but it is created on the first
        // line of the try block.
        return invoiceTemplate.toString();
    }


    // pads or truncates a value to a fixed column width; resetName 0 aligns right, otherwise left
    static StringBuffer appendEmptyChars(int spaces, String name, int resetName) {
        StringBuffer logBuffer = new StringBuffer();
        // The length check uses the trimmed value, but the cut uses the untrimmed name. For
        // example, spaces=4 with "Quantity" returns "Quan".
        if (name.toString().trim().length() > spaces) {
            logBuffer.append(name.substring(0, spaces));
            System.out.println("return string in if case" + logBuffer);
            return logBuffer;
        }
        StringBuffer sb = new StringBuffer();
        // The padding string is exactly `spaces` blanks long. Either branch below takes a window
        // of that length, so the result is always `spaces` characters wide.
        for (int i = 0; i < spaces; i++) {
            sb.append(" ");
            System.out.println("Space appended");
        }
        // For right alignment, blanks are prepended and the leading name.length() characters are
        // dropped. For example, spaces=4 with "Qty" gives "    Qty", then substring(3) gives "
        // Qty".
        if (resetName == 0) {
            logBuffer = new StringBuffer((sb.toString() + name).substring(name.length()));
        } else {
            // For left alignment, blanks are appended and the first `spaces` characters are kept.
            // For example, spaces=8 with "Prod" gives "Prod    ".
            logBuffer = new StringBuffer((name + sb.toString()).substring(0, spaces));
        }
        System.out.println("return string in else case" + logBuffer);
        return logBuffer;
    }


    // usage :  Utils.updateInvoiceDeliveryStatus(activity,saleStatus, invoice, FragmentHome.TAG);

    public static void updateInvoiceDeliveryStatus(final Activity activity,
                                                   int saleStatus,
                                                   final SalesOrder invoice,
                                                   final String fragmentTag) {

        // Posts the new sale status for one invoice. On success, it reloads the fragment named by
        // fragmentTag through SettingsMain.reload so the updated status shows.
        if (SettingsMain.isConnectingToInternet(activity)) {
            SettingsMain.showDilog(activity);
            RequestParams params = new RequestParams();

            try {

                SettingsMain settingsMain = new SettingsMain(activity);

                // The invoice is identified to the server by its invoice number, and the user by
                // getUserLogin.
                params.put("invoice_id", invoice.getInvoiceNo());
                params.put("user_id", settingsMain.getUserLogin());
                params.put("sale_status", saleStatus);
                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post(activity, UrlController.UPDATE_INVOICE_DELIVERY_STATUS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("UPDATE_INVOICE_DELIVERY", response.toString());
                    SettingsMain.hideDilog();

                    try {
                        if (response.length() > 0) {

                            if (response.getBoolean("success")) {
                                Log.d("messsage ", response.getString("message"));
                                // The reload happens only when "success" is true. A false result
                                // is ignored without any message.
                                SettingsMain.reload(activity, fragmentTag);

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

                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("Info", res.toString() + t);
                    SettingsMain.hideDilog();
                }

                // The library calls onFinish after success or failure, so hideDilog also runs here
                // in either case.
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
            Log.d("UPDATE_INVOICE_DELIVERY", "no internet connection");
            Toast.makeText(activity, "Internet error", Toast.LENGTH_SHORT).show();
        }

    }


    /*
    * This method for sync offline customers
    *
      usage :  Utils.syncCustomers(activity, callFrom);

    */

    public static void syncCustomers(final Activity activity, int callFrom) {

        // Collects every unsynced customer for the current company and salesman, turns each into
        // JSON, and sends them in one batch. When none are unsynced, nothing is sent and no
        // request is made.
        final SettingsMain settingsMain = new SettingsMain(activity);
        try {
            // The empty string passed as the third argument goes through to
            // getAllUnSyncedCustomers unchanged.
            List<Customers> offlineUnsyncCustList = CustomersDAO.open(activity).getAllUnSyncedCustomers
                    (settingsMain.getSalesPersonCompnyId(), settingsMain.getUserLogin(), "");
            JSONArray customerArray = new JSONArray();

            Log.d("offlineUnsyncCustList", "" + offlineUnsyncCustList.size());

            // With an empty list, only a log entry is written and addCustomerToServerJSONARRAY is
            // not called.
            if (offlineUnsyncCustList.size() != 0) {
                for (int i = 0; i < offlineUnsyncCustList.size(); i++) {

                    Customers cust = offlineUnsyncCustList.get(i);

                    // Object json
                    JSONObject customerObj = new JSONObject();
                    customerObj.put("business", cust.getBusinessName());
                    customerObj.put("person_name", cust.getName());
                    customerObj.put("gst_no", cust.getGSTNo());
                    customerObj.put("fssai_no", cust.getFSSAINumber());
                    customerObj.put("cust_email", cust.getEmail());
                    customerObj.put("mobile", cust.getPhone());
                    customerObj.put("address", cust.getAddress());
                    customerObj.put("pin", cust.getPostal_code());
                    customerObj.put("city", cust.getCity());
                    customerObj.put("state", cust.getStateTinNo());
                    customerObj.put("latitude", cust.getLatitude());
                    customerObj.put("longitude", cust.getLongitude());
                    customerObj.put("area", cust.getBitId());
                    // cust_offline_id lets the server echo each result back with the local id, and
                    // the response handler uses it to update the right row.
                    customerObj.put("cust_offline_id", cust.getOfflineID());
                    customerArray.put(customerObj);
                }

                Log.d("Products JSONArray", customerArray.toString());
                // The whole batch goes in a single request, so the server's per-customer statuses
                // decide which rows become synced.
                addCustomerToServerJSONARRAY(activity, customerArray, callFrom);
            } else {
                Log.d("offlineUnsyncCustList", "" + offlineUnsyncCustList.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Uploads the customer batch to ADD_CUSTOMER_ARRAY, applies each per-customer result to the
     * local tables, and shows a summary dialog of total, synced and failed counts. Its OK button
     * reloads the calling fragment.
     */
    public static void addCustomerToServerJSONARRAY(final Activity activity,
                                                    JSONArray customerArray,
                                                    final int callFromVal) {

        if (SettingsMain.isConnectingToInternet(activity)) {

            SettingsMain.showDilog(activity);
            RequestParams params = new RequestParams();
            final SettingsMain settingsMain = new SettingsMain(activity);
            try {

                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                // custArray is the JSON array built by syncCustomers, sent as a single parameter.
                params.put("custArray", customerArray);

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post_images(activity, UrlController.ADD_CUSTOMER_ARRAY, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.toString().length() > 0) {
                            if (response.getBoolean("success")) {
                                Log.d("INFO ADD_CUSTOMER", response.toString());
                                JSONObject dataObj = response.getJSONObject("data");
                                // The per-customer results are read from data under the key
                                // "insertedustomers".
                                JSONArray insertedCustomers = dataObj.getJSONArray("insertedustomers");
                                Log.d("insertedCustomer size", "" + insertedCustomers.length());

                                String message = "";
                                int totalCustomers = insertedCustomers.length(), totalSyncCustomers = 0, totalUsyncCustomers = 0;
                                for (int i = 0; i < insertedCustomers.length(); i++) {
                                    try {
                                        JSONObject indObject = insertedCustomers.getJSONObject(i);
                                        Log.d("insertedCustomer at " + i, indObject.toString());
                                        // A customer with status true is marked synced (1) along
                                        // with its server id. One with status false only counts as
                                        // a failure and keeps its unsynced row.
                                        if (indObject.getBoolean("status")) {
                                            totalSyncCustomers++;
                                            // This sync flag is what uploadOfflineOrdersToServer
                                            // checks through getIsSynced before it allows an order
                                            // for this customer.
                                            CustomersDAO.open(activity).updateSyncCustomerStatus(indObject.getInt("cust_offline_id"),
                                                    1, indObject.getInt("custServerId"), settingsMain.getSalesPersonCompnyId());

                                            // replace the offline customer id with the server id in the order table
                                            OfflinePlaceOrderDAO.open(activity).updaOfflineCustIdToServerId(
                                                    indObject.getInt("custServerId"),
                                                    indObject.getInt("cust_offline_id"),
                                                    settingsMain.getSalesPersonCompnyId());
                                        } else {
                                            // The message is overwritten on each failure rather
                                            // than collected, so the dialog shows one line however
                                            // many customers fail.
                                            totalUsyncCustomers++;
                                            message = "Please contact to admin to add customer";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("totalSyncCustomers", "" + totalSyncCustomers);
                                Log.d("totalUsyncCustomers", "" + totalUsyncCustomers);
                                Log.d("totalCustomers", "" + totalCustomers);

                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(activity);
                                alert.setTitle("Customers Sync Records");
                                alert.setCancelable(false);
                                alert.setMessage("Total Offline Customers " + totalCustomers + "\n" + "Total Sync Customers " + totalSyncCustomers + "\n" +
                                        "Total Sync Failed Customers " + totalUsyncCustomers + "\n\n" + message);
                                // The synced count is copied into a final local so the anonymous
                                // OK listener can read it.
                                final int finalTotalSyncCustomers = totalSyncCustomers;

                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();

                                        //check if loads called from add customers frgament or FragmentHome

                                        if (callFromVal == ADD_CUSTOMER_FRAGMENT) {

                                            // Coming from the add-customers fragment, it reloads
                                            // every time, even when nothing synced.
                                            SettingsMain.reload(activity, "AddCustomersFragment");

                                        } else if (callFromVal == HOME_FRAGMENT) {
                                            // Coming from the home fragment, it reloads only when
                                            // at least one customer synced.
                                            if (finalTotalSyncCustomers > 0) {
                                                SettingsMain.reload(activity, "FragmentHome");
                                            }

                                        }
                                    }
                                });

                                alert.show();

                            } else {
                                Toast.makeText(activity, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            SettingsMain.hideDilog();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        SettingsMain.hideDilog();
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO ADD_CUSTOMER", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO ADD_CUSTOMER", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("INFO ADD_CUSTOMER", res.toString() + t);
                    SettingsMain.hideDilog();
                }
            });

        } else {

            Toast.makeText(activity, "" + activity.getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }


    /*
    * This method for sync offline payments
    *
      usage :  Utils.syncPayments(activity, callFrom, fragmentTag);

    */


    public static void syncPayments(final Activity activity, int callFrom, String fragmentTag) {

        // Builds one JSON object per unsynced payment, including the company, the user and the
        // stored credentials, marks its type as "received", and sends them all in one batch. With
        // none unsynced, no request is made.
        SettingsMain settingsMain = new SettingsMain(activity);
        try {
            // The empty string goes through to getAllUnSyncPayments unchanged. Unlike the customer
            // query, no company or user id is passed.
            List<Payments> offlineUnsyncPaymentLis = PaymentDAO.open(activity).getAllUnSyncPayments("");
            JSONArray paymentArray = new JSONArray();

            Log.d("offlineUnsyncPaymentLis", "" + offlineUnsyncPaymentLis.size());

            if (offlineUnsyncPaymentLis.size() != 0) {
                for (int i = 0; i < offlineUnsyncPaymentLis.size(); i++) {

                    Payments payment = offlineUnsyncPaymentLis.get(i);

                    // Object json
                    JSONObject paymentObj = new JSONObject();
                    // offlinePaymentPKID is echoed back by the server so that
                    // updateSyncPaymentStatus can mark the matching local row.
                    paymentObj.put("offlinePaymentPKID", payment.getOfflinePaymentPKID());
                    paymentObj.put("date", payment.getCurrDate());
                    paymentObj.put("admin_id", settingsMain.getUserLogin());
                    paymentObj.put("company_id", settingsMain.getSalesPersonCompnyId());
                    // The credentials are repeated inside every payment object, as well as at the
                    // top level of the request in addPaymentsToServerJSONARRAY.
                    paymentObj.put("email", settingsMain.getUserName());
                    paymentObj.put("password", settingsMain.getUserPassword());
                    paymentObj.put("sale_id", payment.getSaleID());
                    paymentObj.put("offline_sale_id", payment.getOfflineSaleID());
                    paymentObj.put("reference_no", payment.getReferenceNumber());
                    paymentObj.put("amount_paid", payment.getAmountToBePaid());
                    paymentObj.put("paid_by", payment.getPaidBy());
                    paymentObj.put("cheque_no", payment.getChequeNumber());
                    paymentObj.put("pcc_no", payment.getCcNumber());
                    paymentObj.put("pcc_holder", payment.getCcHolderName());
                    paymentObj.put("pcc_month", payment.getCcMonth());
                    paymentObj.put("pcc_year", payment.getCcYear());
                    paymentObj.put("pcc_type", payment.getCcType());
                    paymentObj.put("note", payment.getNote());
                    paymentObj.put("type", "received");
                    paymentArray.put(paymentObj);
                }

                Log.d("Products JSONArray", "" + paymentArray.length());
                // callFrom and fragmentTag are passed on only to decide what happens after the
                // user taps OK on the summary dialog.
                addPaymentsToServerJSONARRAY(activity, paymentArray, callFrom, fragmentTag);
            } else {
                Log.d("offlineUnsyncCustList", "" + offlineUnsyncPaymentLis.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Uploads the payment batch to ADD_MULTI_PAYMENTS, marks each accepted payment as synced
     * locally, and shows a summary dialog of total, synced and failed counts. Its OK button closes
     * or reloads the screen and then calls deletePayments.
     */
    public static void addPaymentsToServerJSONARRAY(final Activity activity,
                                                    JSONArray paymentArray,
                                                    final int callFromVal,
                                                    final String fragment) {

        if (SettingsMain.isConnectingToInternet(activity)) {

            SettingsMain.showDilog(activity);
            RequestParams params = new RequestParams();
            final SettingsMain settingsMain = new SettingsMain(activity);
            try {

                params.put("email", settingsMain.getUserName());
                params.put("password", settingsMain.getUserPassword());
                params.put("company_id", settingsMain.getSalesPersonCompnyId());
                params.put("salesman_id", settingsMain.getUserLogin());
                // paymentsArray is the JSON array built by syncPayments, sent as a single
                // parameter.
                params.put("paymentsArray", paymentArray);

            } catch (Exception e) {
                e.printStackTrace();
            }

            UrlController.saleswise_post_images(activity, UrlController.ADD_MULTI_PAYMENTS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.toString().length() > 0) {
                            if (response.getBoolean("success")) {
                                Log.d("INFO ADD_MULTI_PAYMENTS", response.toString());
                                JSONObject dataObj = response.getJSONObject("data");
                                // The per-payment results are read from data under the key
                                // "insertedPayments".
                                JSONArray insertedPayments = dataObj.getJSONArray("insertedPayments");
                                Log.d("insertedPayments size", "" + insertedPayments.length());

                                String message = "";
                                int totalPayments = insertedPayments.length(), totalSyncPayments = 0, totalUsyncPayments = 0;
                                for (int i = 0; i < insertedPayments.length(); i++) {
                                    try {
                                        JSONObject indObject = insertedPayments.getJSONObject(i);
                                        Log.d("insertedPayments at " + i, indObject.toString());
                                        if (indObject.getBoolean("status")) {
                                            totalSyncPayments++;
                                            // An accepted payment is marked with status 1, and 0
                                            // is passed as the third argument, unlike the customer
                                            // update, which passes a server id.
                                            PaymentDAO.open(activity).updateSyncPaymentStatus(indObject.getInt("offlinePaymentPKID"), 1, 0, settingsMain.getSalesPersonCompnyId());
                                        } else {
                                            totalUsyncPayments++;
                                            message = "Please contact to admin to add payments";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("totalSyncPayments", "" + totalSyncPayments);
                                Log.d("totalUsyncPayments", "" + totalUsyncPayments);
                                Log.d("totalPayments", "" + totalPayments);

                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(activity);
                                alert.setTitle("Payments Sync Records");
                                alert.setCancelable(false);
                                // As in the customer summary, only the last failure message is
                                // shown, however many payments fail.
                                alert.setMessage("Total Offline Payments " + totalPayments + "\n" + "Total Sync Payments " + totalSyncPayments + "\n" +
                                        "Total Sync Failed Payments " + totalUsyncPayments + "\n\n" + message);

                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();

                                        // close the activity or reload the given fragment

                                        if (callFromVal == 1) {

                                            // A callFromVal of 1 finishes the activity, and any
                                            // other value reloads the fragment named by the
                                            // fragment argument.
                                            activity.finish();
                                        } else {
                                            SettingsMain.reload(activity, fragment);
                                        }

                                        // deletePayments runs after the finish or reload call, for
                                        // every OK tap, whatever the per-payment results were.
                                        PaymentDAO.open(activity).deletePayments();
                                    }
                                });

                                alert.show();

                            } else {
                                Toast.makeText(activity, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            SettingsMain.hideDilog();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        SettingsMain.hideDilog();
                    }
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO ADD_MULTI_PAYMENTS", "" + errorResponse + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("INFO ADD_MULTI_PAYMENTS", errorResponse.toString() + throwable);
                    SettingsMain.hideDilog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.d("INFO ADD_MULTI_PAYMENTS", res.toString() + t);
                    SettingsMain.hideDilog();
                }
            });

        } else {

            Toast.makeText(activity, "" + activity.getString(R.string.error_internet_not_found), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Store DB data into SDCard
     */
    public static String exportDBInPath(Context context, String exportDirPath, String csvFileName, String exportQuery) {
        // Runs exportQuery and writes the result as a CSV, with a header row of column names, into
        // exportDirPath. It returns the file name, or null when the query has no rows or any step
        // fails.
        try {
            System.out.println("Query:::::" + exportQuery);
            SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
            // The query runs as raw SQL with no arguments, so callers pass a complete statement.
            Cursor curCSV = db.rawQuery(exportQuery, null);


            // An empty result writes no file at all, unlike exportDB, which still writes the
            // header row.
            if (curCSV.getCount() == 0) {
                Toast.makeText(context, "No data to export" + exportDirPath, Toast.LENGTH_SHORT).show();
                return null;
            }


            // mkdirs creates any missing parent folders, and its result is not checked. A failure
            // surfaces later, when the file is created.
            File newFolder = new File(exportDirPath);

            if (!newFolder.exists()) {
                boolean result = newFolder.mkdirs();

            }

            // date time append after store

            String fileName = csvFileName + "_" + getCurrentDate() + ".csv";

            // The file name is the base name, an underscore, and the 14-digit timestamp from
            // getCurrentDate, followed by ".csv".
            File file = new File(newFolder, fileName);
            file.createNewFile();

            CSVWriter printCSV = new CSVWriter(new FileWriter(file));

            // The header row comes from the cursor's column names, so it follows the column order
            // and any aliases in the query.
            printCSV.writeNext(curCSV.getColumnNames());

            // Every cell is read with getString, so numbers are written as text and NULL columns
            // are written as null entries.
            while (curCSV.moveToNext()) {
                String arrStr[] = new String[curCSV.getColumnCount()];

                for (int c = 0; c < curCSV.getColumnCount(); c++) {
                    System.out.println("column :::" + c);
                    arrStr[c] = curCSV.getString(c);
                }

                printCSV.writeNext(arrStr);

            }
            printCSV.close();
            curCSV.close();

            Toast.makeText(context, "successfully stored at loc " + exportDirPath, Toast.LENGTH_SHORT).show();
            // Only the file name is returned, not the full path. The caller already holds
            // exportDirPath.
            return fileName;
        } catch (Exception sqlEx) {
            Log.e("" + context.toString(), sqlEx.getMessage(), sqlEx);
        }
        return null;
    }


    /**
     * Writes the query result as a CSV in the same layout as exportDBInPath, but writes the header
     * row even when there are no rows. It returns true on success and false on any exception. The
     * "CSV Template created" toast is shown before the data rows are written.
     */
    public static boolean exportDB(Context context, String exportDirPath, String CSVFileName, String exportQuery) {
        try {
            System.out.println("Query:::::" + exportQuery);
            SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
            // There is no row-count check here, so an empty query still produces a file with only
            // the header row.
            Cursor curCSV = db.rawQuery(exportQuery, null);

            File newFolder = new File(exportDirPath);

            if (!newFolder.exists()) {
                boolean result = newFolder.mkdirs();
            }

            // date time append after store

            File file = new File(newFolder, CSVFileName + "_" + getCurrentDate() + ".csv");
            file.createNewFile();

            CSVWriter printCSV = new CSVWriter(new FileWriter(file));

            // Writing the column names first is what makes an empty result a usable template of
            // the expected columns.
            printCSV.writeNext(curCSV.getColumnNames());

            for (int l = 0; l < curCSV.getColumnCount(); l++) {
                System.out.println("column names : " + curCSV.getColumnName(l));
            }
            Toast.makeText(context, "CSV Template created", Toast.LENGTH_SHORT).show();

            // moveToNext starts before the first row and returns false after the last, so every
            // row is written once.
            while (curCSV.moveToNext()) {
                String arrStr[] = new String[curCSV.getColumnCount()];

                for (int c = 0; c < curCSV.getColumnCount(); ++c) {
                    System.out.println("column :::" + c);

                    arrStr[c] = curCSV.getString(c);
                }

                Log.d("arrStr", String.valueOf(arrStr));

                printCSV.writeNext(arrStr);

            }
            printCSV.close();
            curCSV.close();
            // true is returned only after both the writer and the cursor are closed.
            return true;
        } catch (Exception sqlEx) {
            Log.d("Error", sqlEx.getMessage());
            // The exception message is logged and the method returns false. The cursor and writer
            // are not closed on this path.
            return false;
        }
    }


    /**
     * Returns the current time as the 14-digit ddMMyyyyHHmmss string, the same format getGpxFile
     * uses, which the CSV exports append to their file names.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("ddMMyyyyHHmmss").format(Calendar.getInstance().getTime());
    }

}
