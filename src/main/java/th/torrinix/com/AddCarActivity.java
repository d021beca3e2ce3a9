/*
 * Lets the user register a car by number plate, manufacturer, model and year. A click on add first
 * checks that all four fields are non-empty. It then opens CarDBAdapter and looks up the plate
 * with getCarEntry. If the plate is found it shows a warning; otherwise it inserts the row, clears
 * the fields, shows a toast and sets the cars-changed flag through Common.saveCarsChange. A single
 * AlertDialog is built in onCreate and reconfigured for each warning, and vibration settings are
 * cached once for feedback on every click.
 */
package th.torrinix.com;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddCarActivity extends AppCompatActivity {
    /**
     * Kept as fields so the click listener can both read the inputs and clear them after a
     * successful insert.
     */
    private EditText numberPlate_editText, manufacturer_editText, model_editText, year_editText;
    private boolean vib_status = false;
    private int vib_time = 40;
    private Vibrator vib;
    /**
     * Held so the anonymous listener can pass the activity to Common.saveCarsChange, since inside
     * the listener this refers to the listener.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_car);
        context = this;
        // One dialog is reused for both warnings. Each path sets the title, icon, message and
        // positive button again before show, replacing whatever the last warning configured.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Created once per activity but opened and closed around each add, so the database is not
        // held open between clicks.
        final CarDBAdapter db = new CarDBAdapter(this);
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.add_car));
        }
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Button add_button = (Button) findViewById(R.id.add_button);
        numberPlate_editText = (EditText) findViewById(R.id.number_plate_editText);
        manufacturer_editText = (EditText) findViewById(R.id.manufacturer_editText);
        model_editText = (EditText) findViewById(R.id.model_editText);
        year_editText = (EditText) findViewById(R.id.year_editText);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate(vib_status, vib_time);
                // Only truly empty text fails this check; a field holding just a space counts as
                // filled.
                if (numberPlate_editText.getText().toString().equals("")
                        || manufacturer_editText.getText().toString().equals("")
                        || model_editText.getText().toString().equals("")
                        || year_editText.getText().toString().equals("")) {
                    alertDialog.setTitle(R.string.problem);
                    alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    alertDialog.setMessage(getString(R.string.give_all_values));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    vibrate(vib_status, vib_time);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    // The adapter must be opened before getCarEntry or insertCarEntry is called.
                    db.open();
                    // The plate alone decides duplicates: a car with the same plate but a
                    // different model still counts as existing. moveToFirst returns true when at
                    // least one row matches.
                    Cursor c = db.getCarEntry(numberPlate_editText.getText().toString());
                    if (c.moveToFirst()) {
                        alertDialog.setTitle(R.string.problem);
                        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                        alertDialog.setMessage(getString(R.string.already_exists));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        vibrate(vib_status, vib_time);
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        // Reached only when no row has this plate; all four values are stored
                        // exactly as typed, as strings.
                        db.insertCarEntry(numberPlate_editText.getText().toString(),
                                manufacturer_editText.getText().toString(),
                                model_editText.getText().toString(),
                                year_editText.getText().toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                        // Clearing every field leaves the form ready for the next car without
                        // leaving the screen.
                        numberPlate_editText.setText("");
                        manufacturer_editText.setText("");
                        model_editText.setText("");
                        year_editText.setText("");
                        // Stores a true cars-changed flag once a new row has actually been
                        // inserted; duplicate attempts leave it untouched.
                        Common.saveCarsChange(context, true);
                    }
                    // The cursor and adapter are closed on both the duplicate and insert branches.
                    // The empty-field branch never opened the adapter, so it has nothing to close.
                    c.close();
                    db.close();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // As on the about screen, the up arrow goes to the declared parent activity.
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Identical to the about screen's helper: vibrates for time milliseconds on a background
     * thread only when status is true.
     */
    private void vibrate(boolean status, final int time) {
        if (status) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    vib.vibrate(time);
                }
            }).start();
        }
    }
}
