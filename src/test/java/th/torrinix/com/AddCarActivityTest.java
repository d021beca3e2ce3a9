package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    @Test
    public void refusesAnEmptyFieldThenSavesTheCar() {
        AddCarActivity activity = Robolectric.setupActivity(AddCarActivity.class);
        ((EditText) activity.findViewById(R.id.number_plate_editText)).setText("AB-123");
        ((EditText) activity.findViewById(R.id.manufacturer_editText)).setText("Fiat");
        ((EditText) activity.findViewById(R.id.model_editText)).setText("Panda");
        activity.findViewById(R.id.add_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.give_all_values),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(carExists(activity, "AB-123"));

        ((EditText) activity.findViewById(R.id.year_editText)).setText("2015");
        activity.findViewById(R.id.add_button).performClick();
        assertTrue(carExists(activity, "AB-123"));
    }

    private static boolean carExists(AddCarActivity activity, String plate) {
        CarDBAdapter db = new CarDBAdapter(activity).open();
        Cursor c = db.getCarEntry(plate);
        boolean found = c.getCount() == 1 && c.getString(1).equals("Fiat") && c.getString(3).equals("2015");
        c.close();
        db.close();
        return found;
    }
}
