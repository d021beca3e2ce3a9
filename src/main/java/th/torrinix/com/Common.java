/*
 * Reads and writes the app's settings and its cross-screen "changed" flags in one private
 * SharedPreferences file, and adds small helpers for dates, numbers and file output. Each load
 * method reads one key and returns a fixed default when the key was never written. Each save
 * method writes its key, or two keys for the currency, and commits before it returns. A screen
 * raises a flag such as "cars_change" through a save method and another screen reads it later.
 * Reading a flag leaves it set, so it stays true until a save call writes false.
 */
package th.torrinix.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

class Common {
	/**
	 * All load and save methods use this one preferences name in private mode, so a value written
	 * by any save method is what the matching load method returns.
	 */
	private static final String PREFS_NAME = "Settings_file";
	
	/**
	 * These values are what is stored under "settings_units"; loadUnitsSettings returns
	 * UNITS_METRIC until a value has been saved.
	 */
	public static final String UNITS_METRIC = "metric";
	public static final String UNITS_IMPERIAL_US = "imperial_us";
	public static final String UNITS_LITERS_PER_MILE = "liters_miles";
	public static final String UNITS_IMPERIAL_UK = "imperial_uk";
	
/**************************************************************** Load functions ****************************************************************/
	public static boolean loadVibrationSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Vibration stays off until saveVibrationSettings stores a value.
		boolean status = settings.getBoolean("settings_vibration", false);
		return status;
	}

	public static int loadVibrationTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The default of 40 is used until saveVibrationTime runs; EditCarActivity passes this
		// value to Vibrator.vibrate, which takes milliseconds.
		int time = settings.getInt("settings_vibration_time", 40);
		return time;
	}

	public static String loadUnitsSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("settings_units", Common.UNITS_METRIC);
	}

	public static int loadCurrencyItemSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0 until saveCurrencySettings has run, which writes this number in the same
		// commit as the symbol.
		return settings.getInt("settings_currency_item", 0);
	}

	public static String loadCurrencySymbol(Context context) {
		String default_symbol="";
		try {
			// Currency.getInstance throws IllegalArgumentException when the locale's country has
			// no supported currency, for example a locale with no country; the catch below then
			// leaves the default empty.
			Currency defaultCurrency = Currency.getInstance(Locale.getDefault());
			default_symbol = defaultCurrency.getSymbol(Locale.getDefault());
			// Only a one-character symbol is kept as the default: "€" (length 1) stays, while a
			// symbol of two or more characters, such as a three-letter code, becomes the empty
			// string.
			if(default_symbol.length()>1) {
				default_symbol="";
			}
		} catch (IllegalArgumentException e) {
			default_symbol="";
			e.printStackTrace();
		}
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The symbol derived from the locale is used only while "settings_currency" has never been
		// saved; once saved, the stored string is returned even if the device locale changes
		// later.
		return settings.getString("settings_currency", default_symbol);
	}
	
	/**
	 * The change flags read here and below default to false, and reading one does not reset it.
	 */
	public static boolean loadFuelChange(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean status = settings.getBoolean("fuel_change", false);
		return status;
	}

	public static boolean loadServicesChange(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean status = settings.getBoolean("service_change", false);
		return status;
	}

	public static boolean loadOtherCostsChange(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean status = settings.getBoolean("otherc_change", false);
		return status;
	}

	public static String loadSelectedCarNumberPlate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns an empty string, never the missing-key case, when no car is selected;
		// EditCarActivity also writes "" here after deleting the selected car, so callers compare
		// against "".
		String car_number_plate = settings.getString("selectedcarnumberplate", "");
		return car_number_plate;
	}
	
	/**
	 * Reads the same "cars_change" flag that saveCarsChange writes.
	 */
	public static boolean checkCarsChange(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean status = settings.getBoolean("cars_change", false);
		return status;
	}

	public static boolean settingsRefreshNeeded(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean status = settings.getBoolean("settings_change_refresh", false);
		return status;
	}
	
/**************************************************************** Save functions ****************************************************************/	
	public static void saveVibrationSettings(Context context, boolean vibration) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("settings_vibration", vibration);
		// commit() writes synchronously, so the value is on disk before this method returns and a
		// screen started right afterwards reads the new value; its boolean result is not checked.
		editor.commit();
	}

	public static void saveVibrationTime(Context context, int time) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("settings_vibration_time", time);
		editor.commit();
	}

	public static void saveUnitsSettings(Context context, String units) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("settings_units", units);
		editor.commit();
	}

	/**
	 * Symbol and number go into one editor and one commit, so they are stored together or not at
	 * all.
	 */
	public static void saveCurrencySettings(Context context, String currency, int item) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("settings_currency", currency);
		editor.putInt("settings_currency_item", item);
		editor.commit();
	}

	public static void saveFuelChange(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("fuel_change", status);
		editor.commit();
	}

	public static void saveServiceChange(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("service_change", status);
		editor.commit();
	}

	public static void saveOtherCostsChange(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("otherc_change", status);
		editor.commit();
	}

	public static void saveCarsChange(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("cars_change", status);
		editor.commit();
	}
	
	public static void saveSelectedCarNumberPlate(Context context, String number_plate) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("selectedcarnumberplate", number_plate);
		editor.commit();
	}
	
	public static void saveSettingsRefreshNeeded(Context context, boolean status) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("settings_change_refresh", status);
		editor.commit();
	}
	
/************************************************************** Methods for common use **************************************************************/
	public static String getDateString(Calendar cal) {
		// Locale.US keeps the digits ASCII whatever the device locale; the result is day first,
		// with two-digit day and month and a four-digit year, separated by slashes.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime());
	}

	/**
	 * Reads a number field's text, with a decimal point or, as the keyboards of many locales
	 * type it, a decimal comma: "1,5" gives 1.5.
	 */
	public static double toDouble(String number) {
		// Text that has both separators fails: "1.234,5" becomes "1.234.5", and Double.valueOf
		// throws NumberFormatException, as it does for empty text.
		return Double.valueOf(number.replace(',', '.'));
	}

    public static long toUnixTime(Calendar cal){
		// Integer division drops the milliseconds: 1500 ms gives 1, and 999 ms gives 0.
		return cal.getTimeInMillis()/1000L;
	}

	/**
	 * Overwrites the file with the text in the platform default charset; a write failure is only
	 * printed, not reported to the caller. The file is closed either way.
	 */
	public static void save_to_SD(String LOG,File file) {
		try {
			OutputStream fos = new FileOutputStream(file);
			try {
				fos.write(LOG.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
