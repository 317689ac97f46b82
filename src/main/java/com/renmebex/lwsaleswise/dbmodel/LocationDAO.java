/*
 * Keeps each salesman's travelled route as one growing text row in tbl_salesman_route.
 * addLocationPoint appends a lat#lng#time point to the salesman's open route (route_is_alive 1),
 * or starts a new open route if there is none, and stores the running distance. updateEndStatus or
 * closePreviousRoute then closes the open route with an end date and leaves it unsynced.
 * getAllUnSyncedRoutes returns such routes until updateSyncRouteStatus changes their flag.
 * addLocationPoint reads the salesman id from SettingsMain, while the other methods take it as a
 * parameter.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import java.util.ArrayList;
import java.util.List;

public class LocationDAO {
    private static LocationDAO instance;
    private SQLiteDatabase db;
    /**
     * Kept so that addLocationPoint can build SettingsMain on each call.
     */
    Context context;
    // For singleton instantiation
    private LocationDAO(Context context) {
        db = DatabaseHandler.getHelper(context).getWritableDatabase();
        this.context = context;
    }

    // Instance
    public synchronized static LocationDAO open(Context context) {
        // Only the first context passed is used; every later call returns the same instance.
        if (instance == null) {
            instance = new LocationDAO(context);
        }
        return instance;
    }

