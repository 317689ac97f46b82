/*
 * Logs each product sync time as a new row in tbl_product_synced_on, and getLastInsertedRecord
 * returns the row with the highest id, or null when none exists.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renmebex.lwsaleswise.pojo.ProductsSyncedOn;

public class ProductsSyncedOnDAO {

    private SQLiteDatabase db;
    private static ProductsSyncedOnDAO instance;

    private ProductsSyncedOnDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    /**
     * Creates the instance on the first call only; later contexts are ignored.
     */
    public static synchronized ProductsSyncedOnDAO open(Context parContext){

        if(instance == null){
            instance = new ProductsSyncedOnDAO(parContext);
            return instance;
        }

        return instance;
    }

    public void insert(ProductsSyncedOn parModelSyncedOn) {

        try {
            ContentValues values = new ContentValues();
            values.put("synced_on", parModelSyncedOn.getSyncedOnDate());

            db.insert("tbl_product_synced_on", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProductsSyncedOn getLastInsertedRecord()
    {
        ProductsSyncedOn productsSyncedOn = null;
        // Ordering by id descending with LIMIT 1 picks the row with the highest id, so the loop
        // below runs at most once.
        String selectQuery = "SELECT * FROM tbl_product_synced_on ORDER BY id DESC LIMIT 1 ";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount()==0)
        {
            System.out.println("no record found");
        }
        else {
            if (cursor.moveToFirst()) {
                do {
                    productsSyncedOn = new ProductsSyncedOn();
                    // The id is read as text and parsed; an empty table leaves the result null.
                    productsSyncedOn.setId(Integer.parseInt(cursor.getString(0)));
                    productsSyncedOn.setSyncedOnDate(cursor.getString(1));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return productsSyncedOn;
    }



}
