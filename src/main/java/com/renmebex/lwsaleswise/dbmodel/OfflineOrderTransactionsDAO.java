/*
 * Stores and reads the line items of offline sales in tbl_sale_transaction. createOrderTransaction
 * writes one product row tied to a sale, getOrdersTransactions rebuilds one sale's rows as
 * Products, and deleteOrdersTransaction drops them all. Every call goes through the single
 * instance that open creates, so all calls share one writable database handle.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.Products;

import java.util.ArrayList;
import java.util.List;

public class OfflineOrderTransactionsDAO {

    private SQLiteDatabase db;
    private static OfflineOrderTransactionsDAO instance;
    Context context;

    private OfflineOrderTransactionsDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();

        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore their
     * context argument. Synchronized so two threads cannot each build one.
     */
    public static synchronized OfflineOrderTransactionsDAO open(Context context){

        if(instance == null){
            instance = new OfflineOrderTransactionsDAO(context);
            return instance;
        }

        return instance;
    }

    public Long createOrderTransaction(Products product) {

        // Stays null only if building the values throws; otherwise it holds the new row id, or -1
        // when SQLite rejects the insert.
        Long result = null;
        try {
            ContentValues values = new ContentValues();
            values.put("sale_id", product.getSaleId());
            values.put("product_id", product.getId());
            values.put("quantity", product.getQuantity());
            values.put("unit_qty", product.getProdQtyUnit());


            result =  db.insert("tbl_sale_transaction", null, values);
            Log.d("TABLE_SALE_TRANSACTION", "new transaction inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<Products> getOrdersTransactions(int saleID) {
        List<Products> productsList = new ArrayList<Products>();
        // Select All Query
        String selectQuery = "SELECT * FROM tbl_sale_transaction WHERE sale_id = "+saleID;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount()==0)
        {
            System.out.println("no record found");
        }
        else {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Products products = new Products();
                    // Columns are read by position, not name, so reordering tbl_sale_transaction
                    // breaks this mapping; only the id, product count and unit fields of each
                    // Products are set.
                    products.setId(cursor.getInt(2));
                    products.setNoOfProducts(cursor.getInt(8));
                    products.setProdQtyUnit(cursor.getString(15));
                    productsList.add(products);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return productsList;
    }
    public void deleteOrdersTransaction(int saleId){
        db.delete("tbl_sale_transaction", "sale_id = ?",
                new String[]{String.valueOf(saleId)});
    }
}
