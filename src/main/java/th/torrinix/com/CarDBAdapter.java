/*
 * Stores cars and their fuel fill-ups, service records and other costs in one SQLite database,
 * plus three lists of saved description texts. A caller builds the adapter, calls open to set up
 * the writable connection held in db, then uses the insert, remove, get and update methods, which
 * each run one statement on that connection, and calls close at the end. Cars are keyed by number
 * plate. The fuel, service and other costs rows keep that plate in their car column under a
 * cascading foreign key, so deleting a car also deletes its records while foreign keys are on.
 * Queries return Cursors that the caller owns, and the per-car lists come sorted by date and then
 * by kilometers.
 */
package th.torrinix.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CarDBAdapter  {

	/* Database table name    */
	private static final String DATABASE_CARS_TABLE = "carsTable";
	/**
	 * These names are written into the database file the first time onCreate runs. Changing one
	 * without raising DATABASE_VERSION makes queries name a table that the existing file does not
	 * have.
	 */
	private static final String DATABASE_FUEL_TABLE = "fuelTable";
	private static final String DATABASE_SERVICES_TABLE = "servicesTable";
	private static final String DATABASE_OTHER_COSTS_TABLE = "otherCostsTable";
	private static final String DATABASE_SERVICE_FAVORITES_TABLE = "sfavoritesTable";		
	private static final String DATABASE_OTHER_COSTS_FAVORITES_TABLE = "otherCostsFavoritesTable";	
	private static final String DATABASE_FUEL_FAVORITES_TABLE = "fuelFavoritesTable";

	/* Car Table field names    */
	private static final String KEY_Number_Plate = "_number_plate";
	/**
	 * Manufacturer, model and year are all declared not null. The year column has integer
	 * affinity, so a numeric string such as "2010" passed to insertCarEntry is stored as the
	 * integer 2010.
	 */
	private static final String KEY_Car_Manufacturer = "manufacturer";
	private static final String KEY_Car_Model = "model";
	private static final String KEY_Car_M_Year = "manufactured_year";

	/* Fuel Table field names    */
	private static final String KEY_fuel_ID = "_id";
	/**
	 * fdate holds the long passed in by the caller, so the range queries below compare dates as
	 * plain numbers.
	 */
	private static final String KEY_fuel_date = "fdate";
	private static final String KEY_fuel_kilometers = "kilometers";
	private static final String KEY_fuel_liters = "liters";
	private static final String KEY_fuel_cost = "cost";
	private static final String KEY_fuel_distance = "distance";
	/**
	 * lt_100km is the only fuel number column that allows null, although insertFuelEntry always
	 * writes a double into it.
	 */
	private static final String KEY_fuel_lt_per_100km = "lt_100km";
	private static final String KEY_fuel_price = "price";
	private static final String KEY_fuel_info = "info";
	private static final String KEY_fuel_partial_fillup = "partial_fillup";
	/**
	 * Holds the number plate of the owning car and must match a row in the cars table while
	 * foreign keys are on.
	 */
	private static final String KEY_fuel_car = "car";

	/* Service Table field names    */
	private static final String KEY_service_ID = "_id";
	private static final String KEY_service_date = "sdate";
	private static final String KEY_service_cost = "cost";
	private static final String KEY_service_description = "description";
	private static final String KEY_service_kilometers = "kilometers";
	private static final String KEY_service_car = "car";

	/* Other costs Table field names    */
	private static final String KEY_other_costs_ID = "_id";
	private static final String KEY_other_costs_date = "date";
	private static final String KEY_other_costs_cost = "cost";
	private static final String KEY_other_costs_info = "info";
	/**
	 * Unlike the fuel and service tables, the other costs kilometers column is declared without
	 * not null. The kilometers range queries for other costs also skip rows whose kilometers is
	 * zero.
	 */
	private static final String KEY_other_costs_kilometers = "kilometers";
	private static final String KEY_other_costs_car = "car";

	/* Favorites Table field names    */
	private static final String KEY_sfavorite_ID = "_id";
	/**
	 * All three favorites tables use the same favorite_text column name, and each is a simple list
	 * of id and text.
	 */
	private static final String KEY_sfavorite_text = "favorite_text";
	
	private static final String KEY_other_costs_favorite_ID = "_id";
	private static final String KEY_other_costs_favorite_text = "favorite_text";
	
	private static final String KEY_fuel_favorite_ID = "_id";
	private static final String KEY_fuel_favorite_text = "favorite_text";	
	
	/**
	 * SQLiteOpenHelper keeps this file in the app's private databases directory.
	 */
	private static final String DATABASE_NAME = "myDatabase.db";
	/**
	 * Raising this runs onUpgrade, which drops every table and recreates them through onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The text primary key rejects a second car with the same plate. The table still has SQLite's
	 * hidden rowid, and that rowid is the number insert returns.
	 */
	private static final String DATABASE_CREATE =
		    "create table " + DATABASE_CARS_TABLE + " ("+KEY_Number_Plate+" text primary key, "
		    				+ KEY_Car_Manufacturer +" text not null,"
		    				+KEY_Car_Model+" text not null,"
		    				+KEY_Car_M_Year+" integer not null);";
	
	private static final String FUEL_DATABASE_CREATE =
		    "create table " + DATABASE_FUEL_TABLE + " ("
		    				+ KEY_fuel_ID + " integer primary key autoincrement, "
		    				+ KEY_fuel_date + " numeric not null,"
		    				+ KEY_fuel_kilometers + " integer not null,"
		    				+ KEY_fuel_liters + " numeric not null,"
		    				+ KEY_fuel_cost + " numeric not null,"
		    				+ KEY_fuel_distance + " numeric not null,"
		    				+ KEY_fuel_lt_per_100km + " numeric ,"
		    				+ KEY_fuel_price + " numeric not null,"
		    				+ KEY_fuel_info + " text,"
		    				+ KEY_fuel_partial_fillup + " numeric not null,"
		    				+ KEY_fuel_car + " text not null"
		    				+ ", FOREIGN KEY ("+KEY_fuel_car+") REFERENCES "+DATABASE_CARS_TABLE+" ("+KEY_Number_Plate+") ON DELETE CASCADE);";
	
	private static final String SERVICES_DATABASE_CREATE =
		    "create table " + DATABASE_SERVICES_TABLE + " ("
		    				+ KEY_service_ID + " integer primary key autoincrement, "
		    				+ KEY_service_date + " numeric not null,"
		    				+ KEY_service_kilometers + " integer not null,"
		    				+ KEY_service_cost + " numeric not null,"
		    				+ KEY_service_description + " text,"
		    				+ KEY_service_car + " text not null"
		    				+ ", FOREIGN KEY ("+KEY_service_car+") REFERENCES "+DATABASE_CARS_TABLE+" ("+KEY_Number_Plate+") ON DELETE CASCADE);";

	/**
	 * collate nocase makes = on favorite_text ignore ASCII case, so asking for "OIL CHANGE" finds
	 * a stored "Oil change". There is no unique constraint, so the same text can be stored more
	 * than once.
	 */
	private static final String SERVICES_FAVORITES_DATABASE_CREATE =
		    "create table " + DATABASE_SERVICE_FAVORITES_TABLE + " ("
		    				+ KEY_sfavorite_ID + " integer primary key autoincrement, "
		    				+ KEY_sfavorite_text + " text not null collate nocase);";	
	
	private static final String OTHER_COSTS_DATABASE_CREATE =
		    "create table " + DATABASE_OTHER_COSTS_TABLE + " ("
		    				+ KEY_other_costs_ID + " integer primary key autoincrement, "
		    				+ KEY_other_costs_date + " numeric not null,"
		    				+ KEY_other_costs_kilometers + " integer,"
		    				+ KEY_other_costs_cost + " numeric not null,"
		    				+ KEY_other_costs_info + " text,"
		    				+ KEY_other_costs_car + " text not null"
		    				+ ", FOREIGN KEY ("+KEY_other_costs_car+") REFERENCES "+DATABASE_CARS_TABLE+" ("+KEY_Number_Plate+") ON DELETE CASCADE);";
	
	private static final String OTHER_COSTS_FAVORITES_DATABASE_CREATE =
		    "create table " + DATABASE_OTHER_COSTS_FAVORITES_TABLE + " ("
		    				+ KEY_other_costs_favorite_ID + " integer primary key autoincrement, "
		    				+ KEY_other_costs_favorite_text + " text not null collate nocase);";

	private static final String FUEL_FAVORITES_DATABASE_CREATE =
		    "create table " + DATABASE_FUEL_FAVORITES_TABLE + " ("
		    				+ KEY_fuel_favorite_ID + " integer primary key autoincrement, "
		    				+ KEY_fuel_favorite_text + " text not null collate nocase);";	
	
	
	private final Context context; 
	/**
	 * Created in the constructor. It decides whether the file must be created or upgraded when
	 * open first asks for a database.
	 */
	private myDbHelper dbHelper;
	/**
	 * Only open sets this field, so calling close or any query, insert, update or remove method
	 * before open throws a NullPointerException.
	 */
	private SQLiteDatabase db;
	
/**
 * Only builds the helper. No file is opened or created until open calls getWritableDatabase.
 */
public CarDBAdapter(Context _context) 
	{
		this.context = _context;
		dbHelper = new myDbHelper(context, DATABASE_NAME, 
										null, DATABASE_VERSION);
	}  
	
	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade when
	 * DATABASE_VERSION is higher than the stored version. It throws if the database cannot be
	 * opened. Returning this allows chaining such as new CarDBAdapter(ctx).open().
	 */
	public CarDBAdapter  open() throws SQLException 
	{
		db = dbHelper.getWritableDatabase();
		
		/* Enable foreign keys */
		if(!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
		
		return this;
	}
	
	public void close() 
	{
		// After this, db still points at the closed database, so open must run again before the
		// adapter is used.
		db.close();
	}
	
	 /**
	  * Returns the new rowid, or -1 when the insert fails. Examples are a plate that already
	  * exists or a null manufacturer, model or year.
	  */
	 public long insertCarEntry(String number_plate, String car_manufacturer, String car_model, String car_m_year) 
	{
		 ContentValues car_values = new ContentValues();
		 car_values.put(KEY_Number_Plate, number_plate);
		 car_values.put(KEY_Car_Manufacturer, car_manufacturer);
		 car_values.put(KEY_Car_Model, car_model);
		 car_values.put(KEY_Car_M_Year, car_m_year);
		 return db.insert(DATABASE_CARS_TABLE, null, car_values);
	}
	 
	 /**
	  * kilometers goes into an integer column, so 50000.0 is stored as 50000 while 50000.5 stays a
	  * real. The insert returns -1 when car names no stored plate and foreign keys are on. info
	  * may be null.
	  */
	 public long insertFuelEntry(long date, double kilometers, double liters, double cost, double distance
			 					,double lt_per_100km, double price, String info, int partial, String car) 
	 {
		 ContentValues fuel_values = new ContentValues();
		 fuel_values.put(KEY_fuel_date, date);
		 fuel_values.put(KEY_fuel_kilometers, kilometers);
		 fuel_values.put(KEY_fuel_liters, liters);
		 fuel_values.put(KEY_fuel_cost, cost);
		 fuel_values.put(KEY_fuel_distance, distance);
		 fuel_values.put(KEY_fuel_lt_per_100km, lt_per_100km);
		 fuel_values.put(KEY_fuel_price, price);
		 fuel_values.put(KEY_fuel_info, info);
		 fuel_values.put(KEY_fuel_partial_fillup, partial);
		 fuel_values.put(KEY_fuel_car, car);
		  
		 return db.insert(DATABASE_FUEL_TABLE, null, fuel_values);
	 }
	  
	 /**
	  * info is written to the description column. Like the other child inserts, it needs car to
	  * match an existing plate.
	  */
	 public long insertServiceEntry(long date, double kilometers, double cost, String info, String car) 
	 {
		 ContentValues service_values = new ContentValues();
		 service_values.put(KEY_service_date, date);
		 service_values.put(KEY_service_kilometers, kilometers);
		 service_values.put(KEY_service_cost, cost);
		 service_values.put(KEY_service_description, info);
		 service_values.put(KEY_service_car, car);

		  
		 return db.insert(DATABASE_SERVICES_TABLE, null, service_values);
	 }
	 
	 /**
	  * kilometers may be 0 here. The date-and-kilometers range queries for other costs leave out
	  * rows with zero kilometers.
	  */
	 public long insertOtherCostsEntry(long date, double kilometers, double cost, String info, String car) 
	 {
		 ContentValues other_costs_values = new ContentValues();
		 other_costs_values.put(KEY_other_costs_date, date);
		 other_costs_values.put(KEY_other_costs_kilometers, kilometers);
		 other_costs_values.put(KEY_other_costs_cost, cost);
		 other_costs_values.put(KEY_other_costs_info, info);
		 other_costs_values.put(KEY_other_costs_car, car);

		 return db.insert(DATABASE_OTHER_COSTS_TABLE, null, other_costs_values);
	 }
	 
	 /**
	  * Does not check for duplicates. getServiceFavoriteEntries can tell whether the text is
	  * already stored. A null favorite breaks the not null rule and gives -1.
	  */
	 public long insertServiceFavoriteEntry(String favorite) 
	 {
		 ContentValues favorite_values = new ContentValues();
		 favorite_values.put(KEY_sfavorite_text, favorite);
		 
		 return db.insert(DATABASE_SERVICE_FAVORITES_TABLE, null, favorite_values);
	 }
	 
	public long insertFuelFavoriteEntry(String favorite) 
	 {
		 ContentValues favorite_values = new ContentValues();
		 favorite_values.put(KEY_fuel_favorite_text, favorite);
		 
		 return db.insert(DATABASE_FUEL_FAVORITES_TABLE, null, favorite_values);
	 }

	 public long insertOtherCostsFavoriteEntry(String favorite) 
	 {
		 ContentValues favorite_values = new ContentValues();
		 favorite_values.put(KEY_other_costs_favorite_text, favorite);
		 
		 return db.insert(DATABASE_OTHER_COSTS_FAVORITES_TABLE, null, favorite_values);
	 }
	 
	
	/**
	 * Matches car exactly with = and returns true when at least one row was deleted, or false when
	 * the car had no fuel rows.
	 */
	public boolean removeAllFuelEntries(String number_plate) 
	{
	    String where = KEY_fuel_car+"=?";
	    return db.delete(DATABASE_FUEL_TABLE, where, new String[] { String.valueOf(number_plate) }) > 0;
	}
	
	public boolean removeAllServiceEntries(String number_plate) 
	{
	    String where = KEY_service_car+"=?";
	    return db.delete(DATABASE_SERVICES_TABLE, where, new String[] { String.valueOf(number_plate) }) > 0;
	}
	
	public boolean removeAllOtherCostsEntries(String number_plate) 
	{
	    String where = KEY_other_costs_car+"=?";
	    return db.delete(DATABASE_OTHER_COSTS_TABLE, where, new String[] { String.valueOf(number_plate) }) > 0;
	}
	 
	/**
	 * With foreign keys on, this delete cascades to every fuel, service and other costs row whose
	 * car is this plate. The removeAll methods are then not needed for this car.
	 */
	public boolean removeCarEntry(String number_plate) 
	{
	    String where = KEY_Number_Plate + "=?";	    
	    return db.delete(DATABASE_CARS_TABLE, where, new String[] { String.valueOf(number_plate) }) > 0;
	}
	
	/**
	 * The long id is written straight into the where clause. The result is false when no row has
	 * that id.
	 */
	public boolean removeFuelEntry(long rowIndex) 
	{
	    String where = KEY_fuel_ID + "=" + rowIndex;
	    return db.delete(DATABASE_FUEL_TABLE, where, null) > 0;
	}
	
	public boolean removeServiceEntry(long rowIndex) 
	{
	    String where = KEY_service_ID + "=" + rowIndex;
	    return db.delete(DATABASE_SERVICES_TABLE, where, null) > 0;
	}
	
	public boolean removeOtherCostsEntry(long rowIndex) 
	{
	    String where = KEY_other_costs_ID + "=" + rowIndex;
	    return db.delete(DATABASE_OTHER_COSTS_TABLE, where, null) > 0;
	}
	
	public boolean removeFuelFavoriteEntry(long rowIndex) 
	{
	    String where = KEY_fuel_favorite_ID + "=" + rowIndex;
	    return db.delete(DATABASE_FUEL_FAVORITES_TABLE, where, null) > 0;
	}
	
	public boolean removeServiceFavoriteEntry(long rowIndex) 
	{
	    String where = KEY_sfavorite_ID + "=" + rowIndex;
	    return db.delete(DATABASE_SERVICE_FAVORITES_TABLE, where, null) > 0;
	}
	
	public boolean removeOtherCostsFavoriteEntry(long rowIndex) 
	{
	    String where = KEY_other_costs_favorite_ID + "=" + rowIndex;
	    return db.delete(DATABASE_OTHER_COSTS_FAVORITES_TABLE, where, null) > 0;
	}
	
	/**
	 * Returns the whole table in no set order.
	 */
	public Cursor getAllCarEntries() 
	{
	    return db.query(DATABASE_CARS_TABLE, 
		    new String[] { KEY_Number_Plate, KEY_Car_Manufacturer, 
	    				   KEY_Car_Model, KEY_Car_M_Year }, 
		    null, null, null, null, null);
	}
	
	/**
	 * Covers every car. getCarFuelEntries returns one car's rows in date order.
	 */
	public Cursor getAllFuelEntries() 
	{
	    return db.query(DATABASE_FUEL_TABLE, 
		    new String[] { KEY_fuel_ID, KEY_fuel_date, 
	    				   KEY_fuel_kilometers, KEY_fuel_liters,
	    				   KEY_fuel_cost, KEY_fuel_distance,
	    				   KEY_fuel_lt_per_100km ,KEY_fuel_price,
	    				   KEY_fuel_info ,KEY_fuel_partial_fillup,
	    				   KEY_fuel_car }, 
		    null, null, null, null, null);
	}
	
	/**
	 * The same applies to the service and other costs favorites methods below. They return every
	 * row, id and text, with no ordering.
	 */
	public Cursor getAllFuelFavoritesEntries() 
	{
	    return db.query(DATABASE_FUEL_FAVORITES_TABLE, 
		    new String[] { KEY_fuel_favorite_ID, KEY_fuel_favorite_text}, 
		    null, null, null, null, null);
	}
		
	public Cursor getAllServiceFavoritesEntries() 
	{
	    return db.query(DATABASE_SERVICE_FAVORITES_TABLE, 
		    new String[] { KEY_sfavorite_ID, KEY_sfavorite_text}, 
		    null, null, null, null, null);
	}
	
	public Cursor getAllOtherCostsFavoritesEntries() 
	{
	    return db.query(DATABASE_OTHER_COSTS_FAVORITES_TABLE, 
		    new String[] { KEY_other_costs_favorite_ID, KEY_other_costs_favorite_text}, 
		    null, null, null, null, null);
	}
	
	// Get a specific car's fuel entries :o)
	public Cursor getCarFuelEntries(String car) throws SQLException 
	{
	    // Matches car exactly with =. Rows are ordered by fdate and then kilometers, so two
	    // fill-ups on the same date come out in odometer order.
	    Cursor mCursor =
		    db.query(false, DATABASE_FUEL_TABLE,
			    new String[] { KEY_fuel_ID, KEY_fuel_date, 
	    		   				KEY_fuel_kilometers, KEY_fuel_liters,
	    		   				KEY_fuel_cost, KEY_fuel_distance,
	    		   				KEY_fuel_lt_per_100km, KEY_fuel_price,
	    		   				KEY_fuel_info, KEY_fuel_partial_fillup,
	    		   				KEY_fuel_car
	    		   				},
			    KEY_fuel_car + "=?",
			    new String[] { car }, null, null, KEY_fuel_date+","+KEY_fuel_kilometers,
			    null);
	    if (mCursor != null) 
	    {
	    	// This puts the cursor on the first row so the caller can read it at once. With no
	    	// rows, moveToFirst returns false, so check getCount or the return value before
	    	// reading columns.
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getFuelFavoriteEntries(String text) throws SQLException 
	{
	    // Because the column uses nocase collation, this equality ignores ASCII case. A non-empty
	    // result means the text is already stored.
	    Cursor mCursor =
		    db.query(false, DATABASE_FUEL_FAVORITES_TABLE,
			    new String[] { KEY_fuel_favorite_ID, KEY_fuel_favorite_text},
			    KEY_fuel_favorite_text + "=?",
			    new String[] { text }, null, null, null, null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getServiceFavoriteEntries(String text) throws SQLException 
	{
	    Cursor mCursor =
		    db.query(false, DATABASE_SERVICE_FAVORITES_TABLE,
			    new String[] { KEY_sfavorite_ID, KEY_sfavorite_text},
			    KEY_sfavorite_text + "=?",
			    new String[] { text }, null, null, null, null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
		
	public Cursor getOtherCostsFavoriteEntries(String text) throws SQLException 
	{
	    Cursor mCursor =
		    db.query(false, DATABASE_OTHER_COSTS_FAVORITES_TABLE,
			    new String[] { KEY_other_costs_favorite_ID, KEY_other_costs_favorite_text},
			    KEY_other_costs_favorite_text + "=?",
			    new String[] { text }, null, null, null, null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
		
	// Get a specific car's service entries :o)
	public Cursor getCarServiceEntries(String car) throws SQLException 
	{
	    // Same filtering and date-then-kilometers ordering as getCarFuelEntries, but over the
	    // service table.
	    Cursor mCursor =
		    db.query(false, DATABASE_SERVICES_TABLE,
			    new String[] { KEY_service_ID, KEY_service_date, 
	    		   				KEY_service_kilometers, KEY_service_cost,
	    		   				KEY_service_description, KEY_service_car},
			    KEY_service_car + "=?",
			    new String[] { car }, null, null, KEY_service_date+","+KEY_service_kilometers, null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
		
	// Get a specific car's other cost entries :o)
	public Cursor getCarOtherCostsEntries(String car) throws SQLException 
	{
	    Cursor mCursor =
		    db.query(false, DATABASE_OTHER_COSTS_TABLE,
			    new String[] { KEY_other_costs_ID, KEY_other_costs_date, 
	    		   				KEY_other_costs_kilometers, KEY_other_costs_cost,
	    		   				KEY_other_costs_info, KEY_other_costs_car},
			    KEY_other_costs_car + "=?",
			    new String[] { car }, null, null, KEY_other_costs_date+","+KEY_other_costs_kilometers, null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getCarServiceEntry(long rowIndex) throws SQLException 
	{
	    // Gives at most one row, because _id is the primary key. The cursor is already moved to
	    // that row when it exists.
	    Cursor mCursor =
		    db.query(false, DATABASE_SERVICES_TABLE,
			    new String[] { KEY_service_ID, KEY_service_date, 
	    		   				KEY_service_kilometers, KEY_service_cost,
	    		   				KEY_service_description, KEY_service_car},
		    	KEY_service_ID + "=" + rowIndex, null,
		    	null, null, null,null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getselectedCarEntry(String number_plate) throws SQLException 
	{ 
		// LIKE makes this match ignore ASCII case, and % or _ in the plate act as wildcards,
		// unlike the = in getCarEntry. The cursor is returned without moveToFirst.
		return db.rawQuery("SELECT * FROM " + DATABASE_CARS_TABLE + 
		" WHERE " + KEY_Number_Plate + " LIKE ?", new String[] { String.valueOf(number_plate) });	    
	}
	
	// Get a specific fuel entry :o)
	public Cursor getCarFuelEntry(long rowIndex) throws SQLException 
	{
	    // Returns only id, date, kilometers, liters, cost, info, partial flag and car.
	    // getColumnIndex gives -1 for distance, lt_100km and price on this cursor.
	    Cursor mCursor =
		    db.query(false, DATABASE_FUEL_TABLE,
			    new String[] { KEY_fuel_ID, KEY_fuel_date, 
	    		   				KEY_fuel_kilometers, KEY_fuel_liters,
	    		   				KEY_fuel_cost, KEY_fuel_info, 
	    		   				KEY_fuel_partial_fillup,KEY_fuel_car
	    		   				},
		    	KEY_fuel_ID + "=" + rowIndex, null,
		    	null, null, null,null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getCarOtherCostsEntry(long rowIndex) throws SQLException 
	{
	    Cursor mCursor =
		    db.query(false, DATABASE_OTHER_COSTS_TABLE,
			    new String[] { KEY_other_costs_ID, KEY_other_costs_date, 
	    		   				KEY_other_costs_kilometers, KEY_other_costs_cost,
	    		   				KEY_other_costs_info, KEY_other_costs_car},
		    	KEY_other_costs_ID + "=" + rowIndex, null,
		    	null, null, null,null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	public Cursor getFuelEntriesByDate(String selected_car, long date1, long date2 ) 
	{ 
		// BETWEEN includes both ends: date1 100 and date2 200 return rows dated 100, 150 and 200.
		// If date1 is greater than date2, nothing is returned. The car match uses LIKE.
		return db.rawQuery("SELECT * FROM " + DATABASE_FUEL_TABLE + 
				" WHERE car LIKE ? AND fdate"
				+ " BETWEEN "+date1+" AND "+date2
				+" ORDER BY "+KEY_fuel_date+", "+ KEY_fuel_kilometers ,new String[] { selected_car } );	    
	}
	
	public Cursor getServiceEntriesByDate(String selected_car, long date1, long date2 ) 
	{ 
		return db.rawQuery("SELECT * FROM " + DATABASE_SERVICES_TABLE + 
		" WHERE car LIKE ? AND "+KEY_service_date
		+ " BETWEEN "+date1+" AND "+date2
		+" ORDER BY "+KEY_service_date+", "+ KEY_service_kilometers ,new String[] { selected_car } );	    
	}
	
	public Cursor getOtherCostsEntriesByDate(String selected_car, long date1, long date2 ) 
	{ 
		return db.rawQuery("SELECT * FROM " + DATABASE_OTHER_COSTS_TABLE + 
		" WHERE car LIKE ? AND "+KEY_other_costs_date
		+ " BETWEEN "+date1+" AND "+date2
		+" ORDER BY "+KEY_other_costs_date+", "+ KEY_other_costs_kilometers ,new String[] { selected_car } );	    
	}
	
	// Get fuel entries with date bigger and kilometers lower    
	public Cursor getFuelEntriesBiggerDateAndLowerKilometers(String car,long date,double kilometers) 
	{ 
		// Finds rows that are later than date but show fewer kilometers. With date 1000 and
		// kilometers 50000, a row at 1200 with 49000 km is returned. A row at 1200 with exactly
		// 50000 km is not, because both tests are strict.
		return db.rawQuery("SELECT * FROM " + DATABASE_FUEL_TABLE + 
		" WHERE car LIKE ? AND "+KEY_fuel_date+" "+ " >"+date+" AND "+KEY_fuel_kilometers
		+" <"+kilometers ,new String[] { car } );	    
	}
	
	// Get fuel entries with date lower and kilometers bigger    
	public Cursor getFuelEntriesLowerDateAndBiggerKilometers(String car,long date,double kilometers) 
	{ 
		// The mirror of the previous query. With date 1000 and kilometers 50000, a row at 800 with
		// 51000 km is returned.
		return db.rawQuery("SELECT * FROM " + DATABASE_FUEL_TABLE + 
		" WHERE car LIKE ? AND "+KEY_fuel_date+" "+ " <"+date+" AND "+KEY_fuel_kilometers
		+" >"+kilometers ,new String[] { car } );	    
	}
	
	// Get other costs entries with date bigger and kilometers lower    
	public Cursor getOtherCostsEntriesBiggerDateAndLowerKilometers(String car,long date,double kilometers) 
	{ 
		// The extra kilometers > 0 test drops rows stored with zero kilometers. Rows with null
		// kilometers fail the < test anyway, because SQL comparisons with null are never true.
		return db.rawQuery("SELECT * FROM " + DATABASE_OTHER_COSTS_TABLE + 
		" WHERE car LIKE ? AND "+KEY_other_costs_date+" "+ " >"+date+" AND "+KEY_other_costs_kilometers
		+" < "+kilometers +" AND "+KEY_other_costs_kilometers +" >0" ,new String[] { car } );	    
	}
	
	// Get other costs entries with date lower and kilometers bigger    
	public Cursor getOtherCostsEntriesLowerDateAndBiggerKilometers(String car,long date,double kilometers) 
	{ 
		// Same as the fuel version, but with the kilometers > 0 filter. A row at date 800 with 0
		// km is never returned, whatever kilometers is passed.
		return db.rawQuery("SELECT * FROM " + DATABASE_OTHER_COSTS_TABLE + 
		" WHERE car LIKE ? AND "+KEY_other_costs_date+" "+ " <"+date+" AND "+KEY_other_costs_kilometers
		+" > "+kilometers+" AND "+KEY_other_costs_kilometers +" >0" , new String[] { car } );	    
	}
	
	// Get service entries with date bigger and kilometers lower    
	public Cursor getServiceEntriesBiggerDateAndLowerKilometers(String car,long date,double kilometers) 
	{ 
		return db.rawQuery("SELECT * FROM " + DATABASE_SERVICES_TABLE + 
		" WHERE car LIKE ? AND "+KEY_service_date+" "+ " >"+date+" AND "+KEY_service_kilometers
		+" <"+kilometers ,new String[] { car } );	    
	}
	
	// Get service entries with date lower and kilometers bigger    
	public Cursor getServiceEntriesLowerDateAndBiggerKilometers(String car,long date,double kilometers) 
	{ 
		// Both comparisons are strict, as in the fuel and other costs versions.
		return db.rawQuery("SELECT * FROM " + DATABASE_SERVICES_TABLE + 
		" WHERE car LIKE ? AND "+KEY_service_date+" "+ " <"+date+" AND "+KEY_service_kilometers
		+" >"+kilometers ,new String[] { car } );	    
	}
	
	public Cursor getOtherCostsEntriesByDesc(String selected_car, String desc)
	{ 
		// desc is wrapped in % so any row whose info contains it matches, ignoring ASCII case. For
		// example, "tyre" finds "New tyres". Rows with null info never match LIKE.
		return db.rawQuery("SELECT * FROM " + DATABASE_OTHER_COSTS_TABLE + 
		" WHERE car LIKE ? AND "+KEY_other_costs_info+" LIKE ? ORDER BY " 
		+KEY_other_costs_date+", "+KEY_other_costs_kilometers  , new String[] { selected_car, "%"+desc+"%" } );	
	}
	
	public Cursor getOtherCostsEntriesByDateNDesc(String selected_car, long date1, long date2,String desc) 
	{ 
		// Combines the substring match on info with an inclusive BETWEEN on date, under the same
		// ordering.
		return db.rawQuery("SELECT * FROM " + DATABASE_OTHER_COSTS_TABLE + 
		" WHERE car LIKE ? AND "+KEY_other_costs_info+" LIKE ? AND "+KEY_other_costs_date
		+ " BETWEEN "+date1+" AND "+date2+" ORDER BY " 
		+KEY_other_costs_date+" , "+KEY_other_costs_kilometers  ,new String[] { selected_car ,"%"+desc+"%"  });	    
	}
	
	public Cursor getServiceEntriesByDesc(String selected_car, String desc)
	{ 
		// Searches the description column, not an info column. Otherwise it behaves like the other
		// costs version.
		return db.rawQuery("SELECT * FROM " + DATABASE_SERVICES_TABLE + 
		" WHERE car LIKE ? AND "+KEY_service_description+" LIKE ? ORDER BY " 
		+KEY_service_date+", "+KEY_service_kilometers  , new String[] { selected_car, "%"+desc+"%" } );	
	}
	
	public Cursor getServiceEntriesByDateNDesc(String selected_car, long date1, long date2,String desc) 
	{ 
		return db.rawQuery("SELECT * FROM " + DATABASE_SERVICES_TABLE + 
		" WHERE car LIKE ? AND "+KEY_service_description+" LIKE ? AND "+KEY_service_date
		+ " BETWEEN "+date1+" AND "+date2+" ORDER BY " 
		+KEY_service_date+", "+KEY_service_kilometers  ,new String[] { selected_car ,"%"+desc+"%"  });	    
	}
	
	public Cursor getFuelEntriesByDesc(String selected_car, String desc)
	{ 
		return db.rawQuery("SELECT * FROM " + DATABASE_FUEL_TABLE + 
		" WHERE car LIKE ? AND "+KEY_fuel_info+" LIKE ? ORDER BY " 
		+KEY_fuel_date+", "+KEY_fuel_kilometers  , new String[] { selected_car, "%"+desc+"%" } );	
	}
	
	public Cursor getFuelEntriesByDateNDesc(String selected_car, long date1, long date2,String desc) 
	{ 
		// Here the info column of the fuel table is searched, with both date bounds inclusive.
		return db.rawQuery("SELECT * FROM " + DATABASE_FUEL_TABLE + 
		" WHERE car LIKE ? AND "+KEY_fuel_info+" LIKE ? AND "+KEY_fuel_date
		+ " BETWEEN "+date1+" AND "+date2+" ORDER BY " 
		+KEY_fuel_date+", "+KEY_fuel_kilometers  ,new String[] { selected_car,"%"+desc+"%"  });	    
	}
	
	public Cursor getCarEntry(String rowIndex) throws SQLException 
	{
	    // rowIndex is matched exactly against the number plate. Since the plate is the primary
	    // key, the cursor has at most one row, and it is already moved to that row.
	    Cursor mCursor =
		    db.query(false, DATABASE_CARS_TABLE,
			    new String[] { KEY_Number_Plate, KEY_Car_Manufacturer, 
	    		   				KEY_Car_Model, KEY_Car_M_Year },
		    	KEY_Number_Plate + "=?", new String[] { rowIndex },
		    	null, null, null,null);
	    if (mCursor != null) 
	    {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	}
	
	/**
	 * The plate is only used in the where clause and is not written, so this cannot change a car's
	 * key. The result is 1 when the car exists and 0 otherwise.
	 */
	public int updateCarEntry(String number_plate, String car_manufacturer, 
			String car_model, String car_m_year) 
	{
	    String where = KEY_Number_Plate + "=?";
	    
	    ContentValues car_values = new ContentValues();
		car_values.put(KEY_Car_Manufacturer, car_manufacturer);
		car_values.put(KEY_Car_Model, car_model);
		car_values.put(KEY_Car_M_Year, car_m_year);
	    
		int rowCount = db.update(DATABASE_CARS_TABLE, car_values, where, new String[] { String.valueOf(number_plate) }); 
		return rowCount;
	}
	
	/**
	 * Only date, kilometers, liters, cost, info and the partial flag are written. distance,
	 * lt_100km, price and car keep their stored values. The result is 0 when no row has that
	 * index.
	 */
	public int updateFuelEntry(long index, long date, double kilometers, 
			double liters, double cost, String description, int partial) 
	{
	    String where = KEY_fuel_ID + "=" + String.valueOf(index);
	    
	    ContentValues fuel_values = new ContentValues();
		fuel_values.put(KEY_fuel_date, date);
		fuel_values.put(KEY_fuel_kilometers, kilometers);
		fuel_values.put(KEY_fuel_liters, liters);
		fuel_values.put(KEY_fuel_cost, cost);
		fuel_values.put(KEY_fuel_info, description);
		fuel_values.put(KEY_fuel_partial_fillup,partial);
	    
		int rowCount = db.update(DATABASE_FUEL_TABLE, fuel_values, where, null); 
		return rowCount;
	}
	
	/**
	 * Rewrites date, kilometers, cost and description. car is left as it is.
	 */
	public int updateServiceEntry(long index, long date, double kilometers, double cost, String description) 
	{
	    String where = KEY_service_ID + "=" + String.valueOf(index);
	    
	    ContentValues service_values = new ContentValues();
	    service_values.put(KEY_service_date, date);
	    service_values.put(KEY_service_kilometers, kilometers);
	    service_values.put(KEY_service_cost, cost);
	    service_values.put(KEY_service_description, description);
	    
		int rowCount = db.update(DATABASE_SERVICES_TABLE, service_values, where, null); 
		return rowCount;
	}
	
	public int updateOtherCostsEntry(long index, long date, double kilometers, double cost, String description) 
	{
	    // The id is written into the where clause. The return value counts changed rows, which is
	    // 0 or 1.
	    String where = KEY_other_costs_ID + "=" + String.valueOf(index);
	    
	    ContentValues other_costs_values = new ContentValues();
	    other_costs_values.put(KEY_other_costs_date, date);
	    other_costs_values.put(KEY_other_costs_kilometers, kilometers);
	    other_costs_values.put(KEY_other_costs_cost, cost);
	    other_costs_values.put(KEY_other_costs_info, description);
	    
		int rowCount = db.update(DATABASE_OTHER_COSTS_TABLE, other_costs_values, where, null); 
		return rowCount;
	}
	
	
	/**
	 * A static nested class, so it holds no reference to the adapter. It reads the outer class's
	 * static SQL strings directly.
	 */
	private static class myDbHelper extends SQLiteOpenHelper {
		
		
		public myDbHelper(Context context, String name,
							SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one. 
		@Override
		public void onCreate(SQLiteDatabase _db) 
		{
			// Creates the cars table first and then the tables whose foreign keys point at it. The
			// favorites tables stand alone.
			_db.execSQL(DATABASE_CREATE);
			_db.execSQL(FUEL_DATABASE_CREATE);
			_db.execSQL(SERVICES_DATABASE_CREATE);
			_db.execSQL(SERVICES_FAVORITES_DATABASE_CREATE);
			_db.execSQL(OTHER_COSTS_DATABASE_CREATE);
			_db.execSQL(OTHER_COSTS_FAVORITES_DATABASE_CREATE);
			_db.execSQL(FUEL_FAVORITES_DATABASE_CREATE);
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to 
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) 
		{
			// Log the version upgrade.
			Log.w("TaskDBAdapter", "Upgrading database from version " + 
								_oldVersion + " to " +
								_newVersion + ", which will destroy all old data");
			
			// Every table that onCreate makes is dropped first, the cars table last since the
			// others reference it.
			for (String table : new String[] {DATABASE_FUEL_TABLE, DATABASE_SERVICES_TABLE, DATABASE_OTHER_COSTS_TABLE,
					DATABASE_SERVICE_FAVORITES_TABLE, DATABASE_OTHER_COSTS_FAVORITES_TABLE, DATABASE_FUEL_FAVORITES_TABLE, DATABASE_CARS_TABLE}) {
				// IF EXISTS lets the loop pass over any table the existing file does not contain.
				_db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			// Create a new one.
			onCreate(_db);
		}
	}
}
