/*
 * Lets the user edit or delete one stored service entry of a car, and manage a shared list of
 * favorite comment phrases. onCreate reads the car and the entry row id from the launching intent
 * and loads the entry through CarDBAdapter. It converts the stored kilometre odometer to miles
 * when the unit setting asks for it, then fills the date button and the text fields. The date
 * picker fragment reports back through onDate, which updates the calendar and the day, month and
 * year fields; save turns that calendar into a stored time. Each database action opens the
 * adapter, runs its queries and closes it again within the same handler.
 */
package th.torrinix.com;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class EditServiceActivity extends AppCompatActivity {

    /**
     * Input fields for cost, free comment text and odometer; the odometer field shows miles or
     * kilometres depending on units.
     */
    private EditText cost_editText;
    private EditText comment_editText;
    private EditText odometer_show;
    /**
     * Unit setting loaded from Common in onCreate. Only imperial_uk, imperial_us and liters_miles
     * switch the odometer to miles; any other value leaves it in kilometres.
     */
    private String units = "";
    /**
     * Label placed in the odometer title; it keeps "km" when units matches none of the switch
     * cases.
     */
    private String odometer_units = "km";
    /**
     * Date of the entry. It is set from the stored time in onCreate, changed by onDate and
     * converted back to a time on save.
     */
    private Calendar calendar;
    private Button datePicker;
    /**
     * These mirror the calendar's fields and are passed to the date picker so it opens on the
     * current date; month is zero-based as in Calendar.
     */
    private int day;
    private int month;
    private int year;
    private Vibrator vib;
    /**
     * Whether taps vibrate, and for how many milliseconds; both are loaded from settings in
     * onCreate.
     */
    private boolean vib_status = false;
    private int vib_time = 40;
    private CarDBAdapter db;
    /**
     * Row id of the service entry being edited, taken from the intent extra service_entry_index.
     */
    private long index = 0;
    private String description = "";
    /**
     * First set from the intent, then replaced by column 5 of the loaded entry, so the checks on
     * save use the car stored with the entry.
     */
    private String selected_car = "";
    private double cost = 0.0;
    private Context context;


    /**
     * Callback handed to DatePickerFragment. It keeps the fields and calendar in step and
     * refreshes the button text, but nothing is written to the database until save.
     */
    private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int pYear,
                              int pMonthOfYear, int pDayOfMonth) {
            year = pYear;
            month = pMonthOfYear;
            day = pDayOfMonth;

            calendar.set(year, month, day);
            datePicker.setText(Common.getDateString(calendar));
        }
    };



    /**
     * Builds the whole screen in one pass: toolbar, unit labels, stored entry values and every
     * button handler. The handlers share the activity fields and the single alertDialog created
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_service);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.edit_service));
        }

        // getExtras is used without a check, so the activity must be started with an intent
        // carrying selected_car and service_entry_index.
        Bundle extras = getIntent().getExtras();
        selected_car = extras.getString("selected_car");
        index = extras.getLong("service_entry_index");

        units = Common.loadUnitsSettings(this);
        switch (units) {
            case "metric":
                odometer_units = getString(R.string.kilometers);
                break;
            case "imperial_uk":
                odometer_units = getString(R.string.miles);
                break;
            case "imperial_us":
                odometer_units = getString(R.string.miles);
                break;
            case "liters_miles":
                odometer_units = getString(R.string.miles);
                break;
        }

        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Default-locale symbols supply the currency sign shown in the cost title.
        DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        TextView odometer_title_textView = (TextView) findViewById(R.id.odometer_title_textView);
        TextView cost_title_textView = (TextView) findViewById(R.id.cost_title_textView);
        odometer_title_textView.setText(getString(R.string.Odometer_with_placeholder, odometer_units));
        cost_title_textView.setText(getString(R.string.Fuel_cost_with_placeholder, symbol.getCurrencySymbol()));

        db = new CarDBAdapter(this);

        // One dialog instance is reused by the save handler; each use sets the title, message and
        // positive button again before showing it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        Button save_button = (Button) findViewById(R.id.save_button);
        Button delete_button = (Button) findViewById(R.id.deleteF_button);
        Button favorites_button = (Button) findViewById(R.id.favorites_button);
        Button delete_favorite_button = (Button) findViewById(R.id.delete_favorite_button);
        Button add_favorite_button = (Button) findViewById(R.id.add_to_favorites_button);

        datePicker = (Button) findViewById(R.id.datePicker);
        datePicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vibrate(vib_status, vib_time);

                // The fragment takes these three values as its starting date, and onDate is passed
                // as the callback so the chosen date comes back here.
                Bundle b = new Bundle();
                b.putInt("set_day", day);
                b.putInt("set_month", month);
                b.putInt("set_year", year);

                DatePickerFragment dateFragment = new DatePickerFragment();
                dateFragment.setArguments(b);
                dateFragment.setCallBack(onDate);
                dateFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        odometer_show = (EditText) findViewById(R.id.odometer_show);
        cost_editText = (EditText) findViewById(R.id.cost_editText);
        comment_editText = (EditText) findViewById(R.id.comment_editText);

        db.open();
        // Columns read from the entry: 1 time in seconds, 2 odometer in kilometres, 3 cost, 4
        // description, 5 car.
        Cursor c = db.getCarServiceEntry(index);
        double odometer = c.getDouble(2);
        cost = c.getDouble(3);
        description = c.getString(4);
        selected_car = c.getString(5);

        calendar = Calendar.getInstance();
        // Column 1 holds seconds; multiplying by 1000L gives the milliseconds setTimeInMillis
        // expects.
        calendar.setTimeInMillis(c.getLong(1)*1000L);

        // Read after the calendar is set, so the picker starts on the stored date rather than
        // today.
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        c.close();
        db.close();
        datePicker.setText(Common.getDateString(calendar));
        // The stored odometer is in kilometres. For the three mile-based settings it is divided by
        // 1.609344 km per mile, so 160.9344 becomes 100.0. Zero or negative values are left as
        // they are.
        switch (units) {
            case "imperial_uk":
                if (odometer > 0) {
                    odometer = odometer / 1.609344;
                }
                break;
            case "imperial_us":
                if (odometer > 0) {
                    odometer = odometer / 1.609344;
                }
                break;
            case "liters_miles":
                if (odometer > 0) {
                    odometer = odometer / 1.609344;
                }
                break;
        }

        // String.valueOf prints the raw double, so a converted value can show a long fraction.
        odometer_show.setText(String.valueOf(odometer));
        cost_editText.setText(String.valueOf(cost));
        comment_editText.setText(description);

        // Deletes the entry at once, records the change through Common and closes the screen.
        delete_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                vibrate(vib_status, vib_time);
                Common.saveServiceChange(context, true);
                db.open();
                db.removeServiceEntry(index);
                db.close();

                finish();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vibrate(vib_status, vib_time);
                // Saving needs both cost and odometer to be something other than empty or a lone
                // decimal mark. Any other text reaches Common.toDouble below, which reads a decimal
                // point or comma and throws NumberFormatException on text that is not a number.
                if (!((cost_editText.getText().toString().equals("")) || (cost_editText.getText().toString().equals(".")) || (cost_editText.getText().toString().equals(",")))
                        &&
                        !((odometer_show.getText().toString().equals("")) || (odometer_show.getText().toString().equals(".")) || (odometer_show.getText().toString().equals(",")))) {

                    db.open();

                    // Uses the date chosen in the picker, or the loaded date if the picker was not
                    // used.
                    long unixTime = Common.toUnixTime(calendar);
                    double odometer_from_editText = Common.toDouble(odometer_show.getText().toString());
                    // Reverses the display conversion so the database receives kilometres again;
                    // 100 typed under a mile setting is stored as 160.9344.
                    switch (units) {
                        case "imperial_uk":
                            odometer_from_editText = odometer_from_editText * 1.609344;
                            break;
                        case "imperial_us":
                            odometer_from_editText = odometer_from_editText * 1.609344;
                            break;
                        case "liters_miles":
                            odometer_from_editText = odometer_from_editText * 1.609344;
                            break;
                    }

                    // Two queries for the same car compare the new time and kilometre value
                    // against the other entries' dates and odometers. The update runs only when
                    // both return no rows.
                    final Cursor d = db.getServiceEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);
                    final Cursor e = db.getServiceEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);

                    if ((d.getCount() <= 0) && (e.getCount() <= 0)) {
                        cost = Common.toDouble(cost_editText.getText().toString());
                        description = comment_editText.getText().toString();

                        // Cost and comment are read only after the checks pass; the update targets
                        // the row id from the intent.
                        db.updateServiceEntry(index, unixTime, odometer_from_editText, cost, description);
                        Common.saveServiceChange(context, true);

                        e.close();
                        d.close();
                        db.close();

                        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // When both queries return rows, only the first message is shown.
                        if (d.getCount() > 0) {
                            alertDialog.setTitle(R.string.problem);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.greater_date_lower_odometer));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            vibrate(vib_status, vib_time);
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        } else if (e.getCount() > 0) {
                            alertDialog.setTitle(R.string.problem);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.lower_date_greater_odometer));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            vibrate(vib_status, vib_time);
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }

                        // Cursors and the adapter are closed here too, because the activity stays
                        // open for another attempt.
                        e.close();
                        d.close();
                        db.close();
                    }
                } else {
                    alertDialog.setTitle(R.string.problem);
                    alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                    alertDialog.setMessage(getString(R.string.give_all_values));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    vibrate(vib_status, vib_time);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // Lists the stored favorite phrases; picking one appends it directly after the current
        // comment text, with no separator.
        favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vibrate(vib_status, vib_time);

                final ArrayAdapter<String> sFavorites_adapter;
                final ArrayList<String> sFavorites_list = new ArrayList<>();
                db.open();

                Cursor c = db.getAllServiceFavoritesEntries();
                // array is sized to the row count and filled by cursor position, so array[which]
                // matches the adapter row that was tapped.
                final String[] array = new String[c.getCount()];

                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            array[c.getPosition()] = c.getString(1);
                            sFavorites_list.add(c.getString(1));
                        } while (c.moveToNext());
                    }

                    // Below Honeycomb a custom one-line layout is used with its text view line_a;
                    // later versions use the platform's simple list item.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        sFavorites_adapter = new ArrayAdapter<>(context, R.layout.my_one_line, R.id.line_a, sFavorites_list);
                    } else {
                        sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);

                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            vibrate(vib_status, vib_time);
                            String new_comment_text = comment_editText.getText().toString() + array[which];
                            comment_editText.setText(new_comment_text);
                        }
                    });

                    alert.setTitle(R.string.favorites);

                    alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setTitle(R.string.favorites);
                    alert.setMessage(R.string.no_favorite_entries);
                    alert.setIcon(R.drawable.ic_warning_black_24dp);

                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }

                // The cursor and adapter are closed once the dialog is shown; the dialog keeps
                // only the strings copied into array and the list.
                c.close();
                db.close();
            }
        });

        // Builds the same listing as favorites_button, but array keeps each row's id from column
        // 0, and a tap deletes that row.
        delete_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(vib_status, vib_time);

                final ArrayAdapter<String> sFavorites_adapter;
                final ArrayList<String> sFavorites_list = new ArrayList<>();
                db.open();

                Cursor c = db.getAllServiceFavoritesEntries();
                final long[] array = new long[c.getCount()];

                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            array[c.getPosition()] = c.getLong(0);
                            sFavorites_list.add(c.getString(1));
                        } while (c.moveToNext());
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        sFavorites_adapter = new ArrayAdapter<>(context, R.layout.my_one_line, R.id.line_a, sFavorites_list);
                    } else {
                        sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            vibrate(vib_status, vib_time);
                            // The adapter is reopened here because it was closed when the list was
                            // built.
                            db.open();
                            db.removeServiceFavoriteEntry(array[which]);
                            db.close();
                            Toast.makeText(getApplicationContext(), getString(R.string.favorite_deleted), Toast.LENGTH_SHORT).show();
                        }
                    });

                    alert.setTitle(R.string.favorites);

                    alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setTitle(R.string.favorites);
                    alert.setMessage(R.string.no_favorite_entries);
                    alert.setIcon(R.drawable.ic_warning_black_24dp);

                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }

                c.close();
                db.close();

            }
        });

        // Asks for a new favorite phrase in a dialog holding a single EditText.
        add_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(vib_status, vib_time);

                AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);

                LinearLayout dialogLayout = new LinearLayout(context);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                final EditText dialogEdit = new EditText(context);
                dialogLayout.addView(dialogEdit);
                inputDialog.setView(dialogLayout);

                inputDialog.setTitle(R.string.add_to_favorites);
                inputDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        vibrate(vib_status, vib_time);

                        // Only completely empty input brings the warning; text made of spaces
                        // counts as a value.
                        if (dialogEdit.getText().toString().equals("")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                            alertDialog.setTitle(R.string.add_to_favorites);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.no_value_was_given));
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    vibrate(vib_status, vib_time);

                                }

                            });
                            alertDialog.show();
                        } else {
                            db.open();

                            // Looks up rows matching the text and inserts only when none is found,
                            // so the same phrase is not stored twice.
                            Cursor c = db.getServiceFavoriteEntries(dialogEdit.getText().toString());
                            if (c.getCount() == 0) {
                                db.insertServiceFavoriteEntry(dialogEdit.getText().toString());
                                Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                                alert.setTitle(R.string.add_to_favorites);
                                alert.setMessage(R.string.favorite_already_exists);
                                alert.setIcon(R.drawable.ic_warning_black_24dp);

                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        vibrate(vib_status, vib_time);
                                    }
                                });
                                alert.show();
                            }

                            c.close();
                            db.close();
                        }
                    }
                });

                inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        vibrate(vib_status, vib_time);
                    }
                });
                inputDialog.show();
            }
        });
    }

    /**
     * The up arrow returns to the parent activity declared for this one; other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val;
        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                ret_val = true;
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
        }
        return ret_val;
    }

    /**
     * When status is true, starts a new thread for each call that vibrates for time milliseconds;
     * when false it does nothing.
     */
    private void vibrate(boolean status, final int time){
        if (status) {
            Thread vibra_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    vib.vibrate(time);
                }
            });
            vibra_thread.start();
        }
    }
}
