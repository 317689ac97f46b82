/*
 * Defines the SQLite schema for the app's local store and hands out one shared open-helper through
 * getHelper. The public constants name ten tables and their columns, so data-access code and the
 * CREATE statements use the same spelling. The first time the database is opened and no file
 * exists, the Android helper calls onCreate. onCreate builds every table, seeds the state lookup
 * rows and logs each statement. When a device holds an older schema version, onUpgrade adds what
 * that version lacks. A schema change therefore belongs in onCreate for fresh installs and in a
 * guarded onUpgrade step, with DATABASE_VERSION raised, for existing ones.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Extends SQLiteOpenHelper, so creating and upgrading the database happen lazily, on the first
 * getWritableDatabase or getReadableDatabase call, not when an instance is built.
 */
public class DatabaseHandler extends SQLiteOpenHelper{
	
	/**
	 * The cached helper returned by getHelper; it is set on the first call and not cleared
	 * anywhere in this class, so it lives as long as the process.
	 */
	private static DatabaseHandler inst;
	
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "lwsaleswise";
    
    
    // Table Names
    public static final String TABLE_SALESMAN_ROUTE = "tbl_salesman_route";
    /**
     * Each table name is public so query code elsewhere can reuse it. Changing a value here only
     * changes the table created on fresh installs: existing databases keep the old name, because
     * onCreate does not run again and onUpgrade only adds the payment note.
     */
    public static final String TABLE_PRODUCT = "tbl_product";
    public static final String TABLE_CUSTOMER = "tbl_customer";
    public static final String TABLE_SALE = "tbl_sale";
    public static final String TABLE_SALE_TRANSACTION = "tbl_sale_transaction";
    public static final String TABLE_PRODUCT_SYNCED_ON = "tbl_product_synced_on";
    public static final String TABLE_PRODUCT_CATEGORY = "tbl_prod_categories";
    public static final String TABLE_STATE_CODE = "tbl_state_code";
    public static final String TABLE_SALE_FOR_DELIVERY = "tbl_sale_delivery";
    public static final String TABLE_SALE_PAYMENT = "tbl_sale_payment";
    
    
    // Route Table Columns names
    public static final String KEY_ROUTE_ID = "id";
    /**
     * Start and end dates are created as TEXT columns, so any ordering or range filter on them
     * compares strings unless the query converts them.
     */
    public static final String KEY_ROUTE_START_DATE = "route_start_date";
    public static final String KEY_ROUTE_END_DATE = "route_end_date";
    public static final String KEY_ROUTE_DATA = "route_data";
    public static final String KEY_ROUTE_DISTANCE = "route_distance";
    public static final String KEY_ROUTE_IS_ALIVE = "route_is_alive";
    public static final String KEY_ROUTE_IS_SYNCED = "route_is_synced";
    /**
     * No index or constraint is declared on salesman_id, so lookups by salesman scan the table and
     * several routes may share one value.
     */
    public static final String KEY_ROUTE_SALESMAN_ID = "salesman_id";
    
    // Customer Table Columns names
    public static final String KEY_CUSTOMER_PK_ID = "id";
    public static final String KEY_CUSTOMER_ID = "customer_id";
    public static final String KEY_CUSTOMER_COMPANY_ID = "company_id";
    public static final String KEY_CUSTOMER_GROUP_ID = "group_id";
    public static final String KEY_CUSTOMER_GROUP_NAME = "group_name";
    public static final String KEY_CUSTOMER_BUSINESS_NAME = "business_name";
    public static final String KEY_CUSTOMER_CONTACT_PERSON_NAME = "contact_person_name";
    public static final String KEY_CUSTOMER_GST_NO = "gst_no";
    public static final String KEY_CUSTOMER_ADDRESS = "address";
    public static final String KEY_CUSTOMER_CITY = "city";
    public static final String KEY_CUSTOMER_STATE = "state";
    public static final String KEY_CUSTOMER_PIN_CODE = "pin_code";
    public static final String KEY_CUSTOMER_PHONE = "phone";
    public static final String KEY_CUSTOMER_EMAIL = "email";
    /**
     * Created as DOUBLE, which SQLite gives REAL affinity; numeric text written here is stored as
     * a floating-point number.
     */
    public static final String KEY_CUSTOMER_LATITUDE = "lat";
    public static final String KEY_CUSTOMER_LONGITUDE = "lng";
    public static final String KEY_CUSTOMER_FSSAI_NO = "fssai_no";
    public static final String KEY_CUSTOMER_BIT_ID = "bit_id";
    /**
     * Created as VARCHAR, so the stored value is compared as text, not as a date.
     */
    public static final String KEY_CUSTOMER_LAST_UPDATED = "last_updated";
    /**
     * No DEFAULT is declared for this or any other column here, so a row inserted without a value
     * reads back NULL, not zero.
     */
    public static final String KEY_CUSTOMER_IS_SYNCED = "is_synced";
    /**
     * The constant's name and the column name differ: it maps to "user_id", so queries must use
     * the constant rather than a column name guessed from the constant.
     */
    public static final String KEY_CUSTOMER_SALESMAN_ID = "user_id";
    
    
    // Product synced-on Table Columns names
    public static final String KEY_PRODUCT_SYNCED_ON_ID = "id";
    /**
     * The whole synced-on table is an id plus this single TEXT column.
     */
    public static final String KEY_PRODUCT_SYNCED_ON_DATE = "synced_on";
    
