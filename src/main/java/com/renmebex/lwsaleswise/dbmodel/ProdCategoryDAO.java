/*
 * Caches product categories in tbl_prod_categories. insertCategory adds one row, deleteCategories
 * empties the table, and getAllCategories reads the rows back as ProdCategory objects. A full
 * reload can be done by clearing the table and inserting each category again, through the single
 * instance that open returns.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.ProdCategory;

import java.util.ArrayList;
import java.util.List;

public class ProdCategoryDAO {

    private SQLiteDatabase db;
    private static ProdCategoryDAO instance;

    private ProdCategoryDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    /**
     * Only the first call builds the instance; later contexts are ignored.
     */
    public static synchronized ProdCategoryDAO open(Context context){

        if(instance == null){
            instance = new ProdCategoryDAO(context);
            return instance;
        }

        return instance;
    }

    public void insertCategory(ProdCategory parCategory) {

        try {
            ContentValues values = new ContentValues();
            // This method does not look for an existing category_id before inserting.
            values.put("category_id", parCategory.getId());
            values.put("category_name", parCategory.getProdCategoryName());

            db.insert("tbl_prod_categories", null, values);
            Log.d("insertCategory", "new insertCategory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCategories(){
        // The where clause "1" is true for every row, so the whole table is emptied.
        db.delete("tbl_prod_categories", "1",null);
    }



    public List<ProdCategory> getAllCategories(String parSelectQuery) {
        List<ProdCategory> categoryList = new ArrayList<ProdCategory>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_prod_categories "+parSelectQuery;

        // parSelectQuery follows the table name directly, so it can hold a WHERE or ORDER BY
        // clause; an empty string lists all categories.
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("ProdCategory: ", selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    ProdCategory category = new ProdCategory();

                    // Position 0 is skipped; the category id and name are read from positions 1
                    // and 2.
                    category.setId(cursor.getInt(1));
                    category.setProdCategoryName(cursor.getString(2));

                    categoryList.add(category);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return categoryList;
    }

}
