/*
 * Imports other-cost entries (date, odometer, cost, description) for one car from a CSV file under
 * the external storage root into the database through CarDBAdapter. Two formats exist: a fixed
 * tab-separated one read by InsertCSVFile when cmc_radioButton is chosen, and a user-described one
 * read by InsertOtherCSVFile from the spinner and checkbox settings, which are enabled only while
 * other_radioButton is chosen. Button clicks pass a storage-permission check, then preview_csv or
 * import_csv; import_csv may back up the database, and perform_cmc_import or
 * perform_other_cmc_import may clear the car's existing entries before inserting. Widgets,
 * context, dba, df and selected_car live in static fields set by onCreate and initialize, so the
 * static import methods work only after those have run. A failing row stops the import and
 * warningWithRestoreDialog offers restore() from the backup file.
 */
package th.torrinix.com;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.GregorianCalendar;

/**
 * Handles clicks for the preview and import buttons, the thousands checkbox and the replace and
 * merge radios. Most widgets and helpers are static so the static import, restore and dialog
 * methods can reach them; they point at the instance that most recently ran onCreate.
 */
public class ImportOtherCostsActivity extends AppCompatActivity implements View.OnClickListener {
	private View mLayout;
	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult reacts the same way
	 * to both, so they only tell the requests apart.
	 */
	private static final int READ_SD_REQUEST_PREVIEW = 0;
	private static final int READ_SD_REQUEST_IMPORT = 1;
	private static EditText filename_editText;
	private static CarDBAdapter dba;
	private static Context context;
	private static String selected_car;
	/**
	 * Defaults that onCreate replaces with the saved vibration settings before any click can use
	 * them.
	 */
	private static boolean vib_status = false;
	private static int vib_time = 40;
	private static Vibrator vib;
	/**
	 * One formatter shared by parsing and by the line numbers in error messages. Each import sets
	 * its symbols and grouping again, so its state after an import depends on which format ran
	 * last.
	 */
	private static DecimalFormat df;
	/**
	 * Read by InsertCSVFile only; a mile-based setting makes it scale odometer values to
	 * kilometres.
	 */
	private static String units = "metric";
	private static Spinner date_column_spinner;
	private static Spinner odometer_column_spinner;
	private static Spinner cost_column_spinner;
	private static Spinner description_column_spinner;
	private static Spinner fields_separation_spinner;
	/**
	 * The selected position is the number of leading file lines InsertOtherCSVFile skips.
	 */
	private static Spinner data_start_line_spinner;
	private static Spinner date_format_spinner;
	private static Spinner odometer_units_spinner;
	/**
	 * Only consulted when fields_separation_spinner is at position 0 or 1, where it decides
	 * whether grouping separators are accepted.
	 */
	private static CheckBox thousands_checkBox;
	private static Spinner columns_separator_spinner;
	private RadioButton cmc_radioButton;
	private RadioButton other_radioButton;
	private RadioButton replace_radioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_other_costs_csv);
		context = this;
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		// Show the Up button in the action bar.
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.import_other_costs_csv));
		}
		mLayout = findViewById(R.id.LinearLayout_all);
		// Vibration settings are read before initialize attaches the listeners that use them.
		vib_status = Common.loadVibrationSettings(context);
		vib_time = Common.loadVibrationTime(context);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		dba = new CarDBAdapter(this);
		// The launching Intent must carry the car key under selected_car; every entry inserted or
		// removed here is tied to it.
		selected_car = getIntent().getExtras().getString("selected_car");
		// At most three fraction digits, with grouping every three digits. With default English
		// symbols, the line counter 1234 prints as 1,234; after a comma-decimal import with the
		// thousands box checked, it prints as 1.234.
		df = new DecimalFormat("#.###");
		df.setGroupingSize(3);
		df.setGroupingUsed(true);
		this.initialize();
		// Loaded after initialize, which does not read it; only later imports use it.
		units = Common.loadUnitsSettings(context);
	}
	
	/**
	 * Binds the buttons and format controls to their listeners, sets the default column mapping,
	 * shows the storage root as the folder names are relative to, and starts with the
	 * custom-format controls disabled. The cmc and other radios switch those controls off and on.
	 */
	private void initialize(){
		Button file_preview_button = (Button) findViewById(R.id.import_fuel_preview_button);
		Button import_button = (Button) findViewById(R.id.import_fuel_csv_button);
		import_button.setOnClickListener(this);
		file_preview_button.setOnClickListener(this);
		thousands_checkBox =(CheckBox) findViewById(R.id.thousands_checkBox);
		thousands_checkBox.setOnClickListener(this);
		cmc_radioButton = (RadioButton) findViewById(R.id.import_fuel_cmc_csv_radio);
		other_radioButton = (RadioButton) findViewById(R.id.import_fuel_other_csv_radio);
		replace_radioButton = (RadioButton) findViewById(R.id.import_fuel_replace_data_radio);
		RadioButton merge_radioButton = (RadioButton) findViewById(R.id.import_fuel_merge_data_radio);
		replace_radioButton.setOnClickListener(this);
		merge_radioButton.setOnClickListener(this);
		
		date_column_spinner = (Spinner) findViewById(R.id.import_fuel_date_spinner);
		odometer_column_spinner = (Spinner) findViewById(R.id.import_fuel_odometer_spinner);
		cost_column_spinner = (Spinner) findViewById(R.id.import_fuel_cost_spinner);
		description_column_spinner = (Spinner) findViewById(R.id.import_fuel_description_spinner);
		fields_separation_spinner = (Spinner) findViewById(R.id.import_fuel_fields_separated_spinner);
		data_start_line_spinner = (Spinner) findViewById(R.id.import_fuel_data_line_spinner);
		date_format_spinner = (Spinner) findViewById(R.id.import_fuel_date_format_spinner);
		odometer_units_spinner = (Spinner) findViewById(R.id.import_fuel_odometer_units_spinner);
		columns_separator_spinner = (Spinner) findViewById(R.id.fuel_columns_separator_spinner);
		
		// Spinner positions are zero-based column indexes: date in column 0, odometer in 1, cost
		// in 2, description in 3.
		date_column_spinner.setSelection(0);
		odometer_column_spinner.setSelection(1);
		cost_column_spinner.setSelection(2);
		description_column_spinner.setSelection(3);
		fields_separation_spinner.setSelection(0);
		// Position 1 skips the first line, which is usually a header row.
		data_start_line_spinner.setSelection(1);
		date_format_spinner.setSelection(0);
		
		TextView filename_textView = (TextView) findViewById(R.id.import_fuel_filename_textView);
		// The typed file name is always resolved against the external storage root, so the label
		// shows that path, or a missing-card message when storage is not mounted.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			filename_textView.setText(getString(R.string.Filename_with_placeholder,Environment.getExternalStorageDirectory().toString() + "/"));
		}else{
			filename_textView.setText(getString(R.string.Filename_sdcard_missing));
		}
		filename_editText = (EditText) findViewById(R.id.import_fuel_filename_editText);
		// Disabling at start keeps the controls matched to the fixed-format choice until
		// other_radioButton is clicked.
		disable_parameters();
		cmc_radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vibrate(vib_status,vib_time);
				disable_parameters();
			}
		});
		other_radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vibrate(vib_status,vib_time);
				enable_parameters();
			}
		});
	}
	
	/**
	 * Greys out every custom-format control; InsertCSVFile does not read them.
	 */
	private void disable_parameters(){
		date_column_spinner.setEnabled(false);
		odometer_column_spinner.setEnabled(false);
		cost_column_spinner.setEnabled(false);
		description_column_spinner.setEnabled(false);
		fields_separation_spinner.setEnabled(false);
		data_start_line_spinner.setEnabled(false);
		date_format_spinner.setEnabled(false);
		odometer_units_spinner.setEnabled(false);
		columns_separator_spinner.setEnabled(false);
		thousands_checkBox.setEnabled(false);
	}
	
	/**
	 * Enables the controls that InsertOtherCSVFile reads for columns, separators, start line, date
	 * order and odometer units.
	 */
	private void enable_parameters(){
		date_column_spinner.setEnabled(true);
		odometer_column_spinner.setEnabled(true);
		cost_column_spinner.setEnabled(true);
		description_column_spinner.setEnabled(true);
		fields_separation_spinner.setEnabled(true);
		data_start_line_spinner.setEnabled(true);
		date_format_spinner.setEnabled(true);
		odometer_units_spinner.setEnabled(true);
		columns_separator_spinner.setEnabled(true);
		thousands_checkBox.setEnabled(true);
	}
	
	/**
	 * Reads the fixed format: tab-separated fields, a day/month/year date in the first, odometer
	 * in the second, cost in the third and an optional description in the fourth. Returns true
	 * only if the file opened and every line was handled. It returns false if the file cannot be
	 * opened (with no dialog) or at the first failing line (after a restore-offer dialog). Rows
	 * inserted before a failure stay in the database.
	 */
	public static boolean InsertCSVFile(String FilePath, String filename) {
		boolean return_state=true;
		FileReader fr = null;
		try {
			// A missing file leaves fr null, which leads to the false result below.
			fr = new FileReader(new File(FilePath, filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(fr!=null) {
			BufferedReader br = new BufferedReader(fr);
			String data;
			int line_counter=0;
			// The symbols and grouping that df starts with, whatever an import of another CSV set.
			df.setDecimalFormatSymbols(new DecimalFormatSymbols());
			df.setGroupingUsed(true);
			dba.open();
			try {
				// The import ends at the first failing line, which is not inserted.
				while(return_state && (data = br.readLine()) != null){
					line_counter++;
					String[] sArray = data.split("\t");
					// A line whose first field contains the localized Date label is treated as a
					// header and skipped, so header rows anywhere in the file are ignored.
					if (!sArray[0].contains(context.getString(R.string.Date))) {
						// The date must be split by slashes with day first. A non-numeric part
						// throws NumberFormatException, and a field with fewer than three parts
						// throws ArrayIndexOutOfBoundsException; the outer catch handles both and
						// ends the import.
						String[] dateArray = sArray[0].split("/");
						int day = Integer.valueOf(dateArray[0]);
						int month = Integer.valueOf(dateArray[1]);
						int year = Integer.valueOf(dateArray[2]);
						// GregorianCalendar months are 0-based, so month 3 in the file becomes
						// index 2. The result is local midnight of that day, in whole seconds
						// since the epoch.
						long unixTime = new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000;
						double odometer=0.00;
						double cost=0.00;
						try{
							// df is used with the symbols and grouping set above. After a parse
							// failure the line is not inserted.
							odometer = Double.valueOf(df.parse(sArray[1]).toString());
							cost = Double.valueOf(df.parse(sArray[2]).toString());
						}catch(final NumberFormatException | ParseException e2){
							return_state=false;
							warningWithRestoreDialog(context.getString(R.string.problem),
									context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
						}
						// For the three mile-based unit settings, the odometer is multiplied by
						// 1.609344 to get kilometres; for example, 100 becomes 160.9344. Any other
						// setting keeps the value as read.
						switch(units){
							case "imperial_uk":
								odometer *= 1.609344;
								break;
							case "imperial_us":
								odometer *= 1.609344;
								break;
							case "liters_miles":
								odometer *= 1.609344;
								break;
							default:
								break;
						}
						try{
							String comment="";
							// Exactly three fields give an empty description; four or more take
							// the fourth, and any extra fields are ignored.
							if(sArray.length == 3){
								comment = "";
							}else{
								comment = sArray[3];
							}
							if(return_state){
								dba.insertOtherCostsEntry(unixTime, odometer, cost, comment, selected_car);
							}
						}catch(final NumberFormatException e3){
							return_state=false;
							warningWithRestoreDialog(context.getString(R.string.problem),
									context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
						}
					}
				}
			} catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
				return_state=false;
				warningWithRestoreDialog(context.getString(R.string.problem),
						context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
			}
			// The database is closed on every path after it was opened, including after a failure.
			dba.close();
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			return_state=false;
		}
		return return_state;
	}

	/**
	 * Reads a file described by the format controls: column separator, decimal style, grouping,
	 * first data line, date order, column positions and odometer units. It returns false without a
	 * dialog when the file cannot be opened. It returns false with a restore-offer dialog at the
	 * first bad row, keeping the rows already inserted. Otherwise it returns true.
	 */
	public static boolean InsertOtherCSVFile(String FilePath, String filename) {
		boolean return_state=true;
		FileReader fr = null;
		try {
			fr = new FileReader(new File(FilePath, filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(fr!=null) {
			BufferedReader br = new BufferedReader(fr);
			// Position 0 means '.' decimals with ',' grouping, and position 1 means ',' decimals
			// with '.' grouping. With position 1 and the box checked, "1.234,5" parses to 1234.5.
			// Unchecked, grouping is off and parsing stops at the '.', giving 1. Any other
			// position keeps default symbols and leaves df's grouping flag as it was.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			if (fields_separation_spinner.getSelectedItemPosition() == 1) {
				otherSymbols.setDecimalSeparator(',');
				if(thousands_checkBox.isChecked()){
					otherSymbols.setGroupingSeparator('.');
					df.setGroupingUsed(true);
				}else{
					df.setGroupingUsed(false);
				}
			}else if (fields_separation_spinner.getSelectedItemPosition() == 0) {
				otherSymbols.setDecimalSeparator('.');
				if(thousands_checkBox.isChecked()){
					otherSymbols.setGroupingSeparator(',');
					df.setGroupingUsed(true);
				}else{
					df.setGroupingUsed(false);
				}
			}
			df.setDecimalFormatSymbols(otherSymbols);
			String data;
			int line_counter=0;
			dba.open();
			try {
				boolean error = false;
				// The error flag stops the loop at the first bad line, and the line that failed is
				// not inserted.
				while((data = br.readLine()) != null && !error){
					// line_counter counts every line read, skipped ones included. A start position
					// of 1 skips only the first line, so file line numbers and error numbers stay
					// in step.
					if(line_counter >= data_start_line_spinner.getSelectedItemPosition()){
						String result = "";
						// The quote-aware splitter toggles open_quotes at each double quote and
						// drops the quote itself. A separator outside quotes becomes a tab, and
						// every other character is kept. With ';', the text "a;b";12 becomes a;b,
						// then a tab, then 12. A doubled quote inside a quoted field toggles twice
						// and vanishes.
						char[] d = data.toCharArray();
						boolean open_quotes = false;
						char separator_char=',';
						// Positions 0 to 3 select comma, period, semicolon or tab; any other
						// position keeps the comma. Tabs already in the data also split fields,
						// because the split below is on tabs.
						if (columns_separator_spinner.getSelectedItemPosition()== 0){
							separator_char=',';
						}else if (columns_separator_spinner.getSelectedItemPosition()==1){
							separator_char='.';
						}else if (columns_separator_spinner.getSelectedItemPosition()==2){
							separator_char=';';
						}else if (columns_separator_spinner.getSelectedItemPosition()==3){
							separator_char='\t';
						}
						for(int i=0;i<d.length;i++){
							if (d[i]=='\"'){
								if(!open_quotes){
									open_quotes=true;
								}else{
									open_quotes=false;
								}
							}else if (d[i]==separator_char && !open_quotes){
								result = result + "\t";
							}else{
								result = result + d[i];
							}
						}
						// String.split drops trailing empty strings. The sentinel field keeps
						// empty trailing columns: "12,," becomes "12", "", "" and " end". Empty
						// odometer or cost columns are therefore present as zero-length strings
						// and read as 0 below.
						data = result + "\t" + " end";
						String[] sArray = data.split("\t");
						// Counted after the split but before parsing, so error messages give this
						// row's 1-based line number.
						line_counter++;
						String date_separator = "";
						// A slash is tried first, then a hyphen, so a date like 2-3 with no slash
						// splits on the hyphen. Both are literal characters in the regular
						// expression that split uses.
						if (sArray[date_column_spinner.getSelectedItemPosition()].contains("/")){
							date_separator = "/";
						}else if (sArray[date_column_spinner.getSelectedItemPosition()].contains("-")){
							date_separator = "-";
						}
						String[] dateArray = sArray[date_column_spinner.getSelectedItemPosition()].split(date_separator);
						int day=0;
						int month=0;
						int year=0;
						try{
							// Date orders by position: 0 is day/month/year, 1 is year/month/day, 2
							// is year/day/month and 3 is month/day/year. Any other position leaves
							// all three parts at 0.
							if(date_format_spinner.getSelectedItemPosition() == 0){
								day = Integer.valueOf(dateArray[0]);
								month = Integer.valueOf(dateArray[1]);
								year = Integer.valueOf(dateArray[2]);
							}else if(date_format_spinner.getSelectedItemPosition() == 1){
								day = Integer.valueOf(dateArray[2]);
								month = Integer.valueOf(dateArray[1]);
								year = Integer.valueOf(dateArray[0]);
							}else if(date_format_spinner.getSelectedItemPosition() == 2){
								day = Integer.valueOf(dateArray[1]);
								month = Integer.valueOf(dateArray[2]);
								year = Integer.valueOf(dateArray[0]);
							}else if(date_format_spinner.getSelectedItemPosition() == 3){
								day = Integer.valueOf(dateArray[1]);
								month = Integer.valueOf(dateArray[0]);
								year = Integer.valueOf(dateArray[2]);
							}
						}catch(final NumberFormatException e2){
							return_state=false;
							error=true;
							warningWithRestoreDialog(context.getString(R.string.problem),
									context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
						}
						// GregorianCalendar months are 0-based, hence month - 1. It is lenient, so
						// out-of-range parts roll over. For example, 0/0/0 becomes a date in the
						// year before year 1 instead of failing, and after a failed part the row is
						// not inserted. The result is whole seconds since the epoch in the
						// device's default time zone.
						long unixTime = new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000;
						double cost=0.00;
						double odometer=0.00;

						try{
							// An empty odometer or cost column counts as 0 rather than as a parse
							// error.
							if(sArray[odometer_column_spinner.getSelectedItemPosition()].length() == 0){
								odometer = 0.00;
							}else{
								odometer = Double.valueOf(df.parse(sArray[odometer_column_spinner.getSelectedItemPosition()]).toString());
							}
							if(sArray[cost_column_spinner.getSelectedItemPosition()].length() == 0){
								cost = 0.00;
							}else{
								cost = Double.valueOf(df.parse(sArray[cost_column_spinner.getSelectedItemPosition()]).toString());
							}
						}catch(final NumberFormatException | ParseException e2){
							return_state=false;
							error=true;
							warningWithRestoreDialog(context.getString(R.string.problem),
									context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
						}

						// Position 1 treats the file's odometer as miles and converts it to
						// kilometres, whatever the app's units setting; InsertCSVFile uses that
						// setting instead.
						if(odometer_units_spinner.getSelectedItemPosition() == 1){
							odometer *= 1.609344;
						}
						try{
							if(!error){
								// The description comes from the chosen column as it stands. A
								// column index past the row's fields throws
								// ArrayIndexOutOfBoundsException, which the outer catch turns into
								// a failed import.
								dba.insertOtherCostsEntry(unixTime, odometer, cost, sArray[description_column_spinner.getSelectedItemPosition()], selected_car);
							}
						}catch(final NumberFormatException e3){
							return_state=false;
							error=true;
							warningWithRestoreDialog(context.getString(R.string.problem),
									context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
						}
					}else{
						line_counter++;
					}
				}
			} catch (IOException | ArrayIndexOutOfBoundsException e) {
				return_state=false;
				warningWithRestoreDialog(context.getString(R.string.problem),
						context.getString(R.string.import_problem_at_line) + " " + df.format(line_counter) + "\n" + context.getString(R.string.import_problem_ask_for_restore),true);
			}
			dba.close();
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			return_state=false;
		}
		return return_state;
	}

	/**
	 * Restores the database from the fixed backup file under the external storage root, after the
	 * user confirms. A missing backup file or a database version mismatch shows a plain warning.
	 * Unlike the backup step in import_csv, a read-only mount is accepted here.
	 */
	private static void restore(){
		String state = Environment.getExternalStorageState();
		String file_destination = "CMCar_Backup_folder";
		String filename = "CMCar_backup.db";
		if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			File Directory = new File(Environment.getExternalStorageDirectory(),file_destination);
			File file = new File(Directory,filename);
			if(!file.exists()){
				warningWithRestoreDialog(context.getString(R.string.problem),context.getString(R.string.Backup_file_not_found),false);
			}else{
				//Check whether the db version is the same than the app
				if (DBActions.checkDbVersion()){
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
					confirmDialog.setTitle(R.string.menu_restore_database);
					confirmDialog.setIcon(R.drawable.ic_warning_black_24dp);
					confirmDialog.setMessage(context.getString(R.string.Overwrite_database));
					confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							vibrate(vib_status,vib_time);
							final ProgressDialog showDialog = ProgressDialog.show(context,
									context.getString(R.string.Display_setting_Processing),
									context.getString(R.string.Display_setting_Please_wait));
							new Thread(new Runnable() {
								public void run() {
									DBActions.restoreDB();
									showDialog.dismiss();
									Toast.makeText(context, context.getString(R.string.restore_successfully_done), Toast.LENGTH_SHORT).show();
								}
							}).run();
						}
					});
					confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							vibrate(vib_status,vib_time);
						}
					});
					confirmDialog.show();
				} else {
					warningWithRestoreDialog(context.getString(R.string.menu_restore_database),
							context.getString(R.string.Backup_database_version_differs),false);
				}
			}
		}
	}
	
	/**
	 * Records through Common that other-cost data changed. Both import paths call it even after a
	 * failure, because earlier rows may already be inserted.
	 */
	private void changes_done(){
		Common.saveOtherCostsChange(context,true);
	}

	/**
	 * Builds the preview text by joining the file's lines with <br> so the WebView shows one line
	 * per row. Returns an empty string when the file cannot be opened; a read error keeps the
	 * lines read so far.
	 */
	private String preview_file(String FilePath, String filename){
		String file_text = "";
		FileReader fr = null;
		try {
			fr = new FileReader(new File(FilePath, filename));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(fr!=null) {
			BufferedReader br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				while((line = br.readLine()) != null){
					String appendText = line + "<br>";
					sb.append(appendText);
				}
				br.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			file_text = sb.toString();
		}
		return file_text;
	}

	/**
	 * In replace mode, every other-cost entry of the selected car is removed before the
	 * custom-format import. A failure part way through leaves only the rows inserted so far, which
	 * is why the failure dialog offers a restore. The success dialog appears only when the import
	 * returned true, since failures already showed their own dialog.
	 */
	private void perform_other_cmc_import(final String file_destination){
		new Thread(new Runnable() {
			public void run() {
				if(replace_radioButton.isChecked()){
					dba.open();
					dba.removeAllOtherCostsEntries(selected_car);
					dba.close();
				}
				boolean insert_done_with_no_problems = InsertOtherCSVFile(
						Environment.getExternalStorageDirectory().toString(), file_destination);
				changes_done();
				if(insert_done_with_no_problems){
					AlertDialog import_done_Dialog = new AlertDialog.Builder(context).create();
					import_done_Dialog.setTitle(R.string.import_button);
					import_done_Dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
					import_done_Dialog.setMessage(getString(R.string.import_done));
					import_done_Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status,vib_time);
							dialog.dismiss();
						}
					});
					import_done_Dialog.show();
				}
			}
		}).run();
	}

	/**
	 * The fixed-format counterpart of perform_other_cmc_import, with the same replace step, change
	 * flag and success dialog, calling InsertCSVFile instead.
	 */
	private void perform_cmc_import(final String file_destination){
		new Thread(new Runnable() {
			public void run() {
				if(replace_radioButton.isChecked()){
					dba.open();
					dba.removeAllOtherCostsEntries(selected_car);
					dba.close();
				}
				boolean insert_done_with_no_problems = InsertCSVFile(
						Environment.getExternalStorageDirectory().toString(), file_destination);
				changes_done();
				if(insert_done_with_no_problems){
					AlertDialog import_done_Dialog = new AlertDialog.Builder(context).create();
					import_done_Dialog.setTitle(R.string.import_button);
					import_done_Dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
					import_done_Dialog.setMessage(getString(R.string.import_done));
					import_done_Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status,vib_time);
							dialog.dismiss();
						}
					});
					import_done_Dialog.show();
				}
			}
		}).run();
	}

	/**
	 * Does nothing when vibration is turned off; otherwise the vibrator call is made on a separate
	 * thread.
	 */
	private static void vibrate(boolean status, final int time){
		if(status){
			new Thread(new Runnable() {
				public void run() {
					vib.vibrate(time);
				}
			}).start();
		}
	}

	/**
	 * Checks in order that storage is mounted, that a name other than an empty string or "." was
	 * typed, and that the file exists under the storage root; each failed check shows its own
	 * warning. On success, the raw file is shown in a WebView inside a dialog.
	 */
	private void preview_csv(){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			if(!filename_editText.getText().toString().equals("") &&
					!filename_editText.getText().toString().equals(".")){
				final String file_destination = filename_editText.getText().toString();
				File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
				if(import_file.exists()){
					AlertDialog.Builder file_preview_dialog = new AlertDialog.Builder(context);
					WebView fileView;
					fileView = new WebView(context);
					file_preview_dialog.setView(fileView);
					file_preview_dialog.setTitle(R.string.import_preview_file);
					file_preview_dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
					file_preview_dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					fileView.getSettings().setUseWideViewPort(true);
					fileView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
					fileView.loadDataWithBaseURL(null,
							preview_file(Environment.getExternalStorageDirectory().toString(), file_destination),
							"text/html", "utf-8", null);
					file_preview_dialog.show();

				}else{
					warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_file_does_not_exist),false);
				}
			}else{
				warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_please_give_a_filename),false);
			}
		}else{
			warningWithRestoreDialog(getString(R.string.problem),getString(R.string.SD_card_missing),false);
		}
	}

	/**
	 * Runs the same checks as preview_csv, then asks whether to back up first. Yes backs up, first
	 * asking to overwrite an existing backup file, then imports; cancelling the overwrite question
	 * aborts the import. No imports at once. The two radio branches differ only in which perform
	 * method they call, and both are tested on each click.
	 */
	private void import_csv(){
		if(other_radioButton.isChecked()){
			final String file_destination = filename_editText.getText().toString();
			if(!filename_editText.getText().toString().equals("") &&
					!filename_editText.getText().toString().equals(".")){
				String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state)){
					File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
					if(import_file.exists()){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setTitle(R.string.import_button);
						alertDialog.setIcon(R.drawable.ic_info_outline_black_24dp);
						alertDialog.setMessage(getString(R.string.import_perform_backup_before_import));
						alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Storage state is read again because it may have changed while
								// the question was shown; a read-only mount cannot take a backup,
								// so it gets its own warning.
								String state = Environment.getExternalStorageState();
								if (Environment.MEDIA_MOUNTED.equals(state)) {
									File Directory = new File(Environment.getExternalStorageDirectory(), "CMCar_Backup_folder");
									final File file = new File(Directory, "CMCar_backup.db");
									if (file.exists()) {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
										alertDialog.setTitle(R.string.File_exists);
										alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
										alertDialog.setMessage(getString(R.string.File_exists_overwrite));
										alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												vibrate(vib_status,vib_time);
												final ProgressDialog showDialog = ProgressDialog.show(context,
														getString(R.string.Display_setting_Processing),
														getString(R.string.Display_setting_Please_wait));
												new Thread(new Runnable() {
													public void run() {
														//Delete the file
														file.delete();
														DBActions.backupDB();
														showDialog.dismiss();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(getApplicationContext(),
																		getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
															}
														});
													}
												}).run();
												perform_other_cmc_import(file_destination);
											}
										});
										alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												vibrate(vib_status,vib_time);
												dialog.cancel();
											}
										});
										alertDialog.show();
									} else {
										final ProgressDialog showDialog = ProgressDialog.show(context,
												getString(R.string.Display_setting_Processing),
												getString(R.string.Display_setting_Please_wait));
										new Thread(new Runnable() {
											public void run() {
												DBActions.backupDB();
												showDialog.dismiss();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(getApplicationContext(),
																getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
													}
												});
											}
										}).run();
										perform_other_cmc_import(file_destination);
									}
								} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
									warningWithRestoreDialog(getString(R.string.problem),
											getString(R.string.SD_card_is_Read_only),false);
								} else {
									warningWithRestoreDialog(getString(R.string.problem),
											getString(R.string.SD_card_missing),false);
								}
							}
						});
						alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								vibrate(vib_status,vib_time);
								dialog.dismiss();
								perform_other_cmc_import(file_destination);
							}
						});
						alertDialog.show();
					}else{
						warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_file_does_not_exist),false);
					}
				}else{
					warningWithRestoreDialog(getString(R.string.problem),getString(R.string.SD_card_missing),false);
				}
			}else{
				warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_please_give_a_filename),false);
			}
		}
		if(cmc_radioButton.isChecked()){
			final String file_destination = filename_editText.getText().toString();
			if(!filename_editText.getText().toString().equals("") &&
					!filename_editText.getText().toString().equals(".")){
				String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state)){
					File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
					if(import_file.exists()){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setTitle(R.string.import_button);
						alertDialog.setIcon(R.drawable.ic_info_outline_black_24dp);
						alertDialog.setMessage(getString(R.string.import_perform_backup_before_import));
						alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String state = Environment.getExternalStorageState();
								if (Environment.MEDIA_MOUNTED.equals(state)) {
									File Directory = new File(Environment.getExternalStorageDirectory(), "CMCar_Backup_folder");
									final File file = new File(Directory, "CMCar_backup.db");
									if (file.exists()) {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
										alertDialog.setTitle(R.string.File_exists);
										alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
										alertDialog.setMessage(getString(R.string.File_exists_overwrite));
										alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												vibrate(vib_status,vib_time);
												final ProgressDialog showDialog = ProgressDialog.show(context,
														getString(R.string.Display_setting_Processing),
														getString(R.string.Display_setting_Please_wait));
												new Thread(new Runnable() {
													public void run() {
														//Delete the file
														file.delete();
														DBActions.backupDB();
														showDialog.dismiss();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(getApplicationContext(), getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
															}
														});
													}
												}).run();
												perform_cmc_import(file_destination);
											}
										});
										alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												vibrate(vib_status,vib_time);
												dialog.cancel();
											}
										});
										alertDialog.show();
									} else {
										final ProgressDialog showDialog = ProgressDialog.show(context,
												getString(R.string.Display_setting_Processing),
												getString(R.string.Display_setting_Please_wait));
										new Thread(new Runnable() {
											public void run() {
												DBActions.backupDB();
												showDialog.dismiss();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(getApplicationContext(),
																getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
													}
												});
											}
										}).run();
										perform_cmc_import(file_destination);
									}
								} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
									warningWithRestoreDialog(getString(R.string.problem),
											getString(R.string.SD_card_is_Read_only),false);
								} else {
									warningWithRestoreDialog(getString(R.string.problem),
											getString(R.string.SD_card_missing),false);
								}
							}
						});
						alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								vibrate(vib_status,vib_time);
								dialog.dismiss();
								perform_cmc_import(file_destination);
							}
						});
						alertDialog.show();
					}else{
						warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_file_does_not_exist),false);
					}
				}else{
					warningWithRestoreDialog(getString(R.string.problem),getString(R.string.SD_card_missing),false);
				}
			}else{
				warningWithRestoreDialog(getString(R.string.problem),getString(R.string.import_please_give_a_filename),false);
			}
		}
	}
	
	/**
	 * Both buttons need WRITE_EXTERNAL_STORAGE. Without it, either a rationale snackbar or a
	 * direct request is shown, and the preview or import is not run. Clicks from the checkbox and
	 * the replace or merge radios only vibrate, since neither id matches.
	 */
	public void onClick(View arg0) {
		vibrate(vib_status,vib_time);
		if (arg0.getId() == R.id.import_fuel_preview_button){
			if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Show an explanation to the user *asynchronously* -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.
					final Snackbar snackbar = Snackbar.make(mLayout, R.string.write_to_sd_permission_needed, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.ok, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Request the permission.
									ActivityCompat.requestPermissions(ImportOtherCostsActivity.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											READ_SD_REQUEST_PREVIEW);
								}
							});
					View snackBarView = snackbar.getView();
					snackBarView.setBackgroundColor(Color.WHITE);
					snackbar.show();
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							READ_SD_REQUEST_PREVIEW);
				}
			} else {
				// Permission has already been granted
				preview_csv();
			}
		}
		if (arg0.getId() == R.id.import_fuel_csv_button){
			if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Show an explanation to the user *asynchronously* -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.
					final Snackbar snackbar = Snackbar.make(mLayout, R.string.write_to_sd_permission_needed, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.ok, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Request the permission.
									ActivityCompat.requestPermissions(ImportOtherCostsActivity.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											READ_SD_REQUEST_IMPORT);
								}
							});
					View snackBarView = snackbar.getView();
					snackBarView.setBackgroundColor(Color.WHITE);
					snackbar.show();
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							READ_SD_REQUEST_IMPORT);
				}
			} else {
				// Permission has already been granted
				import_csv();
			}
		}
	}

	/**
	 * requestCode and grantResults are not examined, so a denial gets the same restart offer as a
	 * grant. The relaunch reuses this activity's own Intent, so the selected_car extra is present
	 * again when the activity is recreated about one second after the process exits.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Ask the user to restart the app so the permission change takes effect.
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(R.string.storage_permission);
		confirmDialog.setIcon(R.drawable.ic_warning_black_24dp);
		confirmDialog.setMessage(getString(R.string.restart_required));
		confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				vibrate(vib_status,vib_time);
				// Schedule a relaunch of this activity, then exit the process
				PendingIntent pi = PendingIntent.getActivity(ImportOtherCostsActivity.this, 0, ImportOtherCostsActivity.this.getIntent(), Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
				System.exit(0);
			}
		});
		confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				vibrate(vib_status,vib_time);
			}
		});
		confirmDialog.show();
	}

	/**
	 * Static so the static import and restore methods can show it through the shared context. With
	 * restore true, the user gets Yes, which calls restore(), and No; otherwise only an OK button
	 * that just vibrates.
	 */
	private static void warningWithRestoreDialog(String title_text, String message_text, final boolean restore){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title_text);
		alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
		alertDialog.setMessage(message_text);
		if(restore){
			alertDialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					vibrate(vib_status,vib_time);
					restore();
				}
			});
			alertDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					vibrate(vib_status,vib_time);
					dialog.dismiss();
				}
			});
		}else{
			alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					vibrate(vib_status,vib_time);
				}
			});
		}
		alertDialog.show();
	}

	/**
	 * Any item other than Up is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
