/*
 * Keeps offline sale headers in tbl_sale. createOrder writes one sale, the two list methods turn
 * rows back into OfflinePlaceOrder objects, and deleteOrders removes one sale by id.
 * updaOfflineCustIdToServerId rewrites customer_id on sales that reference an offline customer id.
 * All methods share one writable database handle held by the single instance from open.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;

import java.util.ArrayList;
import java.util.List;

public class OfflinePlaceOrderDAO {

    private SQLiteDatabase db;
    private static OfflinePlaceOrderDAO instance;

    private OfflinePlaceOrderDAO(Context context){
        this.db = DatabaseHandler.getHelper(context).getWritableDatabase();
    }

    /**
     * Builds the shared instance on the first call; later calls return it whatever context they
     * pass.
     */
    public static synchronized OfflinePlaceOrderDAO open(Context context){

        if(instance == null){
            instance = new OfflinePlaceOrderDAO(context);
            return instance;
        }

        return instance;
    }

    public Long createOrder(OfflinePlaceOrder placeOrder) {

        // Null only if reading the order's fields throws; otherwise the new row id, or -1 when
        // SQLite refuses the row.
        Long result = null;
        try {
            ContentValues values = new ContentValues();
            values.put("customer_id", placeOrder.getCustId());
            values.put("offline_customer_id", placeOrder.getOfflineCustId());
            values.put("customer_name", placeOrder.getCustomerNm());
            values.put("biller_id", placeOrder.getSalesmanId());
            values.put("date", placeOrder.getDate());
            values.put("total_items", placeOrder.getTotalItemsInSale());
            values.put("offline_customer_id", placeOrder.getOfflineCustId());
            // Latitude and longitude are stored as text by string concatenation, e.g. 12.5 becomes
            // "12.5"; the readers get them back with getDouble.
            values.put("lat", placeOrder.getLatitude()+"");
            values.put("lng", placeOrder.getLongitude()+"");

            result = db.insert("tbl_sale", null, values);
            Log.d("createProduct", "new product inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    public List<OfflinePlaceOrder> getAllSaleRecords(String salesmanId, String selectQuery) {

        List<OfflinePlaceOrder> placeOrderList = new ArrayList<OfflinePlaceOrder>();
        // Select All Query
        String sql = "SELECT  * FROM tbl_sale WHERE biller_id = ? "+selectQuery;
        // salesmanId is bound to the placeholder, while selectQuery is pasted after it unchanged,
        // so it must be a valid continuation such as "AND date = ..." or "ORDER BY id DESC"; an
        // empty string returns every sale of that biller.
        Cursor cursor = db.rawQuery(sql, new String[]{salesmanId});
        Log.d("OfflinePlaceOrder li: ", sql);
        if (cursor.moveToFirst()) {
            do {
                // A row whose read throws is logged and skipped, so the list can hold fewer orders
                // than the cursor had rows.
                try {
                    OfflinePlaceOrder order = new OfflinePlaceOrder();
                    // Positions 0 to 4, 12 and 19 are read by index, so they depend on tbl_sale's
                    // column order; lat and lng are looked up by name.
                    order.setOrderId(cursor.getInt(0));
                    order.setDate(cursor.getString(1));
                    order.setCustId(cursor.getInt(2));
                    order.setCustomerNm(cursor.getString(3));
                    order.setSalesmanId(cursor.getString(4));
                    order.setTotalItemsInSale(cursor.getInt(12));
                    order.setOfflineCustId(cursor.getInt(19));
                    order.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    order.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                    Log.d("colindex", String.valueOf(cursor.getColumnIndex("lat")));
                    placeOrderList.add(order);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return placeOrderList;

    }

    public List<OfflinePlaceOrder> getAllSaleRecordsByID(String selectQuery) {

        List<OfflinePlaceOrder> placeOrderList = new ArrayList<OfflinePlaceOrder>();
        // Runs the caller's full SQL unchanged; its result must have tbl_sale's column layout,
        // since columns are read by the same positions and names as in getAllSaleRecords.
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("OfflinePlaceOrder li: ", selectQuery);
        if (cursor.moveToFirst()) {
            do {
                try {
                    OfflinePlaceOrder order = new OfflinePlaceOrder();
                    order.setOrderId(cursor.getInt(0));
                    order.setDate(cursor.getString(1));
                    order.setCustId(cursor.getInt(2));
                    order.setCustomerNm(cursor.getString(3));
                    order.setSalesmanId(cursor.getString(4));
                    order.setTotalItemsInSale(cursor.getInt(12));
                    order.setOfflineCustId(cursor.getInt(19));
                    order.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    order.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                    Log.d("colindex", String.valueOf(cursor.getColumnIndex("lat")));
                    placeOrderList.add(order);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return placeOrderList;

    }

    public void deleteOrders(int id){
        db.delete("tbl_sale", "id = ?",
                new String[]{String.valueOf(id)});
    }



    public int updaOfflineCustIdToServerId(int serverId,int offCustId, String companyId) {
        ContentValues values = new ContentValues();
        values.put("customer_id", serverId);

        Log.d("updaOfflineCustIdToServ", " record updaOfflineCustIdToServerId in db");
        // Changes every sale with this offline customer id, not just one, and returns how many
        // rows were updated; 0 means no sale used that offline customer.
        return db.update("tbl_sale", values, "offline_customer_id = ?", new String[]{String.valueOf(offCustId)});

    }
}