    // Product Table Columns names
    public static final String KEY_PROD_PK_ID = "id";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_PRODUCT_NAME = "name";
    public static final String KEY_PRODUCT_COMPANY_ID = "company_id";
    public static final String KEY_PRODUCT_BARCODE = "barcode";
    /**
     * These two values equal KEY_PROD_CATEGORY_NAME and KEY_PROD_CATEGORY_ID, which the product
     * CREATE statement uses; either pair of constants addresses the same product columns.
     */
    public static final String KEY_PRODUCT_CATEGORY_NAME = "category_name";
    public static final String KEY_PRODUCT_CATEGORY_ID = "category_id";
    public static final String KEY_PRODUCT_BRAND_ID = "brand_id";
    public static final String KEY_PRODUCT_BRAND_NAME = "brand_name";
    public static final String KEY_PRODUCT_TYPE = "type";
    public static final String KEY_PRODUCT_COST = "cost";
    public static final String KEY_PRODUCT_PRICE = "price";
    public static final String KEY_PRODUCT_WEIGHT = "weight";
    public static final String KEY_PRODUCT_MRP = "mrp";
    public static final String KEY_PRODUCT_GST_RATE = "gst_rate";
    public static final String KEY_PRODUCT_GST_NAME = "gst_name";
    public static final String KEY_PRODUCT_CESS = "gst_cess";
    public static final String KEY_PRODUCT_MFG_ID = "mfg_id";
    public static final String KEY_PRODUCT_MFG_NAME = "mfg_name";
    public static final String KEY_PRODUCT_CGST_RATE = "cgst_rate";
    public static final String KEY_PRODUCT_SGST_RATE = "sgst_rate";
    public static final String KEY_PRODUCT_ITEM_CODE = "item_code";
    public static final String KEY_PRODUCT_UNIT_ID = "unit_id";
    public static final String KEY_PRODUCT_UNIT_NAME = "unit_name";
    public static final String KEY_PRODUCT_UNIT_PRICE = "unit_price";
    public static final String KEY_PRODUCT_DOZEN_PRICE = "dozen_price";
    public static final String KEY_PRODUCT_CASE_PRICE = "case_price";
    public static final String KEY_PRODUCT_CASE_SIZE = "case_size";
    public static final String KEY_PRODUCT_LAST_UPDATED = "last_updated";
    /**
     * Declared INTEGER in the product table.
     */
    public static final String KEY_PRODUCT_TAX_METHOD = "tax_method";
    
    // Sale Table Columns names
    public static final String KEY_SALE_ID = "id";
    /**
     * Stored as VARCHAR in the sale table.
     */
    public static final String KEY_SALE_DATE = "date";
    public static final String KEY_SALE_CUSTOMER_ID = "customer_id";
    /**
     * A separate INTEGER column beside customer_id; the schema does not require either one to be
     * set.
     */
    public static final String KEY_SALE_OFFLINE_CUSTOMER_ID = "offline_customer_id";
    public static final String KEY_SALE_CUSTOMER_NAME = "customer_name";
    public static final String KEY_SALE_BILLER_ID = "biller_id";
    public static final String KEY_SALE_BILLER_NAME = "biller_name";
    public static final String KEY_SALE_NOTE = "note";
    public static final String KEY_SALE_TOTAl = "total";
    public static final String KEY_SALE_DELIVERY_STATUS = "delivery_status";
    public static final String KEY_SALE_PRODUCT_TAX = "product_tax";
    public static final String KEY_SALE_TOTAL_TAX = "total_tax";
    public static final String KEY_SALE_PAYMENT_STATUS = "payment_status";
    public static final String KEY_SALE_GRAND_TOTAL = "grand_total";
    public static final String KEY_SALE_TOTAL_ITEMS = "total_items";
    public static final String KEY_SALE_CGST_TOTAL = "cgst_total";
    public static final String KEY_SALE_SGST_TOTAL = "sgst_total";
    public static final String KEY_SALE_IGST_TOTAL = "igst_total";
    public static final String KEY_SALE_CESS_TOTAL = "cess_total";
    /**
     * Names such as "id", "company_id", "customer_id", "lat" and "lng" repeat across tables, so
     * any query joining tbl_sale with tbl_customer must qualify them with the table name.
     */
    public static final String KEY_SALE_COMPANY_ID = "company_id";
    
    /**
     * Same column names as the customer coordinates, but these belong to the sale row.
     */
    public static final String KEY_SALE_LATITUDE = "lat";
    public static final String KEY_SALE_LONGITUDE = "lng";
    
    // Sale Transaction Table Columns names
    
