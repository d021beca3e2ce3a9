/*
 * Records one "other cost" entry for the car whose name arrives in the intent extra
 * "selected_car": a date, an optional odometer reading, a cost and a comment. onCreate loads the
 * unit, vibration and currency settings, labels the fields and wires every button. Three buttons
 * manage favorite comment texts through CarDBAdapter, and one of them appends a chosen favorite to
 * the comment. The date picked in DatePickerFragment comes back through onDate into the shared
 * calendar, which save_cost reads. Every database use opens the adapter just before the work and
 * closes it right after.
 */
package th.torrinix.com;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class AddOtherCostsActivity extends AppCompatActivity
{
    /* Data */
    private CarDBAdapter db;
    /**
     * Kept so the anonymous listeners below can build dialogs and adapters with the activity as
     * their context.
     */
    private Context context;
    private Button datePicker;
    private EditText odometer_editText, cost_editText, comment_editText;
    /**
     * Filled from the intent extras in onCreate, then passed to both order-check queries and
     * stored with each inserted entry.
     */
    private String selected_car = "";
    /**
     * Set to the current date and time in onCreate and moved only by onDate, so its unix time is
     * the date save_cost stores.
     */
    private Calendar calendar;
    /**
     * Units setting string. Both the odometer label switch and the mile-to-kilometre conversion in
     * save_cost branch on it, so a value matching no case keeps the "km" label and no conversion.
     */
    private String units = "";
    /**
     * Literal default, shown in the odometer label only when units matches none of the cases in
     * onCreate.
     */
    private String odometer_units = "km";
    /**
     * When false, vibrate does nothing, so every feedback call in this class is silent.
     */
    private boolean vib_status = false;
    /**
     * Vibration length in milliseconds, replaced from settings in onCreate.
     */
    private int vib_time = 40;
    private Vibrator vib;
    /**
     * Last chosen date. month is zero-based like Calendar.MONTH, because these values come from
     * the calendar and from the picker callback.
     */
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_service);

        context = this;

        // ActionBar //
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar can return null, so the up arrow and subtitle are set only when a
        // bar exists.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.new_othercost));
        }

        // Get data passed //
        selected_car = getIntent().getExtras().getString("selected_car");

        // Get settings for units //
        units = Common.loadUnitsSettings(this);
        // "metric" uses the kilometers string, the three imperial or mixed settings use miles, and
        // any other value keeps the "km" default.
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

        // Get vibration status & time //
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        // Held for vibrate, which calls it on a background thread.
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Texts & title //
        TextView odometer_title_textView = (TextView) findViewById(R.id.odometer_title_textView);
        TextView cost_title_textView = (TextView) findViewById(R.id.cost_title_textView);
        // The odometer label gets the unit chosen above, and the cost label gets the currency
        // symbol from settings.
        odometer_title_textView.setText(getString(R.string.Odometer_optional_with_placeholder, odometer_units));
        cost_title_textView.setText(getString(R.string.Fuel_cost_with_placeholder, Common.loadCurrencySymbol(this)));

        // Database //
        db = new CarDBAdapter(this);

        // Views //
        Button favorites_button = (Button) findViewById(R.id.favorites_button);
        Button delete_favorite_button = (Button) findViewById(R.id.delete_favorite_button);
        Button add_favorite_button = (Button) findViewById(R.id.add_to_favorites_button);
        Button save_button = (Button) findViewById(R.id.save_button);
        Button save_close_button = (Button) findViewById(R.id.service_save_close_button);
        datePicker = (Button) findViewById(R.id.datePicker);
        // The calendar starts at the current instant, so the date button shows today until the
        // user picks another date.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.setText(Common.getDateString(calendar));
        // Passes the last chosen day, month and year so the picker opens on them, and registers
        // onDate to receive the new choice.
        datePicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrate(vib_status, vib_time);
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
        odometer_editText = (EditText) findViewById(R.id.odometer_editText);
        cost_editText = (EditText) findViewById(R.id.cost_editText);
        comment_editText = (EditText) findViewById(R.id.comment_editText);

        // Lists every favorite text and appends the one tapped to the comment with no separator.
        // For example, comment "Oil" plus favorite "filter" gives "Oilfilter".
        favorites_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                vibrate(vib_status, vib_time);

                ArrayList<String> sFavorites_list = new ArrayList<>();
                ArrayAdapter<String> sFavorites_adapter;
                String[] array;
                AlertDialog.Builder alert;
                db.open();
                Cursor c = db.getAllOtherCostsFavoritesEntries();
                // Sized by the row count before the loop, so the zero-based c.getPosition()
                // indexes it and the list's which index matches because both are filled in cursor
                // order.
                array = new String[c.getCount()];

                // With no rows, a warning dialog is shown instead of an empty list.
                if (c.getCount() > 0)
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            // Column 1 holds the favorite text. It is copied out because the
                            // cursor is closed before the user taps an item.
                            array[c.getPosition()] = c.getString(1);
                            sFavorites_list.add(c.getString(1));
                        }
                        while (c.moveToNext());
                    }
                    sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);

                    alert = new AlertDialog.Builder(context);

                    alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    vibrate(vib_status, vib_time);
                                    // Reads the text from the copied array, not the cursor, which
                                    // is already closed by the time this runs.
                                    String new_comment = comment_editText.getText().toString() + array[which];
                                    comment_editText.setText(new_comment);
                                }
                            }
                    );

                    alert.setTitle(R.string.favorites);
                    // The positive button is labelled cancel and only vibrates; tapping it
                    // dismisses the dialog.
                    alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }
                else
                {
                    alert = new AlertDialog.Builder(context);

                    alert.setTitle(R.string.favorites);
                    alert.setMessage(R.string.no_favorite_entries);
                    alert.setIcon(R.drawable.ic_warning_black_24dp);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }

                // Runs as soon as show returns, so the cursor and the database are closed while
                // the dialog is still open.
                c.close();
                db.close();
            }
        });

        // Same listing as the favorites button, but tapping an item deletes that favorite by its
        // id.
        delete_favorite_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrate(vib_status, vib_time);

                ArrayList<String> sFavorites_list = new ArrayList<>();
                ArrayAdapter<String> sFavorites_adapter;
                long array[];
                AlertDialog.Builder alert;
                db.open();
                Cursor c = db.getAllOtherCostsFavoritesEntries();
                array = new long[c.getCount()];

                if (c.getCount() > 0)
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            // Column 0 is the id passed to removeOtherCostsFavoriteEntry, while
                            // the list shows the text in column 1 at the same index.
                            array[c.getPosition()] = c.getLong(0);
                            sFavorites_list.add(c.getString(1));
                        }
                        while (c.moveToNext());
                    }
                    sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);

                    alert = new AlertDialog.Builder(context);

                    alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    vibrate(vib_status, vib_time);
                                    // The database is reopened here because the outer handler
                                    // closed it once the dialog was shown.
                                    db.open();
                                    db.removeOtherCostsFavoriteEntry(array[which]);
                                    db.close();
                                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_deleted), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );

                    alert.setTitle(R.string.favorites);
                    alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }
                else
                {
                    alert = new AlertDialog.Builder(context);

                    alert.setTitle(R.string.favorites);
                    alert.setMessage(R.string.no_favorite_entries);
                    alert.setIcon(R.drawable.ic_warning_black_24dp);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            vibrate(vib_status, vib_time);
                        }
                    });
                    alert.show();
                }

                c.close();
                db.close();
            }
        });

        // Asks for a new favorite text in a dialog built from the addfavorite layout and inserts
        // it when it is not empty and not already stored.
        add_favorite_button.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v)
            {
                vibrate(vib_status, vib_time);

                LayoutInflater factory = LayoutInflater.from(context);
                // Inflated with a null root because a dialog view has no parent yet; the
                // SuppressLint above silences the lint warning for this.
                View favoriteView = factory.inflate(R.layout.addfavorite, null);
                final EditText favorite_editText =
                        (EditText) favoriteView.findViewById(R.id.favorite_editText);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
                inputDialog.setView(favoriteView);

                inputDialog.setTitle(R.string.add_to_favorites);

                inputDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        vibrate(vib_status, vib_time);
                        Cursor d;

                        // An empty entry shows a warning and never touches the database.
                        if (favorite_editText.getText().toString().equals(""))
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                            alertDialog.setTitle(R.string.add_to_favorites);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.no_value_was_given));
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    vibrate(vib_status, vib_time);
                                }
                            });
                            alertDialog.show();
                        }
                        else
                        {
                            db.open();
                            // Looks up stored favorites with exactly this text. Only a count of
                            // zero leads to an insert, so duplicates get the
                            // favorite_already_exists warning instead.
                            d = db.getOtherCostsFavoriteEntries(favorite_editText.getText().toString());
                            if (d.getCount() == 0)
                            {
                                db.insertOtherCostsFavoriteEntry(favorite_editText.getText().toString());
                                d.close();
                                db.close();
                                Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                                alert.setTitle(R.string.add_to_favorites);
                                alert.setMessage(R.string.favorite_already_exists);
                                alert.setIcon(R.drawable.ic_warning_black_24dp);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        vibrate(vib_status, vib_time);
                                    }
                                });
                                alert.show();
                            }
                            d.close();
                            db.close();
                        }

                    }
                });
                inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        vibrate(vib_status, vib_time);
                    }
                });

                inputDialog.show();
            }
        });

        // Saves and leaves the screen, but only if the entry was actually inserted.
        save_close_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save_cost(true);
            }
        });
        // Saves and stays on the screen. The typed values are not cleared, so pressing again tries
        // the same entry once more.
        save_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save_cost(false);
            }
        });
    }

    /**
     * Checks the cost, reads and converts the odometer, and refuses the save when either
     * order-check query finds rows. Otherwise it inserts the entry, and it finishes the activity
     * only when finish_activity is true and the insert happened.
     */
    private void save_cost(boolean finish_activity)
    {
        vibrate(vib_status, vib_time);
        // Runs at the start of every save attempt, before any check, so it also runs when the
        // entry is refused.
        Common.saveOtherCostsChange(context, true);
        // Becomes true only in the insert branch and is the only thing that allows finish at the
        // end.
        boolean done = false;

        // The cost must be more than an empty string or a lone decimal separator. Any other text
        // goes straight to Common.toDouble on insert, which reads "1,5" as 1.5.
        if (!cost_editText.getText().toString().equals("") &&
            !cost_editText.getText().toString().equals(".") && !cost_editText.getText().toString().equals(","))
        {
            db.open();
            // The stored time comes from calendar, so it carries the picked date with the time of
            // day taken when the screen opened.
            long unixTime = Common.toUnixTime(calendar);
            double odometer_from_editText = 0;
            // The odometer is optional. When it is empty or only a separator it stays 0, and other
            // text is parsed with Common.toDouble, which also reads a comma decimal.
            if ((!odometer_editText.getText().toString().equals("")) &&
                (!odometer_editText.getText().toString().equals(".")) &&
                (!odometer_editText.getText().toString().equals(",")))
            {
                odometer_from_editText = Common.toDouble(odometer_editText.getText().toString());
            }

            // For the three mile settings the reading is turned into kilometres. For example, 100
            // miles becomes 160.9344, while metric or unknown settings keep the value as typed,
            // and an empty odometer stays 0.
            switch (units) {
                case "imperial_uk":
                    odometer_from_editText *= 1.609344;
                    break;
                case "imperial_us":
                    odometer_from_editText *= 1.609344;
                    break;
                case "liters_miles":
                    odometer_from_editText *= 1.609344;
                    break;
            }

            // Both queries take the converted kilometre value and the same unix time, so the
            // checks compare like units with stored entries of this car.
            Cursor d = db.getOtherCostsEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);
            Cursor e = db.getOtherCostsEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);

            // Any row from d blocks the save. Rows from e block it only when an odometer was
            // given. For example, an empty odometer leaves 0, so e's rows are ignored.
            if ((d.getCount() > 0) || ((e.getCount() > 0) && (odometer_from_editText > 0)))
            {
                AlertDialog alertDialog = new AlertDialog.Builder(AddOtherCostsActivity.this).create();
                alertDialog.setTitle(R.string.problem);
                alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                // When both queries return rows, the message for d is the one shown.
                if (d.getCount() > 0)
                {
                    alertDialog.setMessage(getString(R.string.greater_date_lower_odometer));
                }
                else if (e.getCount() > 0)
                {
                    alertDialog.setMessage(getString(R.string.lower_date_greater_odometer));
                }
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        vibrate(vib_status, vib_time);
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            else
            {
                db.insertOtherCostsEntry(unixTime, odometer_from_editText,
                        Common.toDouble(cost_editText.getText().toString()), comment_editText.getText().toString(),
                        selected_car);
                done = true;
                Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
            }

            // Both cursors and the database are closed whether the entry was refused or inserted.
            e.close();
            d.close();
            db.close();
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(AddOtherCostsActivity.this).create();
            alertDialog.setTitle(R.string.problem);
            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
            alertDialog.setMessage(getString(R.string.give_all_values));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    vibrate(vib_status, vib_time);
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // With the plain save button, finish_activity is false, so the screen stays open even
        // after a successful insert.
        if (done && finish_activity)
        {
            finish();
        }
    }

    /**
     * Receives the picker's result. Storing year, month and day makes the next picker open on this
     * date.
     */
    private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int pYear, int pMonthOfYear, int pDayOfMonth)
        {
            year = pYear;
            month = pMonthOfYear;
            day = pDayOfMonth;
            // set(year, month, day) changes only the date fields, so the hour and minute from
            // onCreate remain in the stored time.
            calendar.set(year, month, day);
            datePicker.setText(Common.getDateString(calendar));
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow goes back to the parent screen through NavUtils. Other items go
        // to the default handling.
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Vibration //
    private void vibrate(boolean status, final int time)
    {
        // Each call with status true starts a new thread that asks the Vibrator for time
        // milliseconds.
        if (status)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    vib.vibrate(time);
                }
            }).start();
        }
    }
}
