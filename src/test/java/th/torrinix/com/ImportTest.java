/*
 * Robolectric tests drive the service and other cost import screens from the launcher menu,
 * writing input files to external storage and checking the rows the database adapter then holds.
 * Each test starts from car AB-123 with one service and one other cost dated 1 January 2024, so
 * expected strings begin with those rows unless an import replaces them. Every import here answers
 * the backup question first. A bad line stops the import, keeps the earlier lines and offers a
 * restore, which the backup tests follow through DBActions.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.torrinix.com.MainActivityTest.day;
import static th.torrinix.com.Screens.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Import of services and other costs, with the backup and restore they offer. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without this grant the import button requests the permission and shows no dialog, as the
        // last test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The seeded rows give expected strings their leading old entry; the adapter is closed
        // before any screen opens its own.
        CarDBAdapter db = db();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        db.insertServiceEntry(day(2024, 1, 1), 1000, 99, "old", "AB-123");
        db.insertOtherCostsEntry(day(2024, 1, 1), 0, 9, "old", "AB-123");
        db.close();
        // The device's part: DBActions finds the app's database under the data directory.
        File device = new File(Environment.getDataDirectory() + DBActions.SOURCE_DATABASE).getParentFile();
        device.getParentFile().mkdirs();
        // createSymbolicLink fails when the path already exists, so whatever sits there is removed
        // first.
        Files.deleteIfExists(device.toPath());
        // The link points that directory at the folder holding myDatabase.db, so backup and
        // restore act on the rows services() and otherCosts() read.
        Files.createSymbolicLink(device.toPath(), context.getDatabasePath("myDatabase.db").getParentFile().toPath());
    }

    /**
     * Files go under the external storage root, where the import screen finds the typed file name.
     */
    private static void file(String name, String text) throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper after the click so posted work, such as the next dialog, is done before
     * the test looks.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the import of the named file and answers the backup question. */
    private static void importFile(Activity screen, String name, int backup) {
        type(screen, R.id.import_fuel_filename_editText, name);
        click(screen, R.id.import_fuel_csv_button);
        // BUTTON_NEGATIVE skips the backup; BUTTON_POSITIVE writes CMCar_backup.db before any line
        // is read.
        assertEquals(screen.getString(R.string.import_perform_backup_before_import), dialogText());
        answer(backup);
    }

    /**
     * Unlike Screens.dialogMessage, this neither checks that the dialog shows nor closes it, so
     * the test can still answer it.
     */
    private static String dialogText() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String services() {
        CarDBAdapter db = db();
        // Columns 1 to 4 give date|odometer|cost|description for each row.
        String rows = rows(db.getCarServiceEntries("AB-123"), 1, 2, 3, 4);
        db.close();
        return rows;
    }

    private static String otherCosts() {
        CarDBAdapter db = db();
        String rows = rows(db.getCarOtherCostsEntries("AB-123"), 1, 2, 3, 4);
        db.close();
        return rows;
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void importsServicesInTheAppsOwnFormat() throws Exception {
        // Imperial UK makes the file's odometers miles: 5000 is stored as 5000 × 1.609344 =
        // 8046.72 km, and 6000 as 9656.064.
        Common.saveUnitsSettings(context, Common.UNITS_IMPERIAL_UK);
        file("services.txt", "Date\tOdometer\tCost\tDescription\n01/02/2024\t5000\t120.5\toil change\n15/03/2024\t6000\t80\n");
        ImportServicesActivity screen = fromMenu(R.id.menu_import_services);
        type(screen, R.id.import_fuel_filename_editText, "services.txt");
        click(screen, R.id.import_fuel_preview_button);
        WebView preview = (WebView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // The preview shows the file as written, header included, each line end turned into <br>.
        assertEquals("Date\tOdometer\tCost\tDescription<br>01/02/2024\t5000\t120.5\toil change<br>15/03/2024\t6000\t80<br>",
                shadowOf(preview).getLastLoadDataWithBaseURL().data);

        importFile(screen, "services.txt", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.import_done), dialogMessage());
        // The header is not imported, dates read day first, the missing description stores empty,
        // and the old row stays since replace was not chosen.
        assertEquals(day(2024, 1, 1) + "|1000|99|old;" + day(2024, 2, 1) + "|8046.72|120.5|oil change;"
                + day(2024, 3, 15) + "|9656.064|80|;", services());
        assertEquals(3, ((ListView) back().findViewById(R.id.service_listView)).getCount());
    }

    @Test
    public void importsOtherCostsFromAnotherCsvInPlaceOfTheOldOnes() throws Exception {
        file("costs.csv", "\"Note\";\"Day\";\"Miles\";\"Paid\"\n\"oil; filter\";2024-02-01;\"5.000,5\";\"1.234,56\"\n"
                + "wash;2024/03/15;6.000;12,5\n;2024-04-01;7.000;\n");
        ImportOtherCostsActivity screen = fromMenu(R.id.menu_import_other_costs);
        // Choosing another CSV enables the column and format spinners.
        click(screen, R.id.import_fuel_other_csv_radio);
        assertTrue(screen.findViewById(R.id.import_fuel_date_spinner).isEnabled());
        // Column positions: description 0, date 1, odometer 2, cost 3; separator position 2 is ';'
        // and decimal mark position 1 is ','.
        select(screen, R.id.import_fuel_description_spinner, 0);
        select(screen, R.id.import_fuel_date_spinner, 1);
        select(screen, R.id.import_fuel_odometer_spinner, 2);
        select(screen, R.id.import_fuel_cost_spinner, 3);
        select(screen, R.id.fuel_columns_separator_spinner, 2);
        select(screen, R.id.import_fuel_fields_separated_spinner, 1);
        ((CheckBox) screen.findViewById(R.id.thousands_checkBox)).setChecked(true);
        // Date position 1 reads year first; 2024/03/15 reads like 2024-02-01, so the date's own
        // separator may vary.
        select(screen, R.id.import_fuel_date_format_spinner, 1);
        // Position 1 means miles: 5000.5 × 1.609344 = 8047.524672 km.
        select(screen, R.id.import_fuel_odometer_units_spinner, 1);
        ((RadioButton) screen.findViewById(R.id.import_fuel_replace_data_radio)).setChecked(true);
        importFile(screen, "costs.csv", AlertDialog.BUTTON_NEGATIVE);

        assertEquals(screen.getString(R.string.import_done), dialogMessage());
        // The quoted "oil; filter" keeps its ';' in one field, the last line's empty cost stores
        // 0, and the old row is gone because of replace.
        assertEquals(day(2024, 2, 1) + "|8047.524672|1234.56|oil; filter;" + day(2024, 3, 15) + "|9656.064|12.5|wash;"
                + day(2024, 4, 1) + "|11265.408|0|;", otherCosts());
    }

    @Test
    public void readsEachDateOrderAndColumnSeparator() throws Exception {
        // Files pair with the loop index: separator positions 0 to 3 are ',', '.', ';' and tab,
        // and date positions 0 to 3 read day-month-year, year-month-day, year-day-month and
        // month-day-year, so every line means 5 February 2024.
        file("orders.csv", "05-02-2024,\"1,234.5\",10,a\n");
        file("orders.csv.1", "2024-02-05.100.10.b\n");
        file("orders.csv.2", "2024-05-02;100;10;c\n");
        file("orders.csv.3", "02-05-2024\t100\t10\td\n");
        ImportServicesActivity screen = fromMenu(R.id.menu_import_services);
        click(screen, R.id.import_fuel_other_csv_radio);
        // Position 0 makes the first line data, as these files have no header.
        select(screen, R.id.import_fuel_data_line_spinner, 0);
        ((CheckBox) screen.findViewById(R.id.thousands_checkBox)).setChecked(true);
        for (int i = 0; i < 4; i++) {
            select(screen, R.id.fuel_columns_separator_spinner, i);
            select(screen, R.id.import_fuel_date_format_spinner, i);
            importFile(screen, i == 0 ? "orders.csv" : "orders.csv." + i, AlertDialog.BUTTON_NEGATIVE);
        }
        long date = day(2024, 2, 5);
        // Row a, whose quoted "1,234.5" reads 1234.5 with ',' grouping thousands, is expected
        // after b, c and d.
        assertEquals(day(2024, 1, 1) + "|1000|99|old;" + date + "|100|10|b;" + date + "|100|10|c;" + date + "|100|10|d;"
                + date + "|1234.5|10|a;", services());
    }

    @Test
    public void theAppsOwnFormatReadsItsNumbersAlikeAfterAnotherCsv() throws Exception {
        file("comma.csv", "Date;Odometer;Cost;Note\n05/02/2024;1000,5;10,5;a\n");
        file("services.txt", "01/04/2024\t7000.5\t50.25\tgood\n");
        ImportServicesActivity screen = fromMenu(R.id.menu_import_services);
        click(screen, R.id.import_fuel_other_csv_radio);
        select(screen, R.id.fuel_columns_separator_spinner, 2);
        select(screen, R.id.import_fuel_fields_separated_spinner, 1);
        importFile(screen, "comma.csv", AlertDialog.BUTTON_NEGATIVE);
        // The app's own format must still read 7000.5 with a dot, so the comma chosen for
        // comma.csv does not carry over.
        click(screen, R.id.import_fuel_cmc_csv_radio);
        importFile(screen, "services.txt", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(day(2024, 1, 1) + "|1000|99|old;" + day(2024, 2, 5) + "|1000.5|10.5|a;" + day(2024, 4, 1) + "|7000.5|50.25|good;",
                services());
    }

    @Test
    public void aBadLineIsNotImportedAndEndsTheImport() throws Exception {
        // The message names the first bad line, counting from 1, and asks about restoring.
        String problem = context.getString(R.string.import_problem_at_line) + " 2\n" + context.getString(R.string.import_problem_ask_for_restore);
        // The second line has an unreadable odometer; the third is valid but stays out because the
        // import stops at the second.
        file("own.txt", "01/04/2024\t7000\t50\tgood\n02/04/2024\tabc\t60\tbad\n03/04/2024\t8000\t70\tlater\n");
        // Its third line has an unreadable month.
        file("other.csv", "Date,Odometer,Cost,Note\n05/02/2024,100,10,a\n06/xx/2024,200,20,b\n");
        for (int item : new int[]{R.id.menu_import_services, R.id.menu_import_other_costs}) {
            importFile(fromMenu(item), "own.txt", AlertDialog.BUTTON_NEGATIVE);
            assertEquals(problem, dialogMessage());
            Activity screen = fromMenu(item);
            click(screen, R.id.import_fuel_other_csv_radio);
            importFile(screen, "other.csv", AlertDialog.BUTTON_NEGATIVE);
        }
        // Only a and good reach each table; bad, b and later do not, and a is expected before good
        // although imported after it.
        String imported = day(2024, 2, 5) + "|100|10|a;" + day(2024, 4, 1) + "|7000|50|good;";
        assertEquals(day(2024, 1, 1) + "|1000|99|old;" + imported, services());
        assertEquals(day(2024, 1, 1) + "|0|9|old;" + imported, otherCosts());
    }

    @Test
    public void aBadLineOffersTheBackupTakenBeforeTheImport() throws Exception {
        file("services.txt", "01/04/2024\t7000\t50\tgood\n32/xx/2024\t8000\t60\tbad\n");
        ImportServicesActivity screen = fromMenu(R.id.menu_import_services);
        importFile(screen, "services.txt", AlertDialog.BUTTON_POSITIVE);
        // The backup exists before the bad line is met, so it holds the state before this import.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CMCar_Backup_folder/CMCar_backup.db").exists());
        assertEquals(screen.getString(R.string.import_problem_at_line) + " 2\n" + screen.getString(R.string.import_problem_ask_for_restore),
                dialogText());
        // The first line is already stored when the problem is reported.
        assertEquals(day(2024, 1, 1) + "|1000|99|old;" + day(2024, 4, 1) + "|7000|50|good;", services());

        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.Overwrite_database), dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.restore_successfully_done), ShadowToast.getTextOfLatestToast());
        // Restoring brings back the pre-import rows, so good is gone.
        assertEquals(day(2024, 1, 1) + "|1000|99|old;", services());
    }

    @Test
    public void restoreNeedsABackupOfTheSameVersion() throws Exception {
        file("costs.txt", "01/04/2024\t7000\t50\tgood\n01/xx/2024\t8000\t60\n");
        ImportOtherCostsActivity screen = fromMenu(R.id.menu_import_other_costs);
        importFile(screen, "costs.txt", AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        // No backup was taken in this test, so restore finds no file.
        assertEquals(screen.getString(R.string.Backup_file_not_found), dialogMessage());

        // This backup holds the old row and the first good row; version 2 makes it differ from the
        // app's database.
        DBActions.backupDB();
        File backup = new File(Environment.getExternalStorageDirectory(), "CMCar_Backup_folder/CMCar_backup.db");
        SQLiteDatabase other = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        other.setVersion(2);
        other.close();
        // Declining the backup leaves the altered file for the restore to check.
        importFile(screen, "costs.txt", AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.Backup_database_version_differs), dialogMessage());
        // Both refused restores leave the data alone, so good is stored twice.
        assertEquals(day(2024, 1, 1) + "|0|9|old;" + day(2024, 4, 1) + "|7000|50|good;" + day(2024, 4, 1) + "|7000|50|good;",
                otherCosts());
    }

    @Test
    public void importNeedsAFileNameAFileAndTheStoragePermission() throws Exception {
        ImportServicesActivity screen = fromMenu(R.id.menu_import_services);
        click(screen, R.id.import_fuel_csv_button);
        assertEquals(screen.getString(R.string.import_please_give_a_filename), dialogMessage());
        type(screen, R.id.import_fuel_filename_editText, "missing.txt");
        // Preview and import both check that the file exists.
        click(screen, R.id.import_fuel_preview_button);
        assertEquals(screen.getString(R.string.import_file_does_not_exist), dialogMessage());
        click(screen, R.id.import_fuel_csv_button);
        assertEquals(screen.getString(R.string.import_file_does_not_exist), dialogMessage());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.import_fuel_csv_button);
        // With the permission missing, no dialog shows; the screen requests it instead.
        assertNull(dialogMessage());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with result 0, PackageManager.PERMISSION_GRANTED, answers the request;
        // the screen then asks for a restart instead of importing.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(screen.getString(R.string.restart_required), dialogMessage());
    }
}