    public static final String KEY_SALE_TRANS_ID = "id";
    /**
     * Ties each line to a tbl_sale row by value only. No FOREIGN KEY is declared, so removing a
     * sale does not remove its lines unless the calling code deletes them too.
     */
    public static final String KEY_SALE_TRANS_SALE_ID = "sale_id";
    public static final String KEY_SALE_TRANS_PRODUCT_ID = "product_id";
    public static final String KEY_SALE_TRANS_PRODUCT_NAME = "product_name";
    public static final String KEY_SALE_TRANS_PRODUCT_CODE = "product_code";
    /**
     * Quantity is created as DOUBLE, so fractional quantities are kept as stored.
     */
    public static final String KEY_SALE_TRANS_PRODUCT_QUANTITY = "quantity";
    public static final String KEY_SALE_TRANS_PRODUCT_TYPE = "product_type";
    public static final String KEY_SALE_TRANS_PRODUCT_UNIT_PRICE = "unit_price";
    public static final String KEY_SALE_TRANS_PRODUCT_REAL_UNIT_PRICE = "real_unit_price";
    public static final String KEY_SALE_TRANS_PRODUCT_NET_UNIT_PRICE = "net_unit_price";
    public static final String KEY_SALE_TRANS_PRODUCT_MRP = "mrp";
    public static final String KEY_SALE_TRANS_PRODUCT_TAX_RATE = "tax_rate";
    public static final String KEY_SALE_TRANS_PRODUCT_TAX = "tax";
    public static final String KEY_SALE_TRANS_SUBTOTAL = "subtotal";
    /**
     * Unit id, unit quantity, unit size and unit label are four separate columns; the schema does
     * not link them to each other or to the product table.
     */
    public static final String KEY_SALE_TRANS_PRODUCT_UNIT_QTY = "unit_qty";
    public static final String KEY_SALE_TRANS_PRODUCT_UNIT_ID = "unit_id";
    public static final String KEY_SALE_TRANS_ITEM_UNIT_SIZE = "item_unit_size";
    public static final String KEY_SALE_TRANS_ITEMS_UNIT = "item_unit";
    public static final String KEY_SALE_TRANS_PRODUCT_TAX_METHOD = "tax_method ";
    public static final String KEY_SALE_TRANS_CGST_RATE =  "cgst_rate";
    public static final String KEY_SALE_TRANS_SGST_RATE =  "sgst_rate";
    public static final String KEY_SALE_TRANS_GST_CODE =  "gst_code";
    public static final String KEY_SALE_TRANS_IGST_RATE =  "igst_rate";
    public static final String KEY_SALE_TRANS_CGST_AMT =  "cgst_amt";
    public static final String KEY_SALE_TRANS_SGST_AMT =  "sgst_amt";
    public static final String KEY_SALE_TRANS_IGST_AMT =  "igst_amt";
    public static final String KEY_SALE_TRANS_CESS_RATE =  "cess_rate";
    public static final String KEY_SALE_TRANS_CESS_AMT = "cess_amt";
    
    /**
     * Constants for the category lookup table; the name values are shared with the product table's
     * category columns.
     */
    public static final String KEY_PROD_CATEGORY_ID = "category_id";
    public static final String KEY_PROD_CATEGORY_NAME = "category_name";
    public static final String KEY_PROD_CATEGORY_PK_ID = "id";
    
    /**
     * Column names of the state lookup table, in the order its seed INSERT statements supply
     * values.
     */
    public static final String KEY_STATE_CODE_ID = "id";
    public static final String KEY_STATE_CODE_STATE_NAME = "statename";
	public static final String KEY_STATE_CODE_TIN_NUMBER = "tinnumber";
	public static final String KEY_STATE_CODE_CODE = "statecode";
	
