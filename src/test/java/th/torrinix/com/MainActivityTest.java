/*
 * Robolectric tests start the launcher screen, MainActivity, over car AB-123 with € at rate 1 and
 * check what it shows: the selected car, the rows its fuel, service and other cost lists draw, the
 * car choice, and the refusal of screens when no car exists. Expected row texts come from row,
 * which flattens a list row's views into bracketed texts.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;
    /**
     * Left open by setUp so each test can add rows; each test closes it before starting the
     * activity.
     */
    private CarDBAdapter db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Common.saveCurrencySettings(context, "€", 1);
        db = new CarDBAdapter(context).open();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
    }

    /**
     * Seconds, not milliseconds, since the epoch at local midnight; the month is 1-based and
     * shifted for GregorianCalendar, so day(2024, 3, 1) is 1 March 2024.
     */
    static long day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000;
    }

    /** The texts a list row shows, as its adapter draws it. */
    static String row(MainActivity activity, int list_id, int position) {
        ListView list = (ListView) activity.findViewById(list_id);
        StringBuilder texts = new StringBuilder();
        // A null convertView makes the adapter build a fresh row view, so the row is drawn without
        // the list laying it out.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    /**
     * Walks depth first, so texts come in layout order; any TextView subclass counts, an empty
     * text adds [], and other leaf views add nothing.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startShowsTheFirstCarWithItsLists() {
        // 40 liters for 60 € shows 1.5 €/liter; the second fill passes 1 as its partial flag.
        db.insertFuelEntry(day(2024, 3, 1), 10000, 40, 60, 0, 0, 0, "first", 0, "AB-123");
        db.insertFuelEntry(day(2024, 3, 10), 10300, 20, 30, 0, 0, 0, "half", 1, "AB-123");
        db.insertFuelEntry(day(2024, 3, 20), 10800, 30, 45, 0, 0, 0, "", 0, "AB-123");
        db.insertServiceEntry(day(2024, 3, 5), 10100, 250, "oil change", "AB-123");
        db.insertOtherCostsEntry(day(2024, 3, 6), 0, 15, "car wash", "AB-123");
        db.close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("AB-123", ((TextView) activity.findViewById(R.id.car_plate_textView)).getText().toString());
        assertEquals("Fiat Panda 2015", ((TextView) activity.findViewById(R.id.car_info_textView)).getText().toString());
        assertEquals("AB-123", Common.loadSelectedCarNumberPlate(context));
        assertEquals("[01/03/2024][10,000 km][Full][][40 liters][1.5 €/liter][60 €][][first]",
                row(activity, R.id.fuel_listView, 0));
        assertEquals("[10/03/2024][10,300 km][Partial][300 km][20 liters][1.5 €/liter][30 €][][half]",
                row(activity, R.id.fuel_listView, 1));
        // Distance is from the previous fill, and consumption joins the partial fill to this full
        // one: (20 + 30) liters over 10,800 − 10,000 = 800 km is 6.25 liters/100 km. The first
        // fill shows neither.
        assertEquals("[20/03/2024][10,800 km][Full][500 km][30 liters][1.5 €/liter][45 €][6.25 liters/100 km][]",
                row(activity, R.id.fuel_listView, 2));
        assertEquals("[05/03/2024][10,100 km][250 €][oil change]", row(activity, R.id.service_listView, 0));
        // An odometer of 0 shows as an empty column.
        assertEquals("[06/03/2024][][15 €][car wash]", row(activity, R.id.other_costs_listView, 0));
    }

    @Test
    public void choosingACarShowsAndKeepsIt() {
        db.insertCarEntry("XY-987", "Opel", "Corsa", "2010");
        db.insertServiceEntry(day(2024, 1, 2), 5000, 80, "tyres", "XY-987");
        db.close();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.menu_choose_car);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        // Position 1 is XY-987, the second car listed.
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals("XY-987", ((TextView) activity.findViewById(R.id.car_plate_textView)).getText().toString());
        assertEquals("[02/01/2024][5,000 km][80 €][tyres]", row(activity, R.id.service_listView, 0));
        // XY-987 has no fuel rows, so its fuel list is empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.fuel_listView)).getCount());
        assertEquals("XY-987", Common.loadSelectedCarNumberPlate(context));
    }

    @Test
    public void fuelFiguresFollowEachUnitsSetting() {
        // 16093.44 and 17702.784 km are 10,000 and 11,000 miles, and 45.4609 liters is 10 UK
        // gallons: 6 €/gallon and 1 gallon/100 miles. In US gallons, 45.4609 / 3.785411784 rounds
        // to 12.01.
        db.insertFuelEntry(day(2024, 3, 1), 16093.44, 45.4609, 60, 0, 0, 0, "", 0, "AB-123");
        db.insertFuelEntry(day(2024, 3, 9), 17702.784, 45.4609, 60, 0, 0, 0, "", 0, "AB-123");
        db.close();
        String[][] expected = {
                {Common.UNITS_IMPERIAL_UK, "[11,000 miles][Full][1,000 miles][10 gallons][6 €/gallon][60 €][1 gallons/100 miles]"},
                {Common.UNITS_IMPERIAL_US, "[11,000 miles][Full][1,000 miles][12.01 gallons][5 €/gallon][60 €][1.2 gallons/100 miles]"},
                {Common.UNITS_LITERS_PER_MILE, "[11,000 miles][Full][1,000 miles][45.46 liters][1.32 €/liter][60 €][4.55 liters/100 miles]"},
        };
        for (String[] units : expected) {
            Common.saveUnitsSettings(context, units[0]);
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // units[0] names the failing setting; each setting is saved before a new launcher
            // starts.
            assertEquals(units[0], "[09/03/2024]" + units[1] + "[]", row(activity, R.id.fuel_listView, 1));
        }
    }

    @Test
    public void withNoCarTheScreensThatNeedOneAreRefused() {
        db.removeCarEntry("AB-123");
        db.close();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.no_car), ((TextView) activity.findViewById(R.id.car_plate_textView)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_add_fuel);
        // No screen is started; a dialog explains why instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_car_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
