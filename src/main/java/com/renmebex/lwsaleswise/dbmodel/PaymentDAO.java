/*
 * Records payments taken offline in tbl_sale_payment and tracks their upload state through
 * is_sync. addOfflinePayment writes a row, getAllUnSyncPayments lists the rows still at is_sync 0,
 * and updateSyncPaymentStatus sets a row's sync flag and server id. deletePayments later clears
 * the rows marked 1, and getAllPaymentsAgainstInvoice lists the payments of one server sale. All
 * of them use the one writable database handle kept by the single instance from open.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.Payments;

import java.util.ArrayList;
import java.util.List;

public class PaymentDAO {

    private SQLiteDatabase db;
    private static PaymentDAO instance;

    private PaymentDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    /**
     * Creates the shared instance on the first call only; every later call returns it and ignores
     * its context.
     */
    public static synchronized PaymentDAO open(Context context){

        if(instance == null){
            instance = new PaymentDAO(context);
            return instance;
        }

        return instance;
    }

    public Long addOfflinePayment(Payments payment) {

        // Null if building the values throws, otherwise the new row id or -1 if the insert fails;
        // the id is also logged.
        Long result = null;
        try {
            ContentValues values = new ContentValues();
            values.put("server_id", payment.getServerPaymentId());
            values.put("date", payment.getCurrDate());
            values.put("server_sale_id", payment.getSaleID());
            values.put("offline_sale_id", payment.getOfflineSaleID());
            values.put("reference_number", payment.getReferenceNumber());
            values.put("amount", payment.getAmountToBePaid());
            values.put("paid_by", payment.getPaidBy());
            values.put("cheque_number", payment.getChequeNumber());
            values.put("cc_no", payment.getCcNumber());
            values.put("cc_holder", payment.getCcHolderName());
            values.put("cc_month", payment.getCcMonth());
            values.put("cc_year", payment.getCcYear());
            values.put("cc_type", payment.getCcType());
            values.put("company_id", payment.getCompanyID());
            values.put("is_sync", payment.getIsSync());
            values.put("salesman_id", payment.getSalesmanID());
            values.put("note", payment.getNote());

            result = db.insert("tbl_sale_payment", null, values);
            Log.d("addOfflinePayment", "new inserted "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public List<Payments> getAllPaymentsAgainstInvoice(int id, String selectQuery) {
        List<Payments> paymentsList = new ArrayList<Payments>();
        // Select All Query
        String query = "SELECT  * FROM tbl_sale_payment WHERE server_sale_id = "+id+selectQuery ;

        // id and selectQuery are joined with no space between them, so selectQuery must start with
        // one, e.g. id 5 with " ORDER BY id" gives "... server_sale_id = 5 ORDER BY id".
        Cursor cursor = db.rawQuery(query, null);
        Log.d("PaymentsPayments query", query);
        if (cursor.moveToFirst()) {
            do {
                try {
                    Payments payments = new Payments();

                    // Fields map to columns by positions 0 to 16, so they depend on the table's
                    // column order; the note column at 17 is not read here, so these Payments
                    // carry no note.
                    payments.setOfflinePaymentPKID(cursor.getInt(0));
                    payments.setServerPaymentId(cursor.getInt(1));
                    payments.setCurrDate(cursor.getString(2));
                    payments.setSaleID(cursor.getInt(3));
                    payments.setOfflineSaleID(cursor.getInt(4));
                    payments.setReferenceNumber(cursor.getString(5));
                    payments.setAmountToBePaid(cursor.getDouble(6));
                    payments.setPaidBy(cursor.getString(7));
                    payments.setChequeNumber(cursor.getString(8));
                    payments.setCcNumber(cursor.getString(9));
                    payments.setCcHolderName(cursor.getString(10));
                    payments.setCcMonth(cursor.getString(11));
                    payments.setCcYear(cursor.getString(12));
                    payments.setCcType(cursor.getString(13));
                    payments.setCompanyID(cursor.getInt(14));
                    payments.setIsSync(cursor.getInt(15));
                    payments.setSalesmanID(cursor.getInt(16));
                    paymentsList.add(payments);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return paymentsList;
    }
    public List<Payments> getAllUnSyncPayments(String selectQuery) {
        List<Payments> paymentsList = new ArrayList<Payments>();
        // Select All Query
        String query = "SELECT  * FROM tbl_sale_payment WHERE is_sync = 0 "+selectQuery ;

        // The base query ends with a space, so selectQuery can begin directly with "AND ..." or
        // "ORDER BY ..."; an empty string returns every unsynced payment.
        Cursor cursor = db.rawQuery(query, null);
        Log.d("PaymentsPayments query", query);
        if (cursor.moveToFirst()) {
            do {
                try {
                    Payments payments = new Payments();

                    payments.setOfflinePaymentPKID(cursor.getInt(0));
                    payments.setServerPaymentId(cursor.getInt(1));
                    payments.setCurrDate(cursor.getString(2));
                    payments.setSaleID(cursor.getInt(3));
                    payments.setOfflineSaleID(cursor.getInt(4));
                    payments.setReferenceNumber(cursor.getString(5));
                    payments.setAmountToBePaid(cursor.getDouble(6));
                    payments.setPaidBy(cursor.getString(7));
                    payments.setChequeNumber(cursor.getString(8));
                    payments.setCcNumber(cursor.getString(9));
                    payments.setCcHolderName(cursor.getString(10));
                    payments.setCcMonth(cursor.getString(11));
                    payments.setCcYear(cursor.getString(12));
                    payments.setCcType(cursor.getString(13));
                    payments.setCompanyID(cursor.getInt(14));
                    payments.setIsSync(cursor.getInt(15));
                    payments.setSalesmanID(cursor.getInt(16));
                    // Unlike the invoice lookup, this reader also fills the note.
                    payments.setNote(cursor.getString(17));
                    paymentsList.add(payments);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return paymentsList;
    }



    /**
     * Updates the tbl_sale_payment row matched by id and company_id and returns the number of rows
     * changed.
     */
    public int updateSyncPaymentStatus(int id, int syncStatus, int serverId, String companyId) {
        ContentValues values = new ContentValues();
        // The value written to is_sync decides cleanup: rows set to 1 are removed by
        // deletePayments, while rows left at 0 keep coming back from getAllUnSyncPayments.
        values.put("is_sync", syncStatus);
        values.put("server_id", serverId);

        Log.d("updateSyncCustomerSta", " record updated in db");
        // Both id and companyId must match, so a wrong company id updates nothing and returns 0.
        return db.update("tbl_sale_payment", values, "id = ? AND company_id = ? ", new String[]{String.valueOf(id), companyId});

    }

    /**
     * Deletes the synced payment rows; payments not yet on the server stay.
     */
    public void deletePayments(){
        db.delete("tbl_sale_payment", "is_sync = 1", null);
    }

}
