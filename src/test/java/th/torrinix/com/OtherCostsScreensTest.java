/*
 * Robolectric tests add, edit and delete other costs for car AB-123 through the screens the
 * launcher opens. They check the launcher's list rows and the stored odometer, cost and comment.
 * They cover the optional odometer, the date and odometer order check against stored rows, and
 * numbers typed with a decimal comma.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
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
public class OtherCostsScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = carAB123();
    }

    private static String stored() {
        CarDBAdapter db = db();
        // Columns 2 to 4 are odometer, cost and comment; the date is left out.
        String rows = rows(db.getCarOtherCostsEntries("AB-123"), 2, 3, 4);
        db.close();
        return rows;
    }

    @Test
    public void addsOtherCostsWithAndWithoutOdometer() {
        Common.saveUnitsSettings(context, Common.UNITS_IMPERIAL_UK);
        AddOtherCostsActivity screen = fromMenu(R.id.menu_add_other_cost);
        // Imperial UK puts miles in the odometer title.
        assertEquals("Odometer, optional (miles)", ((TextView) screen.findViewById(R.id.odometer_title_textView)).getText().toString());
        pickDate(screen, 2024, 2, 1);
        type(screen, R.id.cost_editText, "15");
        type(screen, R.id.comment_editText, "car wash");
        click(screen, R.id.save_button);
        pickDate(screen, 2024, 2, 10);
        type(screen, R.id.odometer_editText, "5000");
        type(screen, R.id.cost_editText, "40");
        type(screen, R.id.comment_editText, "parking");
        // Save and close finishes the screen; the first save left it open for the second entry.
        click(screen, R.id.service_save_close_button);
        assertTrue(screen.isFinishing());

        MainActivity launcher = back();
        assertEquals("[01/02/2024][][15 €][car wash]", row(launcher, R.id.other_costs_listView, 0));
        assertEquals("[10/02/2024][5,000 miles][40 €][parking]", row(launcher, R.id.other_costs_listView, 1));
    }

    @Test
    public void ordersOdometersButLetsACostWithoutOneThrough() {
        CarDBAdapter db = db();
        db.insertOtherCostsEntry(day(2024, 2, 10), 8000, 40, "", "AB-123");
        db.close();
        AddOtherCostsActivity screen = fromMenu(R.id.menu_add_other_cost);
        type(screen, R.id.cost_editText, "20");
        pickDate(screen, 2024, 2, 1);
        type(screen, R.id.odometer_editText, "9000");
        // An earlier date with an odometer above the stored 8000 is refused.
        click(screen, R.id.save_button);
        assertEquals(screen.getString(R.string.greater_date_lower_odometer), dialogMessage());
        pickDate(screen, 2024, 3, 1);
        type(screen, R.id.odometer_editText, "7000");
        click(screen, R.id.save_button);
        // A later date with an odometer below 8000 is refused too.
        assertEquals(screen.getString(R.string.lower_date_greater_odometer), dialogMessage());
        type(screen, R.id.odometer_editText, "");
        // A blank odometer skips the order check and stores 0, with the 1 March date still picked.
        click(screen, R.id.save_button);
        type(screen, R.id.cost_editText, "");
        click(screen, R.id.save_button);
        // A blank cost is refused, so only two rows exist.
        assertEquals(screen.getString(R.string.give_all_values), dialogMessage());
        assertEquals("8000|40|;0|20|;", stored());
    }

    @Test
    public void editsAndDeletesAnOtherCost() {
        CarDBAdapter db = db();
        db.insertOtherCostsEntry(day(2024, 2, 1), 0, 15, "wash", "AB-123");
        db.insertOtherCostsEntry(day(2024, 2, 10), 8000, 40, "parking", "AB-123");
        db.close();
        EditOtherCostsActivity screen = fromRow(R.id.other_costs_listView, 1);
        // The odometer is shown from its double, hence "8000.0".
        assertEquals("8000.0", ((EditText) screen.findViewById(R.id.odometer_show)).getText().toString());
        // A cleared odometer stores 0 and lists empty.
        type(screen, R.id.odometer_show, "");
        type(screen, R.id.cost_editText, "42");
        click(screen, R.id.save_button);
        assertTrue(screen.isFinishing());
        assertEquals("[10/02/2024][][42 €][parking]", row(back(), R.id.other_costs_listView, 1));

        // Row 0 is the 1 February wash row, leaving only parking.
        screen = fromRow(R.id.other_costs_listView, 0);
        click(screen, R.id.deleteF_button);
        assertEquals("0|42|parking;", stored());
    }

    @Test
    public void addAndEditReadADecimalComma() {
        AddOtherCostsActivity screen = fromMenu(R.id.menu_add_other_cost);
        // Both add and edit read a comma as the decimal point.
        type(screen, R.id.odometer_editText, "5000,5");
        type(screen, R.id.cost_editText, "15,5");
        click(screen, R.id.service_save_close_button);
        assertEquals("5000.5|15.5|;", stored());

        EditOtherCostsActivity edit = fromRow(R.id.other_costs_listView, 0);
        type(edit, R.id.odometer_show, "5100,5");
        type(edit, R.id.cost_editText, "16,5");
        click(edit, R.id.save_button);
        assertEquals("5100.5|16.5|;", stored());
    }
}