	// Sale delivery columns
    public static final String KEY_SALE_DELIVERY_ID = "id";
    /**
     * The delivery table keeps its own copy of invoice fields, such as totals and tax sums, rather
     * than referring to tbl_sale rows.
     */
    public static final String KEY_SALE_DELIVERY_ASSIGN_DATE = "assign_date";
    public static final String KEY_SALE_DELIVERY_ASSIGN_PERSON_ID = "assign_person_id";
    public static final String KEY_SALE_DELIVERY_ASSIGN_INVOICE_ID = "assign_invoice_id";
    public static final String KEY_SALE_DELIVERY_INVOICE_DATE = "invoice_date";
    public static final String KEY_SALE_DELIVERY_ASSIGN_ID = "assign_id";
    public static final String KEY_SALE_DELIVERY_INVOICE_TOTAL_ITEMS = "total_items";
    public static final String KEY_SALE_DELIVERY_INVOICE_NUMBER = "invoice_number";
    public static final String KEY_SALE_DELIVERY_INVOICE_ID = "invoice_id";
    public static final String KEY_SALE_DELIVERY_INVOICE_SERIAL_NUMBER = "invoice_serial_number";
    /**
     * These values match the sale table's customer and biller column names, so code that reads
     * either table can use the same strings.
     */
    public static final String KEY_SALE_DELIVERY_INVOICE_CUSTOMER_ID = "customer_id";
    public static final String KEY_SALE_DELIVERY_INVOICE_CUSTOMER_NAME = "customer_name";
    public static final String KEY_SALE_DELIVERY_INVOICE_BILLER_ID = "biller_id";
    public static final String KEY_SALE_DELIVERY_INVOICE_BILLER_NAME = "biller_name";
    public static final String KEY_SALE_DELIVERY_INVOICE_NOTE = "note";
    public static final String KEY_SALE_DELIVERY_INVOICE_PAYMENT_STATUS = "payment_status";
    /**
     * Equal to KEY_SALE_DELIVERY_STATUS, which the delivery CREATE statement uses; both constants
     * name the same column.
     */
    public static final String KEY_SALE_DELIVERY_INVOICE_DELIVERY_STATUS = "delivery_status";
    public static final String KEY_SALE_DELIVERY_INVOICE_TOTAl = "total";
  	public static final String KEY_SALE_DELIVERY_INVOICE_PRODUCT_TAX = "product_tax";
  	public static final String KEY_SALE_DELIVERY_INVOICE_TOTAL_TAX = "total_tax";
  	public static final String KEY_SALE_DELIVERY_INVOICE_GRAND_TOTAL = "grand_total";
  	public static final String KEY_SALE_DELIVERY_INVOICE_CGST_TOTAL = "cgst_total";
    public static final String KEY_SALE_DELIVERY_INVOICE_SGST_TOTAL = "sgst_total";
    public static final String KEY_SALE_DELIVERY_INVOICE_IGST_TOTAL = "igst_total";
    public static final String KEY_SALE_DELIVERY_INVOICE_CESS_TOTAL = "cess_total";
    public static final String KEY_SALE_DELIVERY_INVOICE_COMPANY_ID = "company_id";
    /**
     * An INTEGER flag column with no default; rows inserted without it read NULL.
     */
    public static final String KEY_SALE_DELIVERY_IS_DELIVERY_STATUS_UPDATED = "is_delivery_status_updated";
    
    
    // Payment Table Columns names
    public static final String KEY_SALE_PAYMENT_ID = "id";
    /**
     * server_id is a separate INTEGER beside the local "id" key and has no UNIQUE constraint.
     */
    public static final String KEY_SALE_PAYMENT_SERVER_ID = "server_id";
    public static final String KEY_SALE_PAYMENT_DATE = "date";
    public static final String KEY_SALE_PAYMENT_COMPANY_ID = "company_id";
    public static final String KEY_SALE_PAYMENT_AMOUNT = "amount";
    public static final String KEY_SALE_PAYMENT_CC_HOLDER = "cc_holder";
    public static final String KEY_SALE_PAYMENT_CC_MONTH = "cc_month";
    public static final String KEY_SALE_PAYMENT_CC_NO = "cc_no";
    public static final String KEY_SALE_PAYMENT_CC_TYPE = "cc_type";
    public static final String KEY_SALE_PAYMENT_CC_YEAR = "cc_year";
    public static final String KEY_SALE_PAYMENT_CHEQUE_NUMBER = "cheque_number";
    public static final String KEY_SALE_PAYMENT_PAID_BY = "paid_by";
    public static final String KEY_SALE_PAYMENT_REFERENCE_NUMBER = "reference_number";
    /**
     * A payment carries two sale references, this one and offline_sale_id. Nothing in the schema
     * requires either to be set or to match an existing sale row.
     */
    public static final String KEY_SALE_PAYMENT_SERVER_SALE_ID = "server_sale_id";
    public static final String KEY_SALE_PAYMENT_OFFLINE_SALE_ID = "offline_sale_id";
    public static final String KEY_SALE_PAYMENT_SALESMAN_ID = "salesman_id";
    public static final String KEY_SALE_PAYMENT_IS_SYNC = "is_sync";
    /**
     * Added in schema version 2. It is the last column both in the CREATE statement and after the
     * ALTER in onUpgrade, so fresh and upgraded tables have the same column order.
     */
    public static final String KEY_SALE_PAYMENT_NOTE = "note";
    
