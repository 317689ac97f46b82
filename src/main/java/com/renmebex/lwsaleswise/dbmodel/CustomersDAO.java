/*
 * Reads and writes customer rows in the local tbl_customer SQLite table through one shared
 * instance created by open. insertCustomer maps a Customers object to named columns. Every reader
 * maps cursor columns back by fixed position, so the table's column order must stay in step with
 * those indexes. Rows carry an is_synced flag: getAllUnSyncedCustomers lists rows while the flag
 * is 0, updateSyncCustomerStatus stores a new status and customer id, and deleteCustomers removes
 * only rows flagged 1. The list queries are built by string concatenation, with the caller's extra
 * clause appended at the end.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.ArrayList;
import java.util.List;

public class CustomersDAO {

    /**
     * Set on the first open call, then returned by every later call.
     */
    private static CustomersDAO instance;
    /**
     * Writable database taken once in the constructor and used by every query in this class.
     */
    private SQLiteDatabase db;
    SettingsMain settingsMain;
    // For singleton instantiation
    private CustomersDAO(Context context) {
        // Private, so instances come only from open; the database handle is fetched once here and
        // kept.
        db = DatabaseHandler.getHelper(context).getWritableDatabase();
        settingsMain = new SettingsMain(context);
    }

    // Instance
    public synchronized static CustomersDAO open(Context context) {
        // Only the first caller's context is used; later calls get the same object whatever
        // context they pass, and synchronized stops two threads from both creating one.
        if (instance == null) {
            instance = new CustomersDAO(context);
        }
        return instance;
    }

    /*This method is to insert the Customer data*/
    public void insertCustomer(Customers customer) {
        // Any failure inside is printed and swallowed, so the caller gets no error; the row id
        // returned by db.insert is also discarded.
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("contact_person_name", customer.getName());
            initialValues.put("business_name", customer.getBusinessName());
            initialValues.put("address", customer.getAddress());
            initialValues.put("email", customer.getEmail());
            initialValues.put("phone", customer.getPhone());
            // Appending + "" turns the numbers into text, so a latitude of 12.5 is stored as the
            // text 12.5; the readers load these columns back with getDouble.
            initialValues.put("lat", customer.getLatitude() + "");
            initialValues.put("lng", customer.getLongitude() + "");
            initialValues.put("pin_code", customer.getPostal_code());
            initialValues.put("city", customer.getCity());
            // customer_id takes the value from getId. It is separate from column 0, which the
            // readers put into offlineID, and updateSyncCustomerStatus later overwrites it.
            initialValues.put("customer_id", customer.getId());
            initialValues.put("gst_no", customer.getGSTNo());
            initialValues.put("fssai_no", customer.getFSSAINumber());
            initialValues.put("state", customer.getStateTinNo());
            initialValues.put("bit_id", customer.getBitId());
            initialValues.put("company_id", customer.getCompanyId());
            initialValues.put("user_id", customer.getSalesmanId());
            // The caller's flag decides which method sees this row: getAllUnSyncedCustomers when
            // it is 0, deleteCustomers when it is 1.
            initialValues.put("is_synced", customer.getIsSynced());
            db.insert("tbl_customer", null, initialValues);
            Log.d("insertCustomer","new Customer inserted");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteCustomers(String salesmanId)
    {
        // Removes only rows already flagged synced for this user, so customers that are not yet
        // synced stay; the id is placed into the SQL text unquoted.
        db.delete("tbl_customer", "is_synced = 1 AND user_id = "+salesmanId, null);
    }

    /*To get all the Customers from local data base*/
    public List<Customers> getAllCustomers(String companyId, String currUserId, String seacrchEntry) {
        List<Customers> customersList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_customer WHERE user_id = "+currUserId+" AND company_id = "+companyId+seacrchEntry;

        // Example: companyId 3, currUserId 7 and no search text give SELECT * FROM tbl_customer
        // WHERE user_id = 7 AND company_id = 3. The search entry is appended with no separator, so
        // any text passed must start with a space, such as " AND city = 'X'".
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.d("Customers: ",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Each row is mapped inside its own try, so a row that throws is skipped and the
                // loop moves on to the next row.
                try {
                    Customers customers = new Customers();
                    // Fixed positions: column 0 goes to offlineID and column 1 to the customer id;
                    // columns 2 to 4, 16 and 18 are not read by this reader.
                    customers.setOfflineID(cursor.getInt(0));
                    customers.setId(cursor.getInt(1));
                    customers.setBusinessName(cursor.getString(5));
                    customers.setName(cursor.getString(6));
                    customers.setGSTNo(cursor.getString(7));
                    customers.setAddress(cursor.getString(8));
                    customers.setCity(cursor.getString(9));
                    customers.setStateTinNo(cursor.getInt(10));
                    customers.setPostal_code(cursor.getString(11));
                    customers.setPhone(cursor.getString(12));
                    customers.setEmail(cursor.getString(13));
                    customers.setLatitude(cursor.getDouble(14));
                    customers.setLongitude(cursor.getDouble(15));
                    customers.setBitId(cursor.getInt(17));
                    customers.setSalesmanId(cursor.getString(19));
                    customers.setIsSynced(cursor.getInt(20));
                    customersList.add(customers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return customersList;
    }


//    for customer search

    /*To get all the Customers by bit id from local data base*/
    public List<Customers> getAllCustomersByBitID(String companyID,String currUserId, String bit_id, String seacrchEntry) {
        List<Customers> customersList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_customer WHERE user_id = "+currUserId+" AND company_id = "+companyID+" AND bit_id = "+bit_id+seacrchEntry;

        // Same as getAllCustomers with an added bit_id filter; for example, bit_id 4 adds AND
        // bit_id = 4 before the search entry.
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.d("Customers: ",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Customers customers = new Customers();
                    customers.setOfflineID(cursor.getInt(0));
                    customers.setId(cursor.getInt(1));
                    customers.setBusinessName(cursor.getString(5));
                    customers.setName(cursor.getString(6));
                    customers.setGSTNo(cursor.getString(7));
                    customers.setAddress(cursor.getString(8));
                    customers.setCity(cursor.getString(9));
                    customers.setStateTinNo(cursor.getInt(10));
                    customers.setPostal_code(cursor.getString(11));
                    customers.setPhone(cursor.getString(12));
                    customers.setEmail(cursor.getString(13));
                    customers.setLatitude(cursor.getDouble(14));
                    customers.setLongitude(cursor.getDouble(15));
                    customers.setBitId(cursor.getInt(17));
                    customers.setSalesmanId(cursor.getString(19));
                    customers.setIsSynced(cursor.getInt(20));
                    customersList.add(customers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return customersList;
    }

    /*To get customer by Id*/
    public Customers getCustomerById(int customerId) {
        // Matches on customer_id rather than the offline row id, and passes the value as a bound
        // argument instead of splicing it into the SQL.
        Cursor cursor = db.query("tbl_customer", null, "customer_id" + " = ?", // The columns for the WHERE clause
                new String[]{String.valueOf(customerId)}, null, null, null,    // don't sort
                null);
        Customers cust = null;

        // An empty result leaves cust null. If several rows share the id, the loop replaces cust
        // on each pass and the last row read is returned.
        if((cursor.getCount() == 0)){
            System.out.println("no record found");
        } else  if (cursor.moveToFirst()) {
            do {
                cust = new Customers();
                cust.setOfflineID(cursor.getInt(0));
                cust.setId(cursor.getInt(1));
                cust.setBusinessName(cursor.getString(5));
                cust.setName(cursor.getString(6));
                cust.setGSTNo(cursor.getString(7));
                cust.setAddress(cursor.getString(8));
                cust.setCity(cursor.getString(9));
                cust.setStateTinNo(cursor.getInt(10));
                cust.setPostal_code(cursor.getString(11));
                cust.setPhone(cursor.getString(12));
                cust.setEmail(cursor.getString(13));
                cust.setLatitude(cursor.getDouble(14));
                cust.setLongitude(cursor.getDouble(15));
                cust.setBitId(cursor.getInt(17));
                cust.setSalesmanId(cursor.getString(19));
                cust.setIsSynced(cursor.getInt(20));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cust;
    }

    /**
     * Sets is_synced and customer_id on the row whose id equals offlineId within the given
     * company, and returns the number of rows changed: 0 when no row matches.
     */
    public int updateSyncCustomerStatus(int offlineId, int status, int customer_id, String companyId){
        // New value for one column
        ContentValues values = new ContentValues();
        values.put("is_synced", status);
        values.put("customer_id", customer_id); // updating the customer id

        // which row to update, based on the ID
        String selection = "id = ? AND company_id = ? ";
        String[] selectionArgs = {
                String.valueOf(offlineId),companyId
        }; // this offline customer id

        int count = db.update(
                "tbl_customer",
                values,
                selection,
                selectionArgs);//this will return number of customrs updated

        Log.d("updateSyncCustomerSta"," record updated in db");
        return count;
    }

    /*To get all the Unsynced Customers from local data base*/
    public List<Customers> getAllUnSyncedCustomers(String companyId, String salesmanId, String searchQuery) {
        List<Customers> customersList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_customer WHERE company_id = "+companyId+" AND is_synced = 0  AND user_id = "+salesmanId+searchQuery;

        // Only rows with is_synced = 0 for this company and salesman are read; searchQuery is
        // appended with no leading space, like the other list queries.
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.d("Customers: ",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Customers customers = new Customers();
                    customers.setOfflineID(cursor.getInt(0));
                    customers.setId(cursor.getInt(1));
                    customers.setBusinessName(cursor.getString(5));
                    customers.setName(cursor.getString(6));
                    customers.setGSTNo(cursor.getString(7));
                    customers.setAddress(cursor.getString(8));
                    customers.setCity(cursor.getString(9));
                    customers.setStateTinNo(cursor.getInt(10));
                    customers.setPostal_code(cursor.getString(11));
                    customers.setPhone(cursor.getString(12));
                    customers.setEmail(cursor.getString(13));
                    customers.setLatitude(cursor.getDouble(14));
                    customers.setLongitude(cursor.getDouble(15));
                    // This reader alone also fills the FSSAI number, from column 16.
                    customers.setFSSAINumber(cursor.getString(16));
                    customers.setBitId(cursor.getInt(17));
                    customers.setSalesmanId(cursor.getString(19));
                    customers.setIsSynced(cursor.getInt(20));
                    customersList.add(customers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return customersList;
    }

    /*To get last Customer added to local db*/
    public int getLastCustomerId(){

        int lastId = 0;

        String selectQuery = "SELECT * FROM tbl_customer ORDER BY id DESC LIMIT 1 ";

        // Takes the highest id in the whole table, across every company and user; LIMIT 1 means
        // the loop below reads at most one row.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Returns 0 when the table has no rows.
        if(cursor.getCount() == 0){
            System.out.println("no record found");
        }else if (cursor.moveToFirst()) {

            do {
                lastId = cursor.getInt(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return  lastId;
    }


    /*To get customer by Email*/
    public Customers getCustomerByEmail(String email) {
        // Exact email match using a bound argument.
        Cursor cursor = db.query("tbl_customer", null, "email" + " = ?", // The columns for the WHERE clause
                new String[]{email}, null, null, null,    // don't sort
                null);
        Customers cust = null;

        // Returns null when no row matches; with several matches, the last row read is returned.
        if((cursor.getCount() == 0)){
            cursor.close();
            return cust;
        }else  if (cursor.moveToFirst()) {
            do {
                cust = new Customers();
                cust.setOfflineID(cursor.getInt(0));
                cust.setId(cursor.getInt(1));
                cust.setBusinessName(cursor.getString(5));
                cust.setName(cursor.getString(6));
                cust.setGSTNo(cursor.getString(7));
                cust.setAddress(cursor.getString(8));
                cust.setCity(cursor.getString(9));
                cust.setStateTinNo(cursor.getInt(10));
                cust.setPostal_code(cursor.getString(11));
                cust.setPhone(cursor.getString(12));
                cust.setEmail(cursor.getString(13));
                cust.setLatitude(cursor.getDouble(14));
                cust.setLongitude(cursor.getDouble(15));
                cust.setBitId(cursor.getInt(17));
                cust.setSalesmanId(cursor.getString(19));
                cust.setIsSynced(cursor.getInt(20));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cust;
    }

}