//  Salesman saves his route locally in a sqlite table
    public void addLocationPoint(Location location, Double distance) {

        // The salesman id and start time are read from settings on every call rather than passed
        // in.
        SettingsMain sharedSettings = new SettingsMain(context);
        String salesmanId = sharedSettings.getUserLogin();
        Log.d("salesman id in DAO",salesmanId);
        Cursor cursor = null;
        try {

            // Each point has the form lat#lng#time; for example, latitude 12.5, longitude 77.25
            // and fix time 1000 ms give 12.5#77.25#1000.
            String latLng = location.getLatitude() + "#" + location.getLongitude() + "#" + location.getTime();
            // These values are used only on the insert path, when the salesman has no open route.
            ContentValues initialValues = new ContentValues();
            initialValues.put("route_data", latLng);
            initialValues.put("route_is_alive", "1");
            initialValues.put("route_start_date", sharedSettings.getServiceStartTime());
            initialValues.put("route_distance", distance);
            initialValues.put("route_is_synced", "0");
            initialValues.put("salesman_id", salesmanId);

            //update the latlng string
            String qry = "SELECT * FROM tbl_salesman_route WHERE route_is_alive = 1 AND salesman_id = "+salesmanId;
            cursor = db.rawQuery(qry, null);
            // An open route exists, so the point is appended: route_data 1#2#10 plus point 3#4#20
            // becomes 1#2#10,3#4#20. route_distance is replaced by distance rather than added to
            // it, so the caller passes the running total.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                System.out.println("found recordId :: " + cursor.getInt(0));
                String uquery = "UPDATE tbl_salesman_route " +
                        "SET route_data = ( SELECT route_data FROM tbl_salesman_route WHERE id = " +
                        cursor.getInt(0) +
                        ") || ',' || '" + latLng + "' , route_distance = " + distance + " WHERE route_is_alive = '1' AND salesman_id = "+salesmanId;
                Log.d("addLocationPoint uquery",uquery);
                db.execSQL(uquery);
            } else {
                // No open route exists, so a new one starts with alive 1, synced 0 and this point
                // as its only data.
                db.insert("tbl_salesman_route", null, initialValues);
                Log.d("record inserted "," record inserted in db");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closed in finally so the cursor is released on both paths and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    public void deleteAllData()
    {
        // Deletes every route of every salesman, whether synced or not.
        db.delete("tbl_salesman_route",null, null);
    }

    /**
     * Returns null when the salesman has no open route; if several exist, the last row read wins.
     * On an exception, whatever was built so far is returned.
     */
    public SalesmanRoutes getAliveRoute(String salesmanId) {
        SalesmanRoutes routes = null;

        try {
            String query = "SELECT * FROM tbl_salesman_route WHERE route_is_alive = 1 AND salesman_id = "+salesmanId;
            Cursor cursor = db.rawQuery(query, null);
            if((cursor.getCount() == 0)){
                System.out.println("no record found");
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        routes = new SalesmanRoutes();
                        // Fixed positions: 0 id, 1 start date, 2 route date, 3 the comma-joined
                        // points, 4 distance, 5 alive flag, 6 sync flag.
                        routes.setRouteId(cursor.getInt(0));
                        routes.setStartDate(cursor.getString(1));
                        routes.setRouteDate(cursor.getString(2));
                        routes.setAppededLatLng(cursor.getString(3));
                        routes.setTotalDistance(cursor.getDouble(4));
                        routes.setIsRouteAlive(cursor.getInt(5));
                        routes.setIsRouteSync(cursor.getInt(6));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routes;
    }

    /**
     * Closes every open route of the salesman, sets its end date and marks it unsynced so that
     * getAllUnSyncedRoutes picks it up; returns the number of rows changed.
     */
    public int updateEndStatus(String endDate, String salesmanId) {
        // New value for one column
        ContentValues values = new ContentValues();
        values.put("route_is_alive", "0");
        values.put("route_end_date", endDate);
        values.put("route_is_synced", "0");
        // which row to update: the alive route of this salesman
        String selection = "route_is_alive = ? AND salesman_id = ? ";
        String[] selectionArgs = {
                "1", salesmanId
        };

        int count = db.update(
                "tbl_salesman_route",
                values,
                selection,
                selectionArgs);

        Log.d("record updated "," record updated in db");
        return count;
    }

    /**
     * Makes the same update as updateEndStatus; returns 0 when the salesman has no open route.
     */
    public int closePreviousRoute(String endDate, String salesmanId) {
        // New value for one column
        ContentValues values = new ContentValues();
        values.put("route_is_alive", "0");
        values.put("route_end_date", endDate);
        values.put("route_is_synced", "0");
        // which row to update: the alive route of this salesman
        String selection = "route_is_alive = ? AND salesman_id = ? ";
        String[] selectionArgs = {
                "1", salesmanId
        };

        int count = db.update(
                "tbl_salesman_route",
                values,
                selection,
                selectionArgs);

        Log.d("closePreviousRoute upda"," record updated in db");
        return count;
    }

    /**
     * Sets route_is_synced on the one route with this id and salesman; a status of 0 keeps it in
     * getAllUnSyncedRoutes.
     */
    public int updateSyncRouteStatus(int id, int status, String salesmanId){
        // New value for one column
        ContentValues values = new ContentValues();
        values.put("route_is_synced", status);
        // which row to update, based on the ID
        String selection = "id = ? AND salesman_id = ? ";
        String[] selectionArgs = {
                String.valueOf(id), salesmanId
        };

        int count = db.update(
                "tbl_salesman_route",
                values,
                selection,
                selectionArgs);

        Log.d("updateSyncRouteStatus"," record updated in db");
        return count;
    }

    /*To get all the Unsynced routes from local data base*/
    public List<SalesmanRoutes> getAllUnSyncedRoutes(String salesmanId, String searchQuery) {

        List<SalesmanRoutes> routesList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM tbl_salesman_route WHERE route_is_synced = 0 " +
                "AND route_is_alive != 1 AND salesman_id = "+salesmanId+" "+searchQuery;

        // Lists only closed, unsynced routes, so an open route is left out even when it is
        // unsynced; searchQuery follows a space and is spliced into the SQL as given.
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("SalesmanRoutes query: ",selectQuery);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    SalesmanRoutes salesmanRoutes = new SalesmanRoutes();
                    salesmanRoutes.setRouteId(cursor.getInt(0));
                    salesmanRoutes.setStartDate(cursor.getString(1));
                    salesmanRoutes.setRouteDate(cursor.getString(2));
                    salesmanRoutes.setAppededLatLng(cursor.getString(3));
                    salesmanRoutes.setTotalDistance(cursor.getDouble(4));
                    salesmanRoutes.setIsRouteAlive(cursor.getInt(5));
                    salesmanRoutes.setIsRouteSync(cursor.getInt(6));

                    routesList.add(salesmanRoutes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return routesList;
    }
}
