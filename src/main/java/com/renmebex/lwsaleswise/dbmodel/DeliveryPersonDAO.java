/*
 * Stores delivery assignments in the local tbl_sale_delivery table and tracks local
 * delivery-status changes until they are marked as sent. One shared instance comes from open and
 * holds a writable database handle. insertDeliveryOrder maps a SalesOrder to named columns, and
 * the two list readers map cursor columns back by fixed position into SalesOrder objects.
 * updateDeliveStatus sets a status and raises the is_delivery_status_updated flag to 1.
 * getAllUnSyncStatusRecords lists the flagged rows, and updateDeliveStatusSynced lowers the flag
 * back to 0 for an invoice.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.SalesOrder;

import java.util.ArrayList;
import java.util.List;

public class DeliveryPersonDAO {
    /**
     * Created by the first open call and shared by every later caller.
     */
    private static DeliveryPersonDAO instance;
    /**
     * Writable handle taken once in the constructor and used by every method.
     */
    private SQLiteDatabase db;

    // For singleton instantiation
    private DeliveryPersonDAO(Context context) {
        db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    // Instance
    public synchronized static DeliveryPersonDAO open(Context context) {
        // Only the first context passed is used; synchronized stops two threads from both creating
        // an instance.
        if (instance == null) {
            instance = new DeliveryPersonDAO(context);
        }
        return instance;
    }

    /**
     * Returns the new row id from db.insert, which is -1 if SQLite rejects the row. It returns
     * null if an exception is thrown before insert returns, because the catch only prints it.
     */
    public Long insertDeliveryOrder(SalesOrder salesOrder) {
        Long newId = null;
        try {

            ContentValues initialValues = new ContentValues();
            initialValues.put("assign_id", salesOrder.getAssignID());
            initialValues.put("assign_date", salesOrder.getAssignDate());
            initialValues.put("assign_person_id", salesOrder.getAssignPersonId());
            initialValues.put("assign_invoice_id", salesOrder.getAssignInvoiceId());
            // invoice_id takes getInvoiceNo; both status update methods pick rows by this column.
            initialValues.put("invoice_id", salesOrder.getInvoiceNo());
            initialValues.put("invoice_number", salesOrder.getInvoiceNumber());
            initialValues.put("invoice_date", salesOrder.getDate());
            initialValues.put("invoice_serial_number", salesOrder.getInvoiceSerialNumber());
            initialValues.put("customer_id", salesOrder.getCustId());
            initialValues.put("customer_name", salesOrder.getCustomerNm());
            // The biller columns receive the salesman's id and name.
            initialValues.put("biller_id", salesOrder.getSalesmanId());
            initialValues.put("biller_name", salesOrder.getSalesmanName());
            initialValues.put("total_items", salesOrder.getTotalItems());
            initialValues.put("grand_total", salesOrder.getTotalAmt());
            initialValues.put("payment_status", salesOrder.getPaymentStatus());
            initialValues.put("company_id", salesOrder.getCompanyId());
            initialValues.put("delivery_status", salesOrder.getStatus());
            // The initial flag comes from the order; a value of 1 makes the row appear in
            // getAllUnSyncStatusRecords straight away.
            initialValues.put("is_delivery_status_updated", salesOrder.getIsStatusUpdated());
            newId =  db.insert("tbl_sale_delivery", null, initialValues);
            Log.d("insertDeliveryOrder","new inserted");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return newId;
    }

    /*To get all the the sales order list from local data base*/
    public List<SalesOrder> getAllSaleRecords(String deliveryPersonAssignId, String statusQuery) {

        List<SalesOrder> saleOrderList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_sale_delivery WHERE assign_person_id = "+deliveryPersonAssignId+" "+statusQuery;

        // Example: assign id 5 and statusQuery "AND delivery_status = 2" give WHERE
        // assign_person_id = 5 AND delivery_status = 2. A space is added before statusQuery, so
        // passing no status text leaves only the person filter.
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.d("salesOrgetAll query",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Each row is mapped in its own try, so a row that throws is skipped and the
                // others are still returned.
                try {
                    SalesOrder salesOrder = new SalesOrder();

                    // Columns 13 to 16 and 20 to 23 are skipped; total items come from column 19
                    // and company id from column 24, so these indexes depend on the table's column
                    // order.
                    salesOrder.setOfflineSaleDeveryId(cursor.getInt(0));
                    salesOrder.setAssignID(cursor.getInt(1));
                    salesOrder.setAssignDate(cursor.getString(2));
                    salesOrder.setAssignPersonId(cursor.getInt(3));
                    salesOrder.setAssignInvoiceId(cursor.getInt(4));
                    salesOrder.setInvoiceNo(cursor.getInt(5));
                    salesOrder.setInvoiceNumber(cursor.getString(6));
                    salesOrder.setDate(cursor.getString(7));
                    salesOrder.setInvoiceSerialNumber(cursor.getInt(8));
                    salesOrder.setCustId(cursor.getInt(9));
                    salesOrder.setCustomerNm(cursor.getString(10));
                    salesOrder.setSalesmanId(cursor.getInt(11));
                    salesOrder.setSalesmanName(cursor.getString(12));
                    // The grand total is read as a double and narrowed to float, which keeps only
                    // about seven significant digits.
                    salesOrder.setTotalAmt((float) cursor.getDouble(17));
                    salesOrder.setPaymentStatus(cursor.getString(18));
                    salesOrder.setTotalItems(cursor.getInt(19));
                    salesOrder.setCompanyId(cursor.getInt(24));
                    salesOrder.setStatus(cursor.getInt(25));
                    salesOrder.setIsStatusUpdated(cursor.getInt(26));
                    saleOrderList.add(salesOrder);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }


        cursor.close();
        return saleOrderList;
    }

    /*This is to update the delivery order status of any salesman*/
    public int updateDeliveStatus(int invoice_no,  int status){

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("delivery_status", status);
        values.put("is_delivery_status_updated", 1); // marks the status as changed locally

        // which row to update, based on the invoice ID
        String selection = "invoice_id = ? ";
        String[] selectionArgs = {
                String.valueOf(invoice_no)
        };

        int count = db.update(
                "tbl_sale_delivery",
                values,
                selection,
                selectionArgs);//this will return number of rows updated

        Log.d("updateDeliveStatus"," record updated in db");
        return count;
    }

    /*This is to mark the delivery order status as sent to the server*/
    public int updateDeliveStatusSynced(int invoice_no){

        ContentValues values = new ContentValues();
        values.put("is_delivery_status_updated", 0);

        String selection = "invoice_id = ? ";
        String[] selectionArgs = {
                String.valueOf(invoice_no)
        };

        int count = db.update("tbl_sale_delivery", values, selection, selectionArgs);
        Log.d("updateDeliveStatusSyn"," record updated in db");
        return count;
    }

    /*To get the sales orders with a locally updated delivery status from local data base*/
    public List<SalesOrder> getAllUnSyncStatusRecords(String salesmanId, String statusQuery) {
        List<SalesOrder> saleOrderList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_sale_delivery WHERE assign_person_id = "+salesmanId+" AND is_delivery_status_updated = 1 "+statusQuery;

        // Same filters as getAllSaleRecords plus is_delivery_status_updated = 1; salesmanId is
        // compared against assign_person_id.
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.d("salesOrgetAll query",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    SalesOrder salesOrder = new SalesOrder();

                    // Same positional mapping as getAllSaleRecords, so both readers must change
                    // together if the columns move.
                    salesOrder.setOfflineSaleDeveryId(cursor.getInt(0));
                    salesOrder.setAssignID(cursor.getInt(1));
                    salesOrder.setAssignDate(cursor.getString(2));
                    salesOrder.setAssignPersonId(cursor.getInt(3));
                    salesOrder.setAssignInvoiceId(cursor.getInt(4));
                    salesOrder.setInvoiceNo(cursor.getInt(5));
                    salesOrder.setInvoiceNumber(cursor.getString(6));
                    salesOrder.setDate(cursor.getString(7));
                    salesOrder.setInvoiceSerialNumber(cursor.getInt(8));
                    salesOrder.setCustId(cursor.getInt(9));
                    salesOrder.setCustomerNm(cursor.getString(10));
                    salesOrder.setSalesmanId(cursor.getInt(11));
                    salesOrder.setSalesmanName(cursor.getString(12));
                    salesOrder.setTotalAmt((float) cursor.getDouble(17));
                    salesOrder.setPaymentStatus(cursor.getString(18));
                    salesOrder.setTotalItems(cursor.getInt(19));
                    salesOrder.setCompanyId(cursor.getInt(24));
                    salesOrder.setStatus(cursor.getInt(25));
                    salesOrder.setIsStatusUpdated(cursor.getInt(26));
                    saleOrderList.add(salesOrder);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }


        cursor.close();
        return saleOrderList;
    }

}
