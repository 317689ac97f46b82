/*
 * Looks up state records in tbl_state_code: a filtered list, the first state whose TIN number
 * starts with given digits, or the state with an exact name. Each lookup maps columns 0 to 3 to
 * id, name, TIN number and state code, and the single lookups return null when nothing matches.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmebex.lwsaleswise.pojo.StateCode;

import java.util.ArrayList;
import java.util.List;

public class StateCodeDAO {

    private SQLiteDatabase db;
    private static StateCodeDAO instance;
    private DatabaseHandler databaseHandler;
    Context context;

    /**
     * Unlike the other DAOs here, it builds its own DatabaseHandler and keeps it in a field
     * instead of calling getHelper.
     */
    private StateCodeDAO(Context context){
        databaseHandler = new DatabaseHandler(context);
        db = databaseHandler.getWritableDatabase();

        this.context = context;
    }

    /**
     * Only the first call builds the instance and its handler; later contexts are ignored.
     */
    public static synchronized StateCodeDAO open(Context context){

        if(instance == null){
            instance = new StateCodeDAO(context);
            return instance;
        }

        return instance;
    }

    public List<StateCode> getAllStateCodes(String selectQuery) {
        List<StateCode> stateCodeList = new ArrayList<StateCode>();
        // Select All Query
        String query = "SELECT  * FROM tbl_state_code " + selectQuery;

        // selectQuery is appended after the table name, so it may carry a WHERE or ORDER BY
        // clause; an empty string returns every state.
        Cursor cursor = db.rawQuery(query, null);
        Log.d("state code Query : ", query);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    StateCode stateCode = new StateCode();
                    stateCode.setId(cursor.getInt(0));
                    stateCode.setStateName(cursor.getString(1));
                    stateCode.setTinNumber(cursor.getInt(2));
                    stateCode.setStateCode(cursor.getString(3));
                
                    stateCodeList.add(stateCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return stateCodeList;
    }

    public StateCode getState(String tinNumber) {
        StateCode stateCode = null;
        // Prefix match on the TIN number
        String query = "SELECT * FROM tbl_state_code WHERE tinnumber LIKE ?";

        // The % is appended to the argument, so "2" matches TINs 2, 24 and 27 alike; only the
        // first row returned is used, and with no ORDER BY, which one is up to SQLite.
        Cursor cursor = db.rawQuery(query, new String[]{tinNumber + "%"});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            stateCode = new StateCode();
            stateCode.setId(cursor.getInt(0));
            stateCode.setStateName(cursor.getString(1));
            stateCode.setTinNumber(cursor.getInt(2));
            stateCode.setStateCode(cursor.getString(3));
        }

        cursor.close();
        return stateCode;
    }

    public StateCode getStateByName(String name) {
        StateCode stateCode = null;
        String query = "SELECT * FROM tbl_state_code WHERE statename = ?";

        // Equality match on statename; the name is bound as a parameter rather than pasted into
        // the SQL.
        Cursor cursor = db.rawQuery(query, new String[]{name});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            stateCode = new StateCode();
            stateCode.setId(cursor.getInt(0));
            stateCode.setStateName(cursor.getString(1));
            stateCode.setTinNumber(cursor.getInt(2));
            stateCode.setStateCode(cursor.getString(3));
        }

        cursor.close();
        return stateCode;
    }
    
}
