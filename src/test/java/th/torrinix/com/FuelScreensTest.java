/*
 * Robolectric tests for the add and edit refill screens, all run against the car AB-123 that setUp
 * prepares through Screens.carAB123. Entries are typed into the screens or stored directly by
 * refill. stored reads back odometer, liters, cost, comment and partial flag for every row, so
 * each test checks both the dialogs and what reached the database in kilometers and liters. They
 * cover saving and closing, the date and odometer order rule, trip-meter and price input, every
 * units setting, decimal commas and deleting.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static th.torrinix.com.MainActivityTest.day;
import static th.torrinix.com.MainActivityTest.row;
import static th.torrinix.com.Screens.*;

import android.content.Context;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = carAB123();
    }

    private static void refill(long date, double km, double liters, double cost, int partial) {
        CarDBAdapter db = db();
        db.insertFuelEntry(date, km, liters, cost, 0, 0, 0, "", partial, "AB-123");
        db.close();
    }

    private static String stored() {
        CarDBAdapter db = db();
        // Columns 2, 3, 4, 8 and 9 give e.g. 10000|40|60||0; for a full refill of 40 liters
        // costing 60 with no comment.
        String rows = rows(db.getCarFuelEntries("AB-123"), 2, 3, 4, 8, 9);
        db.close();
        return rows;
    }

    @Test
    public void addsARefillFromTheLauncher() {
        AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
        // With no earlier refill there is no odometer to add a trip to, and the trip-meter option
        // is off.
        assertFalse(screen.findViewById(R.id.tripmeter_radioButton).isEnabled());
        pickDate(screen, 2024, 3, 1);
        type(screen, R.id.odometer_editText, "10000");
        type(screen, R.id.fuel_editText, "40");
        type(screen, R.id.cost_editText, "60");
        type(screen, R.id.comment_editText, "first");
        click(screen, R.id.fuel_save_close_button);

        assertTrue(screen.isFinishing());
        // No earlier refill means an empty distance and empty consumption; the price is 60 / 40 =
        // 1.5 per liter, and 10000 gets a grouping comma.
        assertEquals("[01/03/2024][10,000 km][Full][][40 liters][1.5 €/liter][60 €][][first]",
                row(back(), R.id.fuel_listView, 0));
    }

    @Test
    public void saveKeepsTheScreenAndSaveAndCloseClosesItOnlyAfterASave() {
        AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
        click(screen, R.id.fuel_save_close_button);
        // Save and close with empty fields is refused and the screen stays.
        assertEquals(screen.getString(R.string.give_all_values), dialogMessage());
        assertFalse(screen.isFinishing());

        type(screen, R.id.odometer_editText, "10000");
        type(screen, R.id.fuel_editText, "40");
        type(screen, R.id.cost_editText, "60");
        // The plain save keeps the screen and its typed values, so only the odometer needs
        // changing for the second row.
        click(screen, R.id.save_button);
        assertFalse(screen.isFinishing());
        assertEquals("10000|40|60||0;", stored());

        type(screen, R.id.odometer_editText, "10400");
        click(screen, R.id.fuel_save_close_button);
        assertTrue(screen.isFinishing());
        assertEquals("10000|40|60||0;10400|40|60||0;", stored());
    }

    @Test
    public void refusesARefillOutOfDateAndOdometerOrder() {
        refill(day(2024, 3, 1), 10000, 40, 60, 0);
        refill(day(2024, 3, 20), 10800, 30, 45, 0);
        AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
        type(screen, R.id.fuel_editText, "20");
        type(screen, R.id.cost_editText, "30");

        // 10 March lies between the stored refills, but 11000 km is past the later one's 10800.
        pickDate(screen, 2024, 3, 10);
        type(screen, R.id.odometer_editText, "11000");
        click(screen, R.id.fuel_save_close_button);
        assertEquals(screen.getString(R.string.greater_date_lower_odometer), dialogMessage());

        // 25 March is after both, but 10500 km is below 10800.
        pickDate(screen, 2024, 3, 25);
        type(screen, R.id.odometer_editText, "10500");
        click(screen, R.id.fuel_save_close_button);
        assertEquals(screen.getString(R.string.lower_date_greater_odometer), dialogMessage());
        assertEquals("10000|40|60||0;10800|30|45||0;", stored());
    }

    @Test
    public void tripMeterAndPricePerUnitAreTurnedIntoOdometerAndVolume() {
        refill(day(2024, 3, 1), 10000, 40, 60, 0);
        AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
        ((RadioButton) screen.findViewById(R.id.tripmeter_radioButton)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.fuel_price_radio)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.partial_fillup_checkBox)).setChecked(true);
        pickDate(screen, 2024, 3, 10);
        type(screen, R.id.odometer_editText, "300");
        type(screen, R.id.fuel_editText, "1.5");
        type(screen, R.id.cost_editText, "30");
        click(screen, R.id.save_button);

        // The trip of 300 is added to the last odometer of 10000, and a cost of 30 at 1.5 per
        // liter gives 20 liters.
        assertEquals("10000|40|60||0;10300|20|30||1;", stored());
    }

    @Test
    public void addStoresKilometersAndLitersForEveryUnitsSetting() {
        // Per setting: the odometer and volume labels, then the km and liters stored for the typed
        // odometer and 10 units of fuel. E.g. UK: 200 miles × 1.609344 = 321.8688 km and 10
        // gallons × 4.54609 = 45.4609 liters.
        String[][] settings = {
                {Common.UNITS_METRIC, "km", "liters", "100", "10"},
                {Common.UNITS_IMPERIAL_UK, "miles", "gallons", "321.8688", "45.4609"},
                {Common.UNITS_IMPERIAL_US, "miles", "gallons", "482.8032", "37.85411784"},
                {Common.UNITS_LITERS_PER_MILE, "miles", "liters", "643.7376", "10"},
        };
        for (int i = 0; i < settings.length; i++) {
            Common.saveUnitsSettings(context, settings[i][0]);
            AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
            assertEquals(screen.getString(R.string.Odometer) + "\n(" + settings[i][1] + ")",
                    ((TextView) screen.findViewById(R.id.odometer_radioButton)).getText().toString());
            assertEquals(screen.getString(R.string.Fuel_Volume) + "\n(" + settings[i][2] + ")",
                    ((TextView) screen.findViewById(R.id.fuel_volume_radio)).getText().toString());
            // 100, 200, 300 and 400 units map to rising kilometers, so each new refill stays in
            // odometer order.
            type(screen, R.id.odometer_editText, String.valueOf(100 * (i + 1)));
            type(screen, R.id.fuel_editText, "10");
            type(screen, R.id.cost_editText, "15");
            click(screen, R.id.fuel_save_close_button);

            CarDBAdapter db = db();
            Cursor c = db.getCarFuelEntries("AB-123");
            // The refill just saved is expected as the last row.
            c.moveToLast();
            assertEquals(settings[i][0], Double.parseDouble(settings[i][3]), c.getDouble(2), 1e-6);
            assertEquals(settings[i][0], Double.parseDouble(settings[i][4]), c.getDouble(3), 1e-6);
            c.close();
            db.close();
        }
    }

    @Test
    public void editShowsTheUnitsSettingAndSavesKilometersAndLiters() {
        // 16093.44 km is 10000 miles, and 45.4609 liters is 10 UK gallons or about 12.00949 US
        // gallons, the values each setting should show.
        refill(day(2024, 3, 1), 16093.44, 45.4609, 60, 1);
        String[][] settings = {
                {Common.UNITS_METRIC, "16093.44", "45.4609"},
                {Common.UNITS_IMPERIAL_UK, "10000", "10"},
                {Common.UNITS_IMPERIAL_US, "10000", "12.00949"},
                {Common.UNITS_LITERS_PER_MILE, "10000", "45.4609"},
        };
        EditFuelActivity screen = null;
        for (String[] units : settings) {
            Common.saveUnitsSettings(context, units[0]);
            screen = fromRow(R.id.fuel_listView, 0);
            assertEquals(units[0], Double.parseDouble(units[1]), number(screen, R.id.odometer_editText), 1e-6);
            // A looser tolerance because 12.00949 is rounded.
            assertEquals(units[0], Double.parseDouble(units[2]), number(screen, R.id.fuel_editText), 1e-5);
            assertTrue(((CheckBox) screen.findViewById(R.id.partial_fillup_checkBox)).isChecked());
        }
        // The last setting is liters per mile, so 10100 miles becomes 16254.3744 km while the
        // untouched 45.4609 liters are saved unchanged.
        type(screen, R.id.odometer_editText, "10100");
        type(screen, R.id.cost_editText, "61");
        ((CheckBox) screen.findViewById(R.id.partial_fillup_checkBox)).setChecked(false);
        click(screen, R.id.save_Button);
        assertTrue(screen.isFinishing());
        assertEquals("16254.3744|45.4609|61||0;", stored());

        screen = fromRow(R.id.fuel_listView, 0);
        // Deleting closes the screen and empties both the table and the launcher's list.
        click(screen, R.id.deleteF_button);
        assertTrue(screen.isFinishing());
        assertEquals("", stored());
        assertEquals(0, ((android.widget.ListView) back().findViewById(R.id.fuel_listView)).getCount());
    }

    @Test
    public void editRefusesAnEntryOutOfOrder() {
        refill(day(2024, 3, 1), 10000, 40, 60, 0);
        refill(day(2024, 3, 20), 10800, 30, 45, 0);
        EditFuelActivity screen = fromRow(R.id.fuel_listView, 0);
        // Moving the earlier refill to 11000 km passes the later one's 10800; moving the later one
        // to 9000 drops below 10000.
        type(screen, R.id.odometer_editText, "11000");
        click(screen, R.id.save_Button);
        assertEquals(screen.getString(R.string.greater_date_lower_odometer), dialogMessage());
        screen = fromRow(R.id.fuel_listView, 1);
        type(screen, R.id.odometer_editText, "9000");
        click(screen, R.id.save_Button);
        assertEquals(screen.getString(R.string.lower_date_greater_odometer), dialogMessage());
        assertFalse(screen.isFinishing());
        assertNull(dialogMessage());
        assertEquals("10000|40|60||0;10800|30|45||0;", stored());
    }

    @Test
    public void addAndEditReadADecimalComma() {
        AddFuelActivity screen = fromMenu(R.id.menu_add_fuel);
        // A comma as decimal separator is read like a dot and stored as 10000.5.
        type(screen, R.id.odometer_editText, "10000,5");
        type(screen, R.id.fuel_editText, "40,5");
        type(screen, R.id.cost_editText, "60,75");
        click(screen, R.id.fuel_save_close_button);
        assertEquals("10000.5|40.5|60.75||0;", stored());

        EditFuelActivity edit = fromRow(R.id.fuel_listView, 0);
        type(edit, R.id.odometer_editText, "10100,5");
        type(edit, R.id.fuel_editText, "41,5");
        type(edit, R.id.cost_editText, "61,25");
        click(edit, R.id.save_Button);
        assertEquals("10100.5|41.5|61.25||0;", stored());
    }

    @Test
    public void editKeepsTheVolumeOfARefillWithNoOdometer() {
        // An odometer of 0 with 45.4609 liters shows as 10 UK gallons; saving without changes must
        // give back exactly 45.4609 liters and odometer 0.
        refill(day(2024, 3, 1), 0, 45.4609, 60, 0);
        Common.saveUnitsSettings(context, Common.UNITS_IMPERIAL_UK);
        EditFuelActivity screen = fromRow(R.id.fuel_listView, 0);
        assertEquals(10, number(screen, R.id.fuel_editText), 1e-6);
        click(screen, R.id.save_Button);
        assertEquals("0|45.4609|60||0;", stored());
    }

    /**
     * Reads the field with parseDouble, so it expects dot decimals and no grouping marks.
     */
    private static double number(EditFuelActivity screen, int id) {
        return Double.parseDouble(((EditText) screen.findViewById(id)).getText().toString());
    }
}
