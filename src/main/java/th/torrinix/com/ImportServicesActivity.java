/*
 * Imports service records for one car from a CSV file in external storage into the database,
 * either in the layout chosen by the cmc radio button (tab-separated, day/month/year dates) or in
 * a layout described by the on-screen spinners. A button click first passes a storage-permission
 * check. import_csv then checks the file name and offers a database backup before
 * perform_cmc_import or perform_other_cmc_import, which may clear the car's entries and then call
 * InsertCSVFile or InsertOtherCSVFile. Those readers insert row by row through the shared
 * CarDBAdapter and stop at the first bad row, where insertFailDialog offers to restore the backup.
 * Context, views, the number format and the adapter sit in static fields filled in onCreate, so
 * the static methods need onCreate to have run.
 */
package th.torrinix.com;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextUtils;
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
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Receives clicks from the preview and import buttons, the thousands checkbox and the merge and
 * replace radios; for the checkbox and the radios, onClick only vibrates, and their state is read
 * later. The two format radios get their own listeners in initialize.
 */
public class ImportServicesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the current activity in onCreate and used by the static import, dialog and restore
     * methods to build dialogs and read strings, so it refers to whichever instance was created
     * last.
     */
    private static Context context;
    /**
     * The device vibrator, fetched in onCreate; vib_status and vib_time keep these defaults only
     * until onCreate loads the saved settings.
     */
    private static Vibrator vib;
    private static boolean vib_status = false;
    private static int vib_time = 40;
    /**
     * Number format shared by both readers and by insertFailDialog. onCreate gives it its pattern,
     * InsertOtherCSVFile swaps in the separators chosen on screen and InsertCSVFile puts back
     * default-locale symbols, so line numbers in failure dialogs are formatted with whatever
     * symbols the last import left behind.
     */
    private static DecimalFormat df;
    /**
     * One adapter for the whole activity; each import or clearing step opens it, works, and closes
     * it again.
     */
    private static CarDBAdapter dba;
    /**
     * Car whose service entries are cleared and inserted, taken from the launching intent's
     * "selected_car" extra.
     */
    private static String selected_car;
    private static EditText filename_editText;
    private static CheckBox thousands_checkBox;
    /**
     * In InsertOtherCSVFile the selected position of each column spinner is used directly as an
     * index into the split row, and the other spinners' positions select separators, date order,
     * first data line and odometer scaling.
     */
    private static Spinner date_column_spinner, odometer_column_spinner, cost_column_spinner, description_column_spinner, fields_separation_spinner, date_format_spinner, odometer_units_spinner, columns_separator_spinner, data_start_line_spinner;
    /**
     * Units setting loaded in onCreate; only InsertCSVFile reads it, and three of its values make
     * that reader scale the odometer.
     */
    private static String units = "metric";

    /**
     * Request codes that tell the preview request apart from the import request, though
     * onRequestPermissionsResult handles both the same way.
     */
    private static final int READ_SD_REQUEST_PREVIEW = 0;
    private static final int READ_SD_REQUEST_IMPORT = 1;
    private View mLayout;
    /**
     * replace_radioButton is read when the import runs: if it is checked, the car's existing
     * service entries are deleted before any row is inserted; otherwise rows are added to them.
     */
    private RadioButton cmc_radioButton, other_radioButton, replace_radioButton;

    /**
     * Loads the layout, toolbar, vibration and units settings, the adapter and the car id, then
     * wires the controls; context is assigned before any of the Common calls, which receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_services_csv);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.import_services_csv));
        }
        mLayout = findViewById(R.id.LinearLayout_all);
        vib_status = Common.loadVibrationSettings(context);
        vib_time = Common.loadVibrationTime(context);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		dba = new CarDBAdapter(this);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() returning null would make
		// this line throw before the screen is set up.
		selected_car = extras.getString("selected_car");
        // Pattern "#.###" allows up to three fraction digits, and grouping in threes is on; for
        // example, 1234 formats as "1,234" with comma grouping symbols, and a parse of "1,234.5"
        // gives 1234.5.
        df = new DecimalFormat("#.###");
        df.setGroupingSize(3);
        df.setGroupingUsed(true);
        initialize();
        // Loaded after initialize, which is safe because units is only read when an import runs.
        units = Common.loadUnitsSettings(context);
    }

    /**
     * Finds every control, sets the default column layout and the storage path label, and starts
     * with the custom-layout controls disabled; the two format radios then switch those controls
     * on and off.
     */
    private void initialize() {
        Button file_preview_button = (Button) findViewById(R.id.import_fuel_preview_button);
        Button import_button = (Button) findViewById(R.id.import_fuel_csv_button);
        import_button.setOnClickListener(this);
        file_preview_button.setOnClickListener(this);
        thousands_checkBox = (CheckBox) findViewById(R.id.thousands_checkBox);
        // Routed to onClick, which only vibrates for this view; the checked state is read when an
        // import starts.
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

        // Default layout: date in column 0, odometer 1, cost 2, description 3, '.' as the decimal
        // mark, data starting at the second line (one header line skipped) and day/month/year
        // dates. The odometer units and column separator spinners keep the layout's own default
        // selection.
        date_column_spinner.setSelection(0);
        odometer_column_spinner.setSelection(1);
        cost_column_spinner.setSelection(2);
        description_column_spinner.setSelection(3);
        fields_separation_spinner.setSelection(0);
        data_start_line_spinner.setSelection(1);
        date_format_spinner.setSelection(0);

        TextView filename_textView = (TextView) findViewById(R.id.import_fuel_filename_textView);
        String state = Environment.getExternalStorageState();
        // The label shows the external storage root followed by "/", because the file name typed
        // below is resolved relative to that directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            filename_textView.setText(this.getString(R.string.Filename_with_placeholder,Environment.getExternalStorageDirectory().toString()+"/"));
        } else {
            filename_textView.setText(this.getString(R.string.Filename_sdcard_missing));
        }
        filename_editText = (EditText) findViewById(R.id.import_fuel_filename_editText);
        // Starts with every custom-layout control disabled, so only the cmc radio's fixed layout
        // is offered until the other radio is clicked.
        disable_parameters();
        cmc_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vibrate(vib_status, vib_time);
                disable_parameters();
            }
        });
        other_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vibrate(vib_status, vib_time);
                enable_parameters();
            }
        });
    }

    /**
     * Disables every control that only InsertOtherCSVFile reads, used when the fixed layout is
     * chosen.
     */
    private void disable_parameters() {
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
     * Enables the same controls again, so the custom layout can be described before an import.
     */
    private void enable_parameters() {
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
     * Reads a tab-separated file of date, odometer, cost and an optional comment, and inserts one
     * service entry per data row for selected_car. It returns true only if the file opened and
     * every row was stored. On a missing file it returns false without a dialog; on a bad row it
     * shows insertFailDialog with the row's 1-based line number and stops reading.
     */
    public static boolean InsertCSVFile(String FilePath, String filename) {
        FileReader fr = null;
        boolean return_state = true;
        try {
            fr = new FileReader(new File(FilePath, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null reader means the file could not be opened; the else branch then returns false and
        // nothing is touched in the database.
        if (fr != null) {
            BufferedReader br = new BufferedReader(fr);
            String[] sArray;
            int fail_check = 0;
            String data;
            // The symbols and grouping that df starts with, whatever an import of another CSV set.
            df.setDecimalFormatSymbols(new DecimalFormatSymbols());
            df.setGroupingUsed(true);
            // The adapter stays open for the whole loop and is closed after it even when a row
            // fails, because the exceptions are caught inside.
            dba.open();
            try {
                // Like the other format's reader, this loop ends at the first failing row, which
                // shows its dialog and is not inserted; rows before it stay inserted.
                while (return_state && (data = br.readLine()) != null) {
                    // Counts every line read, header lines included, so the number shown in a
                    // failure dialog is the line's position in the file.
                    ++fail_check;
                    // Fields are split on tabs only; a row with fewer than three fields throws
                    // ArrayIndexOutOfBoundsException at sArray[2], which the outer catch reports.
                    sArray = data.split("\t");
                    // A row whose first field contains the localized "Date" text is taken as a
                    // header and skipped, but it is still counted.
                    if (sArray[0].contains(context.getString(R.string.Date))) {
                    } else {
                        // Dates must be day/month/year with '/' separators: "15/03/2020" gives day
                        // 15, month 3, year 2020. A value like "2020-03-15" stays in one piece,
                        // and Integer.valueOf throws NumberFormatException, which the outer catch
                        // reports.
                        String[] dateArray = sArray[0].split("/");
                        int day = Integer.valueOf(dateArray[0]);
                        int month = Integer.valueOf(dateArray[1]);
                        int year = Integer.valueOf(dateArray[2]);
                        Calendar c = new GregorianCalendar(year, (month - 1), day);
                        // GregorianCalendar uses the default time zone, so the stored value is
                        // local midnight of that day in seconds since the epoch.
                        long unixTime = c.getTimeInMillis() / 1000;
                        double odometer = 0d;
                        double cost = 0d;
                        try {
                            // Parsing goes through df, with the symbols and grouping set
                            // above.
                            odometer = Double.valueOf(df.parse(sArray[1]).toString());
                            cost = Double.valueOf(df.parse(sArray[2]).toString());
                        } catch (NumberFormatException nfe) {
                            return_state = false;
                            insertFailDialog(fail_check);
                        } catch (ParseException e) {
                            return_state = false;
                            insertFailDialog(fail_check);
                        }
                        // Maps the units setting to a case number; "metric" and any other value
                        // fall to -1, which leaves the odometer unchanged.
                        int choice = -1;
                        switch (units) {
                            case "imperial_uk":
                                choice = 0;
                                break;
                            case "imperial_us":
                                choice = 1;
                                break;
                            case "liters_miles":
                                choice = 2;
                                break;
                            default:
                                choice = -1;
                                break;
                        }
                        try {
                            // The three non-metric cases all scale the odometer by the same
                            // factor, e.g. 100 becomes 160.9344; under metric the value is stored
                            // as read.
                            switch (choice) {
                                case 0:
                                    odometer = odometer * 1.609344;
                                    break;
                                case 1:
                                    odometer = odometer * 1.609344;
                                    break;
                                case 2:
                                    odometer = odometer * 1.609344;
                                    break;
                                default:
                                    break;
                            }
                            String comment;
                            // split drops trailing empty strings, so a line ending "\t45.5\t" also
                            // yields three fields and an empty comment. With five or more fields,
                            // anything after the fourth is ignored.
                            if (sArray.length == 3) {
                                comment = "";
                            } else {
                                comment = sArray[3];
                            }
                            // A failed parse above has already shown its dialog and cleared
                            // return_state, so that row is not inserted and the loop condition
                            // ends reading.
                            if (return_state) {
                                dba.insertServiceEntry(unixTime, odometer, cost, comment, selected_car);
                            }
                        } catch (NumberFormatException nfe) {
                            return_state = false;
                            insertFailDialog(fail_check);
                        }
                    }
                }
            } catch (IOException e) {
                // Read errors, short rows and bad date numbers end the loop here, with the line
                // counter still pointing at the line that failed.
                return_state = false;
                insertFailDialog(fail_check);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                return_state = false;
                insertFailDialog(fail_check);
            }
            // Closed before the reader in every path that opened it; rows inserted before a
            // failure stay in the database.
            dba.close();
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return_state = false;
        }
        return return_state;
    }

    /**
     * Reports the failing line and asks whether to restore the backup database. Yes calls restore,
     * which checks again that a backup exists and is the right version; No only closes the dialog,
     * leaving the rows imported so far in place.
     */
    private static void insertFailDialog(int fail_line) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.problem);
        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
        alertDialog.setMessage(context.getString(R.string.import_problem_at_line) + " " + df.format(fail_line) + "\n" + context.getString(R.string.import_problem_ask_for_restore));
        alertDialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate(vib_status, vib_time);
                restore();
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate(vib_status, vib_time);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads a file in the layout described by the spinners and checkbox and inserts one service
     * entry per data row for selected_car. It returns true only if the file opened and every row
     * was stored. The first failing row shows insertFailDialog with its 1-based line number and
     * ends reading; rows before it stay inserted.
     */
    public static boolean InsertOtherCSVFile(String FilePath, String filename) {
        FileReader fr = null;
        boolean return_state = true;
        try {
            fr = new FileReader(new File(FilePath, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fr != null) {
            BufferedReader br = new BufferedReader(fr);
            String data;
            boolean error = false;
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();

            // Position 1 means ',' is the decimal mark and '.' the thousands mark; position 0
            // means '.' decimal and ',' thousands. With the checkbox cleared, grouping is switched
            // off, so parsing stops at a grouping mark: "1,234.5" under position 0 reads as 1, and
            // as 1234.5 with the box checked. Other positions keep the default-locale symbols and
            // the previous grouping flag.
            if (fields_separation_spinner.getSelectedItemPosition() == 1) {
                otherSymbols.setDecimalSeparator(',');
                if (thousands_checkBox.isChecked()) {
                    otherSymbols.setGroupingSeparator('.');
                    df.setGroupingUsed(true);
                } else {
                    df.setGroupingUsed(false);
                }
            } else if (fields_separation_spinner.getSelectedItemPosition() == 0) {
                otherSymbols.setDecimalSeparator('.');
                if (thousands_checkBox.isChecked()) {
                    otherSymbols.setGroupingSeparator(',');
                    df.setGroupingUsed(true);
                } else {
                    df.setGroupingUsed(false);
                }
            }
            // Applied to the shared df before any row is parsed; InsertCSVFile sets its own
            // symbols again when it runs.
            df.setDecimalFormatSymbols(otherSymbols);

            // Counts lines read so far; after a data row is split it equals that row's 1-based
            // line number, which the failure dialogs report.
            int data_line_count = 0;
            dba.open();
            try {
                // error is set by any failed row, so the loop ends after the line it has just
                // read, before that line is processed.
                while (((data = br.readLine()) != null) && !error) {
                    // With data-start position N, the first N lines are skipped; the default of 1
                    // skips a single header line.
                    if (data_line_count >= data_start_line_spinner.getSelectedItemPosition()) {
                        char[] d = data.toCharArray();
                        boolean open_quotes = false;
                        data = "";
                        // Positions 0 to 3 select ',', '.', ';' and tab; any other position falls
                        // back to ','.
                        char separator_char = ',';
                        if (columns_separator_spinner.getSelectedItemPosition() == 0) {
                            separator_char = ',';
                        } else if (columns_separator_spinner.getSelectedItemPosition() == 1) {
                            separator_char = '.';
                        } else if (columns_separator_spinner.getSelectedItemPosition() == 2) {
                            separator_char = ';';
                        } else if (columns_separator_spinner.getSelectedItemPosition() == 3) {
                            separator_char = '\t';
                        }

                        // Rebuilds the line with tabs as field breaks: quote marks are dropped and
                        // only flip open_quotes, and separators inside quotes are kept as text.
                        // With ',' as the separator, 15/03/2020,"12,345",80,"Oil, filter" becomes
                        // four tab-separated fields, with "12,345" and "Oil, filter" intact. A tab
                        // already in the text also splits fields.
                        for (int i = 0; i < d.length; i++) {
                            if (d[i] == '"') {
                                if (!open_quotes) {
                                    open_quotes = true;
                                } else {
                                    open_quotes = false;
                                }
                            } else {
                                if ((d[i] == separator_char) && !open_quotes) {
                                    data = data + '\t';
                                } else {
                                    data = data + d[i];
                                }
                            }
                        }
                        // The trailing " end" field stops split from dropping trailing empty
                        // fields: "15/03/2020,12345,," gives date, 12345, "", "", " end", so an
                        // empty cost or description column can still be indexed.
                        data = data + "\t" + " end";
                        String[] sArray = data.split("\t");
                        ++data_line_count;
                        String date_separator = "";
                        // Dates may use '/' or '-'; '/' is checked first, and the date field is
                        // then split on whichever was found.
                        if (sArray[date_column_spinner.getSelectedItemPosition()].contains("/")) {
                            date_separator = "/";
                        } else if (sArray[date_column_spinner.getSelectedItemPosition()].contains("-")) {
                            date_separator = "-";
                        }
                        String[] dateArray = sArray[date_column_spinner.getSelectedItemPosition()].split(date_separator);
                        int day = 0;
                        int month = 0;
                        int year = 0;
                        try {
                            // Positions select the field order: 0 day/month/year, 1
                            // year/month/day, 2 year/day/month, 3 month/day/year. For example,
                            // "2020-03-15" under position 1 gives day 15, month 3, year 2020. A
                            // date with fewer than three parts throws
                            // ArrayIndexOutOfBoundsException, which the outer catch handles.
                            if (date_format_spinner.getSelectedItemPosition() == 0) {
                                day = Integer.valueOf(dateArray[0]);
                                month = Integer.valueOf(dateArray[1]);
                                year = Integer.valueOf(dateArray[2]);
                            } else if (date_format_spinner.getSelectedItemPosition() == 1) {
                                day = Integer.valueOf(dateArray[2]);
                                month = Integer.valueOf(dateArray[1]);
                                year = Integer.valueOf(dateArray[0]);
                            } else if (date_format_spinner.getSelectedItemPosition() == 2) {
                                day = Integer.valueOf(dateArray[1]);
                                month = Integer.valueOf(dateArray[2]);
                                year = Integer.valueOf(dateArray[0]);
                            } else if (date_format_spinner.getSelectedItemPosition() == 3) {
                                day = Integer.valueOf(dateArray[1]);
                                month = Integer.valueOf(dateArray[0]);
                                year = Integer.valueOf(dateArray[2]);
                            }
                        } catch (NumberFormatException nfe) {
                            return_state = false;
                            error = true;
                            insertFailDialog(data_line_count);
                        }
                        // With all three values at 0, a lenient GregorianCalendar gives 30 Nov of
                        // year 1 BC rather than throwing; such a row is not inserted.
                        Calendar c = new GregorianCalendar(year, (month - 1), day);
                        long unixTime = c.getTimeInMillis() / 1000;
                        double odometer = 0d, cost = 0d;
                        try {
                            // df parses from the start of the text and stops at the first
                            // character it can't use, so only text with no leading digits fails;
                            // "80 km" reads as 80, and "km 80" throws ParseException.
                            odometer = Double.valueOf(df.parse(sArray[odometer_column_spinner.getSelectedItemPosition()]).toString());
                            // An empty cost field is stored as 0 instead of failing the parse.
                            if (sArray[cost_column_spinner.getSelectedItemPosition()].length() == 0) {
                                cost = 0d;
                            } else {
                                cost = Double.valueOf(df.parse(sArray[cost_column_spinner.getSelectedItemPosition()]).toString());
                            }
                        } catch (NumberFormatException nfe) {
                            return_state = false;
                            error = true;
                            insertFailDialog(data_line_count);
                        } catch (ParseException e) {
                            return_state = false;
                            error = true;
                            insertFailDialog(data_line_count);
                        }
                        // Position 1 scales the odometer by 1.609344 (100 becomes 160.9344);
                        // position 0 keeps the value as read.
                        if (odometer_units_spinner.getSelectedItemPosition() == 1) {
                            odometer = odometer * 1.609344;
                        }
                        try {
                            // error covers the date and number failures above, so a row that
                            // already showed a dialog is never inserted.
                            if (!error) {
                                dba.insertServiceEntry(unixTime, odometer, cost, sArray[description_column_spinner.getSelectedItemPosition()], selected_car);
                            }
                        } catch (NumberFormatException nfe) {
                            return_state = false;
                            error = true;
                            insertFailDialog(data_line_count);
                        }
                    } else {
                        // Skipped lines still advance the counter, so the start check and the
                        // reported line numbers count from the top of the file.
                        data_line_count++;
                    }
                }
            } catch (IOException e) {
                return_state = false;
                insertFailDialog(data_line_count);
            } catch (ArrayIndexOutOfBoundsException e) {
                // Column positions past the end of a row, or dates with too few parts, end reading
                // here; return_state is cleared, so the import reports failure.
                return_state = false;
                insertFailDialog(data_line_count);
            }
            dba.close();
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return_state = false;
        }
        return return_state;
    }

    /**
     * Offers to overwrite the database with the backup file in the external-storage backup folder.
     * It shows an overwrite confirmation when DBActions.checkDbVersion() passes, a
     * version-mismatch notice when it does not, and a not-found notice when the file is missing.
     * If storage is neither mounted nor read-only, nothing is shown.
     */
    private static void restore() {
        String state = Environment.getExternalStorageState();
        String file_destination = "CMCar_Backup_folder";
        String filename = "CMCar_backup.db";
        // Read-only storage is accepted here because restoring only reads the backup file.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File Directory = new File(Environment.getExternalStorageDirectory(), file_destination);
            File file = new File(Directory, filename);
            if (file.exists()) {
                if (DBActions.checkDbVersion()) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
                    confirmDialog.setTitle(R.string.menu_restore_database);
                    confirmDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    confirmDialog.setMessage(context.getString(R.string.Overwrite_database));
                    confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                            final ProgressDialog showDialog = ProgressDialog.show(context, context.getString(R.string.Display_setting_Processing), context.getString(R.string.Display_setting_Please_wait));
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    DBActions.restoreDB();
                                    showDialog.dismiss();
                                    Toast.makeText(context, context.getString(R.string.restore_successfully_done), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // run() rather than start() executes the body on the thread handling
                            // the click, so restoreDB finishes before the progress dialog is
                            // dismissed and the toast is shown.
                            t.run();
                        }
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    confirmDialog.show();
                } else {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
                    confirmDialog.setTitle(R.string.menu_restore_database);
                    confirmDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    confirmDialog.setMessage(context.getString(R.string.Backup_database_version_differs));
                    confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    confirmDialog.show();
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(R.string.problem);
                alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                alertDialog.setMessage(context.getString(R.string.Backup_file_not_found));
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        vibrate(vib_status, vib_time);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Records through Common that service data changed; both import paths call it whether or not
     * the import succeeded, since rows before a failure are already stored.
     */
    private void changes_done() {
        Common.saveServiceChange(context,true);
    }

    /**
     * Returns the whole file as HTML, one <br> per line, or "" if the file can't be opened. After
     * a read error, whatever was read up to that point is still returned.
     */
    private String preview_file(String FilePath, String filename) {
        FileReader fr = null;
        String file_text = "";
        try {
            fr = new FileReader(new File(FilePath, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fr != null) {
            BufferedReader br = new BufferedReader(fr);
            String line;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = br.readLine()) != null) {
                    // Escaping makes characters such as '<' and '&' in the CSV show as text in the
                    // WebView instead of being read as markup.
                    String append_text = TextUtils.htmlEncode(line) + "<br>";
                    sb.append(append_text);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file_text = sb.toString();
        }
        return file_text;
    }

    /**
     * Runs the custom-layout import: in replace mode it first deletes every service entry for the
     * car, then inserts, records the change and shows a completion dialog only on success. Failure
     * dialogs come from InsertOtherCSVFile itself.
     */
    private void perform_other_cmc_import(final String file_destination) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The deletion happens before the file is parsed, so a file that fails on its
                // first row still leaves the car with no service entries unless the backup is
                // restored.
                if (replace_radioButton.isChecked()) {
                    dba.open();
                    dba.removeAllServiceEntries(selected_car);
                    dba.close();
                }
                boolean insert_done_with_no_problems = InsertOtherCSVFile(Environment.getExternalStorageDirectory().toString(), file_destination);
                changes_done();
                if (insert_done_with_no_problems) {
                    AlertDialog import_done_Dialog = new AlertDialog.Builder(context).create();
                    import_done_Dialog.setTitle(R.string.import_button);
                    import_done_Dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
                    import_done_Dialog.setMessage(getString(R.string.import_done));
                    import_done_Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            vibrate(vib_status, vib_time);
                            dialog.dismiss();
                        }
                    });
                    import_done_Dialog.show();
                }
            }
        });
        // run() executes the body on the calling thread, the click handler's, so the import and
        // its dialogs finish before this method returns.
        t.run();
    }

    /**
     * Same flow as perform_other_cmc_import, but with the fixed tab-separated reader
     * InsertCSVFile.
     */
    private void perform_cmc_import(final String file_destination) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (replace_radioButton.isChecked()) {
                    dba.open();
                    dba.removeAllServiceEntries(selected_car);
                    dba.close();
                }
                boolean insert_done_with_no_problems = InsertCSVFile(Environment.getExternalStorageDirectory().toString(), file_destination);
                changes_done();

                if (insert_done_with_no_problems) {
                    AlertDialog import_done_Dialog = new AlertDialog.Builder(context).create();
                    import_done_Dialog.setTitle(R.string.import_button);
                    import_done_Dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
                    import_done_Dialog.setMessage(getString(R.string.import_done));
                    import_done_Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            vibrate(vib_status, vib_time);
                            dialog.dismiss();
                        }
                    });
                    import_done_Dialog.show();
                }
            }
        });
        t.run();
    }

    /**
     * When status is true, vibrates for time milliseconds on a newly started thread; when it is
     * false, it does nothing.
     */
    private static void vibrate(boolean status, final int time) {
        if (status) {
            Thread vibration = new Thread(new Runnable() {
                public void run() {
                    vib.vibrate(time);
                }
            });
            vibration.start();
        }
    }

    /**
     * Checks that storage is mounted and a file name is given, and that the file exists, then
     * shows its text in a WebView dialog; each failed check shows a warning instead.
     */
    private void preview_csv() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // "" and "." are rejected because they resolve to the storage root directory, not a
            // file.
            if (filename_editText.getText().toString().equals("") || filename_editText.getText().toString().equals(".")) {
                warningAlertDialog(getString(R.string.problem), getString(R.string.import_please_give_a_filename));
            } else {
                String file_destination = filename_editText.getText().toString();
                File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
                if (import_file.exists()) {
                    AlertDialog.Builder file_preview_dialog = new AlertDialog.Builder(context);
                    WebView fileView = new WebView(context);
                    file_preview_dialog.setView(fileView);
                    file_preview_dialog.setTitle(R.string.import_preview_file);
                    file_preview_dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
                    file_preview_dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //do nothing
                        }
                    });

                    fileView.getSettings().setUseWideViewPort(true);
                    fileView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    // A null base URL and the "text/html" type make the WebView render the escaped
                    // text from preview_file, with <br> as line breaks.
                    fileView.loadDataWithBaseURL(null, preview_file(Environment.getExternalStorageDirectory().toString(), file_destination), "text/html", "utf-8", null);
                    file_preview_dialog.show();
                } else {
                    warningAlertDialog(getString(R.string.problem), getString(R.string.import_file_does_not_exist));
                }
            }
        } else {
            warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_missing));
        }
    }

    /**
     * Checks the file name, the storage state and that the file exists, then asks whether to back
     * up the database first. Yes backs up (asking first if a backup file already exists) and then
     * imports; No imports straight away. Each branch runs when its format radio is checked, and
     * the two differ only in which perform method they call.
     */
    private void import_csv() {
        String file_destination;
        if (other_radioButton.isChecked()) {
            file_destination = filename_editText.getText().toString();
            if (filename_editText.getText().toString().equals("") || filename_editText.getText().toString().equals(".")) {
                warningAlertDialog(getString(R.string.problem), getString(R.string.import_please_give_a_filename));
            } else {
                final String s = file_destination;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
                    if (import_file.exists()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(R.string.import_button);
                        alertDialog.setIcon(R.drawable.ic_info_outline_black_24dp);
                        alertDialog.setMessage(getString(R.string.import_perform_backup_before_import));
                        // The storage state is checked again here, because it may have changed
                        // while the dialog was open; read-only storage blocks the backup and the
                        // import.
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String state = Environment.getExternalStorageState();
                                if (Environment.MEDIA_MOUNTED.equals(state)) {
                                    File Directory = new File(Environment.getExternalStorageDirectory(), "CMCar_Backup_folder");
                                    final File file = new File(Directory, "CMCar_backup.db");
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setTitle(R.string.File_exists);
                                    alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                                    alertDialog.setMessage(getString(R.string.File_exists_overwrite));
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            vibrate(vib_status, vib_time);
                                            final ProgressDialog showDialog = ProgressDialog.show(context, getString(R.string.Display_setting_Processing), getString(R.string.Display_setting_Please_wait));
                                            Thread t = new Thread(new Runnable() {
                                                public void run() {
                                                    // The old backup is deleted before
                                                    // DBActions.backupDB writes the new one in its
                                                    // place.
                                                    file.delete();
                                                    DBActions.backupDB();
                                                    showDialog.dismiss();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(getApplicationContext(), getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                            // run() completes the backup on this thread before the
                                            // import below starts, so the backup holds the data as
                                            // it was before replace mode deletes anything. The
                                            // toast is posted to the UI thread and shows later.
                                            t.run();
                                            perform_other_cmc_import(s);
                                        }
                                    });
                                    // Cancelling the overwrite question ends the whole flow: no
                                    // backup and no import.
                                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            vibrate(vib_status, vib_time);
                                            dialog.cancel();
                                        }
                                    });
                                    // The overwrite question appears only when a backup file
                                    // already exists; otherwise the backup is made at once,
                                    // followed by the import.
                                    if (file.exists()) {
                                        alertDialog.show();
                                    } else {
                                        final ProgressDialog showDialog = ProgressDialog.show(context, getString(R.string.Display_setting_Processing), getString(R.string.Display_setting_Please_wait));
                                        Thread t = new Thread(new Runnable() {
                                            public void run() {
                                                DBActions.backupDB();
                                                showDialog.dismiss();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                        t.run();
                                        perform_other_cmc_import(s);
                                    }
                                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_is_Read_only));
                                } else {
                                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_missing));
                                }
                            }
                        });
                        // Declining the backup imports straight away, so restore() can only bring
                        // back an earlier backup if one exists.
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                vibrate(vib_status, vib_time);
                                dialog.dismiss();
                                perform_other_cmc_import(s);
                            }
                        });
                        alertDialog.show();
                    } else {
                        warningAlertDialog(getString(R.string.problem), getString(R.string.import_file_does_not_exist));
                    }
                } else {
                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_missing));
                }
            }
        }
        // Mirror of the branch above for the fixed layout, ending in perform_cmc_import.
        if (cmc_radioButton.isChecked()) {
            file_destination = filename_editText.getText().toString();
            if (filename_editText.getText().toString().equals("") || filename_editText.getText().toString().equals(".")) {
                warningAlertDialog(getString(R.string.problem), getString(R.string.import_please_give_a_filename));
            } else {
                final String s = file_destination;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File import_file = new File(Environment.getExternalStorageDirectory().toString(), file_destination);
                    if (import_file.exists()) {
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
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setTitle(R.string.File_exists);
                                    alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                                    alertDialog.setMessage(getString(R.string.File_exists_overwrite));
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            vibrate(vib_status, vib_time);
                                            final ProgressDialog showDialog = ProgressDialog.show(context, getString(R.string.Display_setting_Processing), getString(R.string.Display_setting_Please_wait));
                                            Thread t = new Thread(new Runnable() {
                                                public void run() {
                                                    file.delete();
                                                    DBActions.backupDB();
                                                    showDialog.dismiss();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(getApplicationContext(), getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                            t.run();
                                            perform_cmc_import(s);
                                        }
                                    });
                                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            vibrate(vib_status, vib_time);
                                            dialog.cancel();
                                        }
                                    });
                                    if (file.exists()) {
                                        alertDialog.show();
                                    } else {
                                        final ProgressDialog showDialog = ProgressDialog.show(context, getString(R.string.Display_setting_Processing), getString(R.string.Display_setting_Please_wait));
                                        Thread t = new Thread(new Runnable() {
                                            public void run() {
                                                DBActions.backupDB();
                                                showDialog.dismiss();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), getString(R.string.backup_successfully_done), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                        t.run();
                                        perform_cmc_import(s);
                                    }
                                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_is_Read_only));
                                } else {
                                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_missing));
                                }
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                vibrate(vib_status, vib_time);
                                dialog.dismiss();
                                perform_cmc_import(s);
                            }
                        });
                        alertDialog.show();
                    } else {
                        warningAlertDialog(getString(R.string.problem), getString(R.string.import_file_does_not_exist));
                    }
                } else {
                    warningAlertDialog(getString(R.string.problem), getString(R.string.SD_card_missing));
                }
            }
        }
    }

    /**
     * Every handled click vibrates first. The preview and import buttons then need
     * WRITE_EXTERNAL_STORAGE: if it is granted, they act at once; if not, a rationale snackbar
     * (whose OK asks for it) or a direct request is shown, and the action is not retried
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        vibrate(vib_status, vib_time);
        if (v.getId() == R.id.import_fuel_preview_button) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar snackbar = Snackbar.make(mLayout, R.string.write_to_sd_permission_needed,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(ImportServicesActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_SD_REQUEST_PREVIEW);
                                }
                            });
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.WHITE);
                    snackbar.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_SD_REQUEST_PREVIEW);
                }
            } else {
                preview_csv();
            }
        }
        if (v.getId() == R.id.import_fuel_csv_button) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar snackbar = Snackbar.make(mLayout, R.string.write_to_sd_permission_needed,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(ImportServicesActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_SD_REQUEST_IMPORT);
                                }
                            });
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.WHITE);
                    snackbar.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_SD_REQUEST_IMPORT);
                }
            } else {
                import_csv();
            }
        }
    }

    /**
     * Ignores the request code and the grant results: after any permission answer it asks to
     * restart the app. OK schedules the same intent one second later through AlarmManager and
     * exits the process; Cancel only vibrates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(ImportServicesActivity.this);
        confirmDialog.setTitle(R.string.storage_permission);
        confirmDialog.setIcon(R.drawable.ic_warning_black_24dp);
        confirmDialog.setMessage(getString(R.string.restart_required));
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                vibrate(vib_status, vib_time);
                // Reusing getIntent() keeps the "selected_car" extra, so the restarted screen
                // finds its car in onCreate.
                PendingIntent pi = PendingIntent.getActivity(ImportServicesActivity.this, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) ImportServicesActivity.this.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
                System.exit(0);
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                vibrate(vib_status, vib_time);
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows a warning dialog with the given title and message and a single OK button, which only
     * vibrates.
     */
    private void warningAlertDialog(String title_text, String message_text) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title_text);
        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
        alertDialog.setMessage(message_text);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate(vib_status, vib_time);
            }
        });
        alertDialog.show();
    }

    /**
     * The toolbar's home arrow goes up to the parent activity from the manifest; other items fall
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

}
