/*
 * Robolectric tests for adding, editing and deleting a car. They type into the screens, click
 * buttons and read the newest dialog's message. They then check the database through carExists,
 * which only counts a row holding exactly Fiat, Panda and 2015. The later tests reach the screens
 * through the Screens helpers and also check what the launcher shows afterwards.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    @Test
    public void refusesAnEmptyFieldThenSavesTheCar() {
        AddCarActivity activity = Robolectric.setupActivity(AddCarActivity.class);
        ((EditText) activity.findViewById(R.id.number_plate_editText)).setText("AB-123");
        ((EditText) activity.findViewById(R.id.manufacturer_editText)).setText("Fiat");
        ((EditText) activity.findViewById(R.id.model_editText)).setText("Panda");
        // The year is left empty, so this first click must be refused.
        activity.findViewById(R.id.add_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.give_all_values),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is written while a field is empty.
        assertFalse(carExists(activity, "AB-123"));

        ((EditText) activity.findViewById(R.id.year_editText)).setText("2015");
        // Filling the last field lets the same click save.
        activity.findViewById(R.id.add_button).performClick();
        assertTrue(carExists(activity, "AB-123"));
    }

    private static boolean carExists(Context activity, String plate) {
        CarDBAdapter db = new CarDBAdapter(activity).open();
        Cursor c = db.getCarEntry(plate);
        // && stops before getString when the plate has no single row; any other manufacturer,
        // model or year also counts as absent.
        boolean found = c.getCount() == 1 && c.getString(1).equals("Fiat") && c.getString(2).equals("Panda") && c.getString(3).equals("2015");
        c.close();
        db.close();
        return found;
    }

    @Test
    public void refusesAPlateThatExists() {
        CarDBAdapter db = new CarDBAdapter(RuntimeEnvironment.getApplication()).open();
        // The car is stored directly so the screen meets an existing plate.
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        db.close();
        AddCarActivity activity = Screens.fromMenu(R.id.menu_add_car);
        Screens.type(activity, R.id.number_plate_editText, "AB-123");
        Screens.type(activity, R.id.manufacturer_editText, "Opel");
        Screens.type(activity, R.id.model_editText, "Corsa");
        Screens.type(activity, R.id.year_editText, "2010");
        Screens.click(activity, R.id.add_button);

        assertEquals(activity.getString(R.string.already_exists), Screens.dialogMessage());
        // The row still holds Fiat Panda 2015, so the refused add did not overwrite it with Opel
        // Corsa.
        assertTrue(carExists(activity, "AB-123"));
    }

    @Test
    public void editWithNoCarSaysTheCarDoesNotExist() {
        // Started with no selected car in its intent, so saving has no car to update.
        EditCarActivity screen = Robolectric.setupActivity(EditCarActivity.class);
        Screens.type(screen, R.id.manufacturer_editText, "Fiat");
        Screens.type(screen, R.id.model_editText, "Panda");
        Screens.type(screen, R.id.year_editText, "2015");
        Screens.click(screen, R.id.save_button);
        assertEquals(screen.getString(R.string.car_does_not_exist), Screens.dialogMessage());
    }

    @Test
    public void editsACarAndDeletingItTakesItsEntries() {
        CarDBAdapter db = new CarDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertCarEntry("AB-123", "Fiat", "Punto", "2015");
        db.insertCarEntry("XY-987", "Opel", "Corsa", "2010");
        // One entry of each kind belongs to AB-123 so the delete below can be checked to remove
        // them all.
        db.insertFuelEntry(1000, 100, 40, 60, 0, 0, 0, "", 0, "AB-123");
        db.insertServiceEntry(1000, 100, 120, "", "AB-123");
        db.insertOtherCostsEntry(1000, 0, 15, "", "AB-123");
        db.close();
        EditCarActivity screen = Screens.fromMenu(R.id.menu_edit_car);
        assertEquals("Punto", ((EditText) screen.findViewById(R.id.model_editText)).getText().toString());
        Screens.type(screen, R.id.model_editText, "Panda");
        Screens.click(screen, R.id.save_button);
        assertTrue(screen.isFinishing());
        // The launcher's info line shows the new model after returning, so it reloaded the car.
        assertEquals("Fiat Panda 2015",
                ((TextView) Screens.back().findViewById(R.id.car_info_textView)).getText().toString());
        assertTrue(carExists(screen, "AB-123"));

        screen = Screens.fromMenu(R.id.menu_edit_car);
        Screens.click(screen, R.id.delete_button);
        // After deleting, the edit screen's fields show the remaining car's manufacturer.
        assertEquals("Opel", ((EditText) screen.findViewById(R.id.manufacturer_editText)).getText().toString());
        // The launcher falls back to the remaining car, as load_car does when the saved plate no
        // longer exists.
        assertEquals("XY-987", ((TextView) Screens.back().findViewById(R.id.car_plate_textView)).getText().toString());
        db = new CarDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Each rows call gives an empty string for a cursor with no rows, so the sum is empty only
        // if the car and all its entries are gone.
        assertEquals("", Screens.rows(db.getCarEntry("AB-123"), 0)
                + Screens.rows(db.getCarFuelEntries("AB-123"), 0)
                + Screens.rows(db.getCarServiceEntries("AB-123"), 0)
                + Screens.rows(db.getCarOtherCostsEntries("AB-123"), 0));
        db.close();
    }
}
