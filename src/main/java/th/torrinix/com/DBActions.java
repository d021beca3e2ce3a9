/*
 * Looks up cars through CarDBAdapter and returns them as small Car holders, and copies the app's
 * SQLite database file to and from a backup folder on external storage. The constructor stores its
 * adapter in a static field, so every instance uses the adapter created last. Each lookup opens
 * the adapter, reads one cursor, and closes the cursor and the database before it returns. The
 * static backup, restore and version-check methods each build the same two paths: the live
 * database under the data directory and the backup file under BACKUP_FOLDER. checkDbVersion
 * reports whether both files carry the same schema version number.
 */
package th.torrinix.com;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBActions {
	
	private final Context context;
	/**
	 * This is appended to Environment.getDataDirectory() to give the path of the live database
	 * file.
	 */
	public static final String SOURCE_DATABASE = "/data/th.torrinix.com/databases/myDatabase.db";
	/**
	 * Static and shared, so constructing any DBActions replaces the adapter used by all existing
	 * instances.
	 */
	private static CarDBAdapter db;
	public static final String BACKUP_FOLDER = "/CMCar_Backup_folder";
	public static final String filename = "CMCar_backup.db";
	public static final String file_destination = "CMCar_Backup_folder";
    private static File file;

	public DBActions(Context _context) {
		this.context = _context;
		db = new CarDBAdapter(context);
	}

	/**
	 * A Car whose lookup found no row keeps both fields null, so callers get an empty Car rather
	 * than null.
	 */
	public class Car {
		String carName;
		public void CarName(String car_name) {
			carName = car_name;
		}
		String carInfo;
		public void CarInfo(String car_info) {
			carInfo = car_info;
		}
	}

	/**
	 * Only the first row of getAllCarEntries is used, in whatever order that query returns.
	 */
	public Car firstCar() {
		Car car=new Car();
		String manufacturer,model,year;
		db.open();
		Cursor c = db.getAllCarEntries();
		if (c.moveToFirst()) {
			// Column 0 is the plate, and columns 1 to 3 are joined with single spaces into the
			// info, so "X", "Y", "Z" gives "X Y Z".
			car.CarName(c.getString(0));// car number ID
			manufacturer = c.getString(1);
			model = c.getString(2);
			year = c.getString(3);
			car.CarInfo(manufacturer+" "+model+" "+year);
		}
		c.close();
		db.close();
		return car;
	}
	
	public boolean look_for_cars() {
		boolean exist=false;
		db.open();
		Cursor c = db.getAllCarEntries();
		if (c.getCount()>0) {
			exist=true;
		} else {
			exist=false;
		}
		c.close();
		db.close();
		return exist;
	}
	
	public boolean selected_car_exists(String number_plate) {
		boolean status=false;
		db.open();
		Cursor c = db.getCarEntry(number_plate);
		if (c.getCount()>0) {
			status=true;
		} else {
			status=false;
		}
		c.close();
		db.close();
		return status;
	}

	public Car selected_car_info(String number_plate) {
		Car selectedCar =	new Car();
		db.open();
		Cursor c = db.getCarEntry(number_plate);
		if (c.moveToFirst()) {
			selectedCar.CarName(c.getString(0));// car number ID
			String manufacturer = c.getString(1);
			String model = c.getString(2);
			String year = c.getString(3);
			selectedCar.CarInfo(manufacturer+" "+model+" "+year);
		} 
	    c.close();
		db.close();
	    return selectedCar;
	}
	
	public static void backupDB(){
		File Database_file = new File(Environment.getDataDirectory() +SOURCE_DATABASE);
		File Directory = new File(Environment.getExternalStorageDirectory()+BACKUP_FOLDER);
		file = new File(Directory.getPath(),filename);
		// mkdirs() returns false when the folder already exists, so the exists() check lets later
		// backups proceed; if the folder can neither be created nor found, nothing is copied and
		// no error is reported.
		if(Directory.mkdirs()||Directory.exists()){
			try {
					copyFile(Database_file,file);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	
    public static void restoreDB(){
        File Database_file = new File(Environment.getDataDirectory() + SOURCE_DATABASE);
        File Directory = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER);
        file = new File(Directory.getPath(), filename);
        // A missing backup file makes the FileInputStream constructor throw FileNotFoundException
        // before the destination is opened, so the live database is left as it was and the error
        // is only printed.
        try {
            copyFile(file, Database_file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    public static void copyFile(File src, File dst) throws IOException {
		// The source is opened before the try, so if it fails nothing needs closing; the
		// destination is opened inside the try, and FileOutputStream empties it first.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
			// Transfer from source channel to destination channel
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			// Closing each channel also closes the stream it came from.
			if (inChannel != null) {
				// Close both channels
				inChannel.close();
				if (outChannel != null) {
					outChannel.close();
				}
				}
			}
		}
    
	public static boolean checkDbVersion() {
		boolean version_ok=false;
		try {
            File Database_file = new File(Environment.getDataDirectory() + SOURCE_DATABASE);
            File Directory = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER);
            File file = new File(Directory.getPath(), filename);
			// Open both databases read-only to compare their versions
			SQLiteDatabase db_backup = SQLiteDatabase.openDatabase(file.toString(), null, SQLiteDatabase.OPEN_READONLY);
			SQLiteDatabase db_current;
			try {
				db_current = SQLiteDatabase.openDatabase(Database_file.toString(), null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				db_backup.close();
				throw e;
			}
			// getVersion reads the version number stored in each database file; only equal numbers
			// return true.
			if (db_backup.getVersion()==db_current.getVersion()) {
				db_backup.close();
				db_current.close();
				version_ok=true;
			} else {
				db_backup.close();
				db_current.close();
				version_ok=false;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return version_ok;
	}
}
