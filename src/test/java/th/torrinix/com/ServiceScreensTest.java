/*
 * Robolectric tests that drive the service screens through the launcher menu and list rows, then
 * check both the list text and the raw rows in the database. Distances are typed in the unit
 * chosen in settings but stored in kilometres, so 5000 miles is read back as 8046.72. Each test
 * works on the car "AB-123" that setUp prepares, and stored() reads that car's rows after each
 * action.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static th.torrinix.com.MainActivityTest.day;
import static th.torrinix.com.MainActivityTest.row;
import static th.torrinix.com.Screens.*;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = carAB123();
    }

    /**
     * Reads the service rows of "AB-123" as one string, one "odometer|cost|comment;" group per
     * row, so one row with an empty comment gives "5000|120|;". The adapter is closed before the
     * string is returned.
     */
    private static String stored() {
        CarDBAdapter db = db();
        String rows = rows(db.getCarServiceEntries("AB-123"), 2, 3, 4);
        db.close();
        return rows;
    }

    @Test
    public void addsAServiceInMilesFromTheLauncher() {
        Common.saveUnitsSettings(context, Common.UNITS_IMPERIAL_US);
        AddServiceActivity screen = fromMenu(R.id.menu_add_service);
        assertEquals("Odometer (miles)", ((TextView) screen.findViewById(R.id.odometer_title_textView)).getText().toString());
        pickDate(screen, 2024, 2, 1);
        type(screen, R.id.odometer_editText, "5000");
        type(screen, R.id.cost_editText, "120");
        type(screen, R.id.comment_editText, "oil change");
        // save_button stores the entry but leaves the screen open; service_save_close_button below
        // is the one that closes it.
        click(screen, R.id.save_button);
        assertFalse(screen.isFinishing());
        // 5000 miles × 1.609344 = 8046.72 km.
        assertEquals("8046.72|120|oil change;", stored());

        click(screen, R.id.service_save_close_button);
        assertTrue(screen.isFinishing());
        // back() returns to the list, where the date shows as day/month/year and the distance is
        // converted back to miles with a thousands separator.
        assertEquals("[01/02/2024][5,000 miles][120 €][oil change]", row(back(), R.id.service_listView, 0));
    }

    @Test
    public void refusesAServiceOutOfDateAndOdometerOrder() {
        CarDBAdapter db = db();
        // The existing entry, 1 Feb 2024 at 5000, is the reference both order checks below are
        // made against.
        db.insertServiceEntry(day(2024, 2, 1), 5000, 120, "", "AB-123");
        db.close();
        AddServiceActivity screen = fromMenu(R.id.menu_add_service);
        type(screen, R.id.cost_editText, "50");
        // An earlier date with a higher odometer (1 Jan at 6000) is refused.
        pickDate(screen, 2024, 1, 1);
        type(screen, R.id.odometer_editText, "6000");
        click(screen, R.id.service_save_close_button);
        assertEquals(screen.getString(R.string.greater_date_lower_odometer), dialogMessage());
        // A later date with a lower odometer (1 Mar at 4000) is refused with the other message.
        pickDate(screen, 2024, 3, 1);
        type(screen, R.id.odometer_editText, "4000");
        click(screen, R.id.service_save_close_button);
        assertEquals(screen.getString(R.string.lower_date_greater_odometer), dialogMessage());
        // Clearing the odometer gives the give_all_values message instead.
        type(screen, R.id.odometer_editText, "");
        click(screen, R.id.service_save_close_button);
        assertEquals(screen.getString(R.string.give_all_values), dialogMessage());
        assertFalse(screen.isFinishing());
        // After three refusals the table still holds only the original row.
        assertEquals("5000|120|;", stored());
    }

    @Test
    public void editsAndDeletesAService() {
        CarDBAdapter db = db();
        // 8046.72 and 9656.064 km are 5000 and 6000 miles.
        db.insertServiceEntry(day(2024, 2, 1), 8046.72, 120, "oil", "AB-123");
        db.insertServiceEntry(day(2024, 3, 1), 9656.064, 80, "tyres", "AB-123");
        db.close();
        Common.saveUnitsSettings(context, Common.UNITS_LITERS_PER_MILE);
        // Row 0 is the 1 Feb entry, so here the list puts the earlier date first.
        EditServiceActivity screen = fromRow(R.id.service_listView, 0);
        // The edit screen converts the stored 8046.72 km back to 5000 miles; the tolerance absorbs
        // the floating-point round trip.
        assertEquals(5000, Double.parseDouble(((EditText) screen.findViewById(R.id.odometer_show)).getText().toString()), 1e-6);
        // 6500 miles would pass the 1 Mar entry at 6000 miles while keeping the earlier date, so
        // it is refused.
        type(screen, R.id.odometer_show, "6500");
        click(screen, R.id.save_button);
        assertEquals(screen.getString(R.string.greater_date_lower_odometer), dialogMessage());
        type(screen, R.id.odometer_show, "5500");
        type(screen, R.id.cost_editText, "125");
        click(screen, R.id.save_button);
        assertTrue(screen.isFinishing());
        // 5500 miles is stored as 8851.392 km, which the check at the end of the test reads.
        assertEquals("[01/02/2024][5,500 miles][125 €][oil]", row(back(), R.id.service_listView, 0));

        // Row 1 is the 1 Mar entry; deleting it leaves only the edited row.
        screen = fromRow(R.id.service_listView, 1);
        click(screen, R.id.deleteF_button);
        assertEquals("8851.392|125|oil;", stored());
    }

    @Test
    public void addAndEditReadADecimalComma() {
        AddServiceActivity screen = fromMenu(R.id.menu_add_service);
        // A comma as decimal separator is accepted on both the add and the edit screen and stored
        // with a decimal point.
        type(screen, R.id.odometer_editText, "5000,5");
        type(screen, R.id.cost_editText, "120,5");
        click(screen, R.id.service_save_close_button);
        assertEquals("5000.5|120.5|;", stored());

        EditServiceActivity edit = fromRow(R.id.service_listView, 0);
        type(edit, R.id.odometer_show, "5100,5");
        type(edit, R.id.cost_editText, "125,5");
        click(edit, R.id.save_button);
        assertEquals("5100.5|125.5|;", stored());
    }
}