    /**
     * Synchronized, so two threads calling at once cannot both see null and build two helpers.
     * Only the context from the first call is kept. For example, if the first call passes context
     * A and a later call passes context B, both get the helper built with A.
     */
    public static synchronized DatabaseHandler getHelper(Context context) {
		 
		// Checked under the class lock that synchronized takes; after the first call this is false
		// and the cached helper is returned without being rebuilt.
		if (inst== null)
			inst = new DatabaseHandler(context);
		 
			return inst;
		}

	
    /**
     * The constructor is public, so code that calls it directly gets a helper separate from the
     * one cached by getHelper.
     */
    public DatabaseHandler(Context context) {
        // Passes a null cursor factory, so the helper uses the default cursor. The file name and
        // version are given to the platform, which compares the version with the one stored in the
        // file on each open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * The helper calls this inside a transaction and records DATABASE_VERSION only if it returns
     * normally; if any statement throws, all of its work is rolled back and onCreate runs again on
     * the next open.
     */
    @Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	
    	// Logs at debug level only; it has no effect on the schema.
    	Log.d("in oncreate db", " in create db ");
    	
    	// "INTEGER PRIMARY KEY AUTOINCREMENT" makes id the rowid. With AUTOINCREMENT, a deleted
    	// row's id is not handed out again. The LONGTEXT and DOUBLE type names take TEXT and REAL
    	// affinity.
    	String CREATE_SALESMAN_ROUTE = "CREATE TABLE  IF NOT EXISTS " + TABLE_SALESMAN_ROUTE
                + "("
                + KEY_ROUTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ROUTE_START_DATE + " TEXT, "
                + KEY_ROUTE_END_DATE + " TEXT, "
                + KEY_ROUTE_DATA+" LONGTEXT,"
                + KEY_ROUTE_DISTANCE +" DOUBLE,"
                + KEY_ROUTE_IS_ALIVE + " INTEGER, "
                + KEY_ROUTE_IS_SYNCED + " INTEGER, "
                + KEY_ROUTE_SALESMAN_ID + " INTEGER "
                + ")";
        // execSQL runs one statement and throws SQLException if it is malformed, which aborts the
        // rest of onCreate.
        sqLiteDatabase.execSQL(CREATE_SALESMAN_ROUTE);
    	// The log tag is kept short by truncating the name; the full SQL text is the message.
    	Log.d("CREATE_SALESMAN_ROUTE_E",CREATE_SALESMAN_ROUTE);
        
        
        // Column order here matters only for positional INSERT statements; ContentValues-based
        // inserts match by name. The category columns use the KEY_PROD_CATEGORY constants, whose
        // values equal the KEY_PRODUCT_CATEGORY ones.
        String CREATE_PRODUCT_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_PRODUCT
                + "("
                + KEY_PROD_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PRODUCT_ID + " INTEGER, "
                + KEY_PRODUCT_COMPANY_ID + " INTEGER, "
                + KEY_PRODUCT_BARCODE + " VARCHAR, "
                + KEY_PRODUCT_NAME + " VARCHAR,"
                + KEY_PRODUCT_UNIT_ID + " INTEGER, "
                + KEY_PRODUCT_UNIT_NAME + " VARCHAR, "
                + KEY_PRODUCT_COST + " DOUBLE, "
                + KEY_PRODUCT_PRICE + " DOUBLE, "
                + KEY_PROD_CATEGORY_ID + " INTEGER, "
                + KEY_PROD_CATEGORY_NAME + " VARCHAR, "
                + KEY_PRODUCT_TAX_METHOD + " INTEGER, "
                + KEY_PRODUCT_TYPE + " VARCHAR, "
                + KEY_PRODUCT_BRAND_ID + " INTEGER, "
                + KEY_PRODUCT_BRAND_NAME + " VARCHAR, "
                + KEY_PRODUCT_WEIGHT + " DOUBLE, "
                + KEY_PRODUCT_MRP + " DOUBLE, "
                + KEY_PRODUCT_GST_RATE + " DOUBLE, "
                + KEY_PRODUCT_GST_NAME + " VARCHAR, "
                + KEY_PRODUCT_CESS + " DOUBLE, "
                + KEY_PRODUCT_MFG_ID + " INTEGER, "
                + KEY_PRODUCT_MFG_NAME + " VARCHAR, "
                + KEY_PRODUCT_ITEM_CODE + " INTEGER, "
                + KEY_PRODUCT_CGST_RATE + " DOUBLE, "
                + KEY_PRODUCT_SGST_RATE + " DOUBLE, "
                + KEY_PRODUCT_UNIT_PRICE + " DOUBLE, "
                + KEY_PRODUCT_DOZEN_PRICE + " DOUBLE, "
                + KEY_PRODUCT_CASE_PRICE + " DOUBLE, "
                + KEY_PRODUCT_CASE_SIZE + " DOUBLE, "
                + KEY_PRODUCT_LAST_UPDATED + " VARCHAR "
                + ")";
  
        // Runs after the route table; the statements share no dependency, so their order only
        // affects which table exists if a later one throws before the rollback.
        sqLiteDatabase.execSQL(CREATE_PRODUCT_TABLE);
        Log.d("CREATE_PRODUCT_TABLE",CREATE_PRODUCT_TABLE);
        
        // The customer table ends with the salesman column, named "user_id", and is_synced;
        // neither has a default.
        String CREATE_CUSTOMER_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_CUSTOMER 
                + "("
                + KEY_CUSTOMER_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CUSTOMER_ID + " INTEGER, "
                + KEY_CUSTOMER_COMPANY_ID + " INTEGER, "
                + KEY_CUSTOMER_GROUP_ID + " INTEGER, "
                + KEY_CUSTOMER_GROUP_NAME + " VARCHAR, "
                + KEY_CUSTOMER_BUSINESS_NAME + " VARCHAR, "
                + KEY_CUSTOMER_CONTACT_PERSON_NAME + " VARCHAR, "
                + KEY_CUSTOMER_GST_NO + " VARCHAR, "
                + KEY_CUSTOMER_ADDRESS + " VARCHAR, "
                + KEY_CUSTOMER_CITY + " VARCHAR, "
                + KEY_CUSTOMER_STATE + " VARCHAR, "
                + KEY_CUSTOMER_PIN_CODE + " VARCHAR, "
                + KEY_CUSTOMER_PHONE + " VARCHAR, "
                + KEY_CUSTOMER_EMAIL + " VARCHAR, "
                + KEY_CUSTOMER_LATITUDE + " DOUBLE, "
                + KEY_CUSTOMER_LONGITUDE + " DOUBLE, "
                + KEY_CUSTOMER_FSSAI_NO + " VARCHAR, "
                + KEY_CUSTOMER_BIT_ID + " INTEGER, "
                + KEY_CUSTOMER_LAST_UPDATED + " VARCHAR, "
                + KEY_CUSTOMER_SALESMAN_ID + " INTEGER, "
                + KEY_CUSTOMER_IS_SYNCED + " INTEGER"
                + ")";
        
        // Creates the customer table; IF NOT EXISTS leaves an existing table with the same name
        // untouched.
        sqLiteDatabase.execSQL(CREATE_CUSTOMER_TABLE);
        Log.d("CREATE_CUSTOMER_TABLE",CREATE_CUSTOMER_TABLE);
        
        // The sale table mixes REAL and INTEGER affinity among its totals. Under SQLite's type
        // affinity, a value written to an INTEGER column is kept as an integer only when it
        // converts without loss; otherwise it stays REAL.
        String CREATE_SALE_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_SALE
                + "("
                + KEY_SALE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SALE_DATE + " VARCHAR, "
                + KEY_SALE_CUSTOMER_ID + " INTEGER, "
                + KEY_SALE_CUSTOMER_NAME + " VARCHAR, "
                + KEY_SALE_BILLER_ID + " INTEGER, "
                + KEY_SALE_BILLER_NAME + " VARCHAR, "
                + KEY_SALE_NOTE + " VARCHAR, "
                + KEY_SALE_TOTAl + " DOUBLE, "
                + KEY_SALE_PRODUCT_TAX + " DOUBLE, "
                + KEY_SALE_TOTAL_TAX + " DOUBLE, "
                + KEY_SALE_PAYMENT_STATUS + " VARCHAR, "
                + KEY_SALE_GRAND_TOTAL + " DOUBLE, "
                + KEY_SALE_TOTAL_ITEMS + " INTEGER, "
                + KEY_SALE_CGST_TOTAL + " DOUBLE, "
                + KEY_SALE_SGST_TOTAL + " INTEGER, "
                + KEY_SALE_IGST_TOTAL + " DOUBLE, "
                + KEY_SALE_CESS_TOTAL + " INTEGER, "
                + KEY_SALE_COMPANY_ID + " DOUBLE, "
                + KEY_SALE_DELIVERY_STATUS + " INTEGER, "
                + KEY_SALE_OFFLINE_CUSTOMER_ID+" INTEGER ,"
                + KEY_SALE_LATITUDE + " DOUBLE, "
                + KEY_SALE_LONGITUDE + " DOUBLE "
                + ")";
  
        
        // Creates the sale table; no index is declared on customer_id or offline_customer_id.
        sqLiteDatabase.execSQL(CREATE_SALE_TABLE);
        
        // Logs the sale table's full CREATE text.
        Log.d("CREATE_SALE_TABLE",CREATE_SALE_TABLE);
        
        // The sale-line table has no index on sale_id, so fetching one sale's lines scans all line
        // rows.
        String CREATE_TABLE_SALE_TRANSACTION = "CREATE TABLE IF NOT EXISTS " + TABLE_SALE_TRANSACTION
                + "("
                + KEY_SALE_TRANS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SALE_TRANS_SALE_ID + " INTEGER, "
                + KEY_SALE_TRANS_PRODUCT_ID + " INTEGER, "
                + KEY_SALE_TRANS_PRODUCT_CODE + " VARCHAR, "
                + KEY_SALE_TRANS_PRODUCT_NAME + " VARCHAR, "
                + KEY_SALE_TRANS_PRODUCT_TYPE + " VARCHAR, "
                + KEY_SALE_TRANS_PRODUCT_NET_UNIT_PRICE + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_UNIT_PRICE + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_QUANTITY + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_TAX_RATE + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_TAX + " DOUBLE, "
                + KEY_SALE_TRANS_SUBTOTAL + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_MRP + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_REAL_UNIT_PRICE + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_UNIT_ID + " INTEGER, "
                + KEY_SALE_TRANS_PRODUCT_UNIT_QTY + " DOUBLE, "
                + KEY_SALE_TRANS_ITEM_UNIT_SIZE + " DOUBLE, "
                + KEY_SALE_TRANS_ITEMS_UNIT + " VARCHAR, "
                + KEY_SALE_TRANS_CGST_RATE + " DOUBLE, "
                + KEY_SALE_TRANS_SGST_RATE + " DOUBLE, "
                + KEY_SALE_TRANS_GST_CODE + " DOUBLE, "
                + KEY_SALE_TRANS_IGST_RATE + " DOUBLE, "
                + KEY_SALE_TRANS_CGST_AMT + " DOUBLE, "
                + KEY_SALE_TRANS_SGST_AMT + " DOUBLE, "
                + KEY_SALE_TRANS_IGST_AMT + " DOUBLE, "
                + KEY_SALE_TRANS_CESS_RATE + " DOUBLE, "
                + KEY_SALE_TRANS_CESS_AMT + " DOUBLE, "
                + KEY_SALE_TRANS_PRODUCT_TAX_METHOD + " INTEGER "
                + ")";
        
        // Creates the line table; a failure here rolls back every table created before it in this
        // call.
        sqLiteDatabase.execSQL(CREATE_TABLE_SALE_TRANSACTION);
        Log.d("CREATE_TABLE_SALE_TRANS",CREATE_TABLE_SALE_TRANSACTION);
        
        // Holds only an auto id and a TEXT timestamp column; nothing here limits it to a single
        // row.
        String CREATE_PRODUCT_SYNCED_ON_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_PRODUCT_SYNCED_ON 
                + "("
                + KEY_PRODUCT_SYNCED_ON_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PRODUCT_SYNCED_ON_DATE + " TEXT "
                + ")";
        
        // Creates the synced-on table.
        sqLiteDatabase.execSQL(CREATE_PRODUCT_SYNCED_ON_TABLE);
        Log.d("CREATE_PRODUCT_SYNCED_O",CREATE_PRODUCT_SYNCED_ON_TABLE);
        
        // The category table stores category_id separately from its own auto "id", with no UNIQUE
        // constraint on either the id or the name.
        String CREATE_PRODUCT_CATEGORY_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_PRODUCT_CATEGORY 
                   + "("
                   + KEY_PROD_CATEGORY_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                   + KEY_PROD_CATEGORY_ID + " INTEGER, "
                   + KEY_PROD_CATEGORY_NAME + " VARCHAR "
                   + ")";
           
           // Creates the category table; the indentation differs, but this still runs inside
           // onCreate.
           sqLiteDatabase.execSQL(CREATE_PRODUCT_CATEGORY_TABLE);
           Log.d("CREATE_PRODUCTS_CATEGO",CREATE_PRODUCT_CATEGORY_TABLE);
           
           
           // The state table's four columns are, in order, id, name, tin number and code. The
           // positional seed inserts that follow depend on exactly this order and count.
           String CREATE_STATE_CODE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_STATE_CODE 
        		   + "("
        		   +KEY_STATE_CODE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                   +KEY_STATE_CODE_STATE_NAME+ " TEXT , "
        		   +KEY_STATE_CODE_TIN_NUMBER+ " INTEGER, "
        		   +KEY_STATE_CODE_CODE+" TEXT "
        		   +")";
        // The table has to exist before the seed rows below; moving this after the inserts would
        // make them fail.
        sqLiteDatabase.execSQL(CREATE_STATE_CODE_TABLE);
        Log.d("CREATE_STATE_CODE_TABLE",CREATE_STATE_CODE_TABLE);
        
		// Seeds 37 fixed rows with positional INSERT ... VALUES, so each list must match the four
		// columns above. Adding a column would make every statement fail with a value-count error.
		// These run only in onCreate, so databases upgraded by onUpgrade keep whatever state rows
		// they already have.
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('1','Andaman and Nicobar Islands','35','AN')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('2','Andhra Pradesh','28','AP')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('3','Andhra Pradesh (New)','37','AD')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('4','Arunachal Pradesh','12','AR')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('5','Assam','18','AS')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('6','Bihar','10','BH')");
		// Values are quoted, but column affinity converts them: the id '7' is stored as integer 7,
		// and the INTEGER tinnumber '04' is stored as 4, so readers get 4, not the two-character
		// text.
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('7','Chandigarh','04','CH')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('8','Chattisgarh','22','CT')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('9','Dadra and Nagar Haveli','26','DN')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('10','Daman and Diu','25','DD')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('11','Delhi','07','DL')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('12','Goa','30','GA')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('13','Gujarat','24','GJ')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('14','Haryana','06','HR')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('15','Himachal Pradesh','02','HP')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('16','Jammu and Kashmir','01','JK')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('17','Jharkhand','20','JH')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('18','Karnataka','29','KA')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('19','Kerala','32','KL')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('20','Lakshadweep Islands','31','LD')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('21','Madhya Pradesh','23','MP')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('22','Maharashtra','27','MH')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('23','Manipur','14','MN')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('24','Meghalaya','17','ME')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('25','Mizoram','15','MI')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('26','Nagaland','13','NL')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('27','Odisha','21','OR')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('28','Pondicherry','34','PY')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('29','Punjab','03','PB')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('30','Rajasthan','08','RJ')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('31','Sikkim','11','SK')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('32','Tamil Nadu','33','TN')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('33','Telangana','36','TS')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('34','Tripura','16','TR')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('35','Uttar Pradesh','09','UP')");
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('36','Uttarakhand','05','UT')");
		// With AUTOINCREMENT, explicit ids update the table's sequence, so after this row with id
		// 37 the next row inserted without an id gets 38.
		sqLiteDatabase.execSQL("INSERT INTO "+ TABLE_STATE_CODE + " VALUES ('37','West Bengal','19','WB')");  
		
		
		// table for sale delivery/ Invoice
		
		String CREATE_TABLE_SALE_FOR_DELIVERY = "CREATE TABLE  IF NOT EXISTS " + TABLE_SALE_FOR_DELIVERY
                + "("
                + KEY_SALE_DELIVERY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SALE_DELIVERY_ASSIGN_ID + " INTEGER, "
                + KEY_SALE_DELIVERY_ASSIGN_DATE + " TEXT, "
                + KEY_SALE_DELIVERY_ASSIGN_PERSON_ID + " INTEGER,"
                + KEY_SALE_DELIVERY_ASSIGN_INVOICE_ID + " INTEGER,"
                + KEY_SALE_DELIVERY_INVOICE_ID + " INTEGER, "
                + KEY_SALE_DELIVERY_INVOICE_NUMBER + " TEXT,"
                + KEY_SALE_DELIVERY_INVOICE_DATE + " TEXT,"
                + KEY_SALE_DELIVERY_INVOICE_SERIAL_NUMBER + " TEXT, "
                + KEY_SALE_DELIVERY_INVOICE_CUSTOMER_ID + " INTEGER,"
                + KEY_SALE_DELIVERY_INVOICE_CUSTOMER_NAME + " TEXT,"
                + KEY_SALE_DELIVERY_INVOICE_BILLER_ID + " INTEGER,"
                + KEY_SALE_DELIVERY_INVOICE_BILLER_NAME + " TEXT,"
                + KEY_SALE_DELIVERY_INVOICE_NOTE + " TEXT,"
                + KEY_SALE_DELIVERY_INVOICE_TOTAl + " DOUBLE, "
                + KEY_SALE_DELIVERY_INVOICE_PRODUCT_TAX + " DOUBLE,"
                + KEY_SALE_DELIVERY_INVOICE_TOTAL_TAX + " DOUBLE, "
                + KEY_SALE_DELIVERY_INVOICE_GRAND_TOTAL + " DOUBLE,"
                + KEY_SALE_DELIVERY_INVOICE_PAYMENT_STATUS + " VARCHAR, "
                + KEY_SALE_DELIVERY_INVOICE_TOTAL_ITEMS + " INTEGER,"
                + KEY_SALE_DELIVERY_INVOICE_CGST_TOTAL + " DOUBLE, "
                + KEY_SALE_DELIVERY_INVOICE_SGST_TOTAL + " DOUBLE,"
                + KEY_SALE_DELIVERY_INVOICE_IGST_TOTAL + " DOUBLE, "
                + KEY_SALE_DELIVERY_INVOICE_CESS_TOTAL + " DOUBLE,"
                + KEY_SALE_DELIVERY_INVOICE_COMPANY_ID + " INTEGER, "
                + KEY_SALE_DELIVERY_STATUS + " INTEGER,"
                + KEY_SALE_DELIVERY_IS_DELIVERY_STATUS_UPDATED+ " INTEGER"
                + ")";
        // Creates the delivery table; its delivery-status column comes from
        // KEY_SALE_DELIVERY_STATUS, whose value is "delivery_status".
        sqLiteDatabase.execSQL(CREATE_TABLE_SALE_FOR_DELIVERY);
        // Logs the delivery table's CREATE text.
        Log.d("CREATE_TABLE_SALE_FOR_D",CREATE_TABLE_SALE_FOR_DELIVERY);
        
        //For payment table:
        
        String CREATE_TABLE_SALE_PAYMENT = "CREATE TABLE  IF NOT EXISTS " + TABLE_SALE_PAYMENT
                + "("
                + KEY_SALE_PAYMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SALE_PAYMENT_SERVER_ID + " INTEGER, "
                + KEY_SALE_PAYMENT_DATE + " TEXT, "
                + KEY_SALE_PAYMENT_SERVER_SALE_ID + " INTEGER, "
                + KEY_SALE_PAYMENT_OFFLINE_SALE_ID + " INTEGER, "
                + KEY_SALE_PAYMENT_REFERENCE_NUMBER + " TEXT, "
                + KEY_SALE_PAYMENT_AMOUNT + " DOUBLE, "
                + KEY_SALE_PAYMENT_PAID_BY + " TEXT, "
                + KEY_SALE_PAYMENT_CHEQUE_NUMBER+ " TEXT, "
                + KEY_SALE_PAYMENT_CC_NO + " TEXT, "
                + KEY_SALE_PAYMENT_CC_HOLDER + " TEXT, "
                + KEY_SALE_PAYMENT_CC_MONTH + " TEXT, "
                + KEY_SALE_PAYMENT_CC_YEAR + " TEXT, "
                + KEY_SALE_PAYMENT_CC_TYPE + " TEXT, "
                + KEY_SALE_PAYMENT_COMPANY_ID + " INTEGER, "
                + KEY_SALE_PAYMENT_IS_SYNC + " INTEGER, "
                + KEY_SALE_PAYMENT_SALESMAN_ID + " INTEGER, "
                + KEY_SALE_PAYMENT_NOTE + " TEXT "
                + ")";
  
        // Creates the payment table with the note column already present, so fresh installs at
        // version 2 never need onUpgrade's ALTER.
        sqLiteDatabase.execSQL(CREATE_TABLE_SALE_PAYMENT);
        // The last statement of onCreate. Once it returns, the helper commits the transaction and
        // stores DATABASE_VERSION in the file.
        Log.d("CREATE_TABLE_SALE_PAYME",CREATE_TABLE_SALE_PAYMENT);
	}
	
	/**
	 * Called only when DATABASE_VERSION is higher than the version stored on the device. Version 2
	 * adds the payment note; every other table and row stays as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each step is guarded by the version it introduced, so a later version can add its own
		// "oldVersion < 3" block after this one. A device jumping from 1 to 3 would then run both
		// blocks in order. Opening with a lower version than the stored one goes to the helper's
		// default onDowngrade, which throws.
		if (oldVersion < 2) {
			// Example: a file at version 1 opened with DATABASE_VERSION 2 calls onUpgrade(db, 1,
			// 2). Since 1 < 2, this appends note as the last column, and existing payment rows
			// read NULL for it. The column is added without NOT NULL or a default, which SQLite's
			// ADD COLUMN allows on a filled table.
			database.execSQL("ALTER TABLE " + TABLE_SALE_PAYMENT + " ADD COLUMN " + KEY_SALE_PAYMENT_NOTE + " TEXT");
		}
	}

}
