/*
 * Keeps the local product catalogue in tbl_product. createProduct upserts a product keyed by
 * product_id, using isProductPresent to choose between update and insert, and getAllProducts reads
 * rows back into Products objects. All calls share the writable handle of the single instance that
 * open returns.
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

public class ProductsDAO {

    private SQLiteDatabase db;
    private static ProductsDAO instance;

    private ProductsDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    /**
     * Builds the instance on first use; later calls return it regardless of context.
     */
    public static synchronized ProductsDAO open(Context context){

        if(instance == null){
            instance = new ProductsDAO(context);
            return instance;
        }

        return instance;
    }

    public void createProduct(Products products) {


        try {
            ContentValues values = new ContentValues();
            // The name is trimmed before storage, so " Soap " is saved as "Soap"; a null name
            // throws, the catch below logs it, and the product is not saved.
            values.put("name", (products.getProdName().toString().trim()));
            values.put("mrp", products.getProdMRP());
            values.put("category_id", products.getProdCategory());
            values.put("unit_price", products.getUnitSellPrice());
            values.put("dozen_price", products.getDozenSellPrice());
            values.put("case_price", products.getCaseSellPrice());
            values.put("case_size", products.getNoOfProductsInCase());
            values.put("item_code", products.getItemCode());
            values.put("tax_method", products.getTaxMethod());

            // An existing product_id is updated in place, so saving the same product twice leaves
            // one row for it; product_id is added to the values only for the insert, since the
            // update already matches on it.
            if (isProductPresent(products.getId())) {
                db.update("tbl_product", values, "product_id =" + products.getId(), null);
                Log.d("createProduct", "product updated");
            } else {
                values.put("product_id", products.getId());
                db.insert("tbl_product", null, values);
                Log.d("createProduct", "new product inserted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isProductPresent(int product_id) {
        Cursor cursor = db.query("tbl_product", new String[]{}, "product_id=?",
                new String[]{String.valueOf(product_id)}, null, null, null, null);
        try {
            // Only the row count matters; the cursor is closed in finally even after the early
            // return.
            if (cursor != null && (cursor.getCount() > 0))
                return true;
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<Products> getAllProducts(String parSelectQuery) {
        List<Products> productsList = new ArrayList<Products>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_product " + parSelectQuery;

        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("getAllProducts: ", selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Products products = new Products();
                    // Column 1 is read as text and parsed, so a non-numeric value throws
                    // NumberFormatException, which the catch below logs while that product is left
                    // out.
                    products.setId(Integer.parseInt(cursor.getString(1)));
                    products.setProdName(cursor.getString(4));
                    products.setProdCategory(cursor.getInt(9));
                    products.setTaxMethod(cursor.getInt(11));
                    // Prices are stored as doubles and narrowed to float, and every field is read
                    // by fixed position, so the table's column order must match these indexes.
                    products.setProdMRP((float) cursor.getDouble(16));
                    products.setItemCode(cursor.getInt(22));
                    products.setUnitSellPrice((float) cursor.getDouble(25));
                    products.setDozenSellPrice((float) cursor.getDouble(26));
                    products.setCaseSellPrice((float) cursor.getDouble(27));
                    products.setNoOfProductsInCase(cursor.getInt(28));

                    productsList.add(products);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return productsList;
    }

}
