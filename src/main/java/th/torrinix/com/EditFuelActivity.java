/*
 * Loads one stored fuel refill by the row index passed in the intent extras and shows its date,
 * odometer, volume, cost, comment and partial flag in the units chosen in settings. It then lets
 * the user save changes, delete the refill, or manage a shared list of favorite comment texts.
 * Everything is wired in onCreate: the row is read once, converted from stored kilometres and
 * litres into display units, and each button listener reopens the same CarDBAdapter for its own
 * work. Saving converts the input back to stored units and runs two ordering queries; a row from
 * either blocks the update and shows a warning, otherwise the row is updated and
 * Common.saveFuelChange flags the change. The calendar and the year, month and day fields are
 * shared by the row load, the date picker callback and the save handler.
 */
package th.torrinix.com;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class EditFuelActivity extends AppCompatActivity {
	
    // views
    private EditText cost_editText;
    /**
     * Holds the odometer in display units; the save handler parses this text and multiplies it
     * back to kilometres before any query or update.
     */
    private EditText odometer_show;
    private EditText fuel_volume_editText;
    private EditText comment_editText;
    private CheckBox partial_checkBox;
    /**
     * A Button, not a DatePicker widget: its text shows the chosen date, and a tap opens
     * DatePickerFragment, whose result arrives in onDate.
     */
    private Button datePicker;
	
	// units
	private String units = "";
	/**
	 * These defaults stay only when the units preference matches none of the cases in onCreate;
	 * otherwise they are replaced by localized strings.
	 */
	private String odometer_units = "km";
    private String fuel_volume_units = "lt";
    
    // context
    private Context context;
    
    // date values
    private Calendar calendar;
    /**
     * These three seed the date picker dialog; month is zero-based as in Calendar.MONTH, both when
     * read from the entry and when set by onDate.
     */
    private int year;
    private int month;
    private int day;
    
    // vibration vars
    private boolean vib_status = false;
    /**
     * Passed to Vibrator.vibrate as milliseconds; overwritten from settings in onCreate.
     */
    private int vib_time = 40;
    private Vibrator vib;

    //other variables
    private long index = 0;
    /**
     * description, cost and partial first hold the loaded row and are overwritten with the edited
     * values just before the update.
     */
    private String description = "";
    /**
     * Set from the intent extra and then overwritten by column 7 of the loaded row, so the
     * ordering queries use the car stored with the entry.
     */
    private String selected_car = "";
    private double cost = 0;
    /**
     * 1 marks a partial fill-up and 0 a full one, matching partial_checkBox.
     */
    private int partial = 0;

    /**
     * Builds the whole screen in one pass. The local db adapter and alertDialog are captured by
     * the listeners, so they are shared by every button for the activity's lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_fuel);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.edit_fuel_refill));
        }

        // get the selected car and entry index
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras with selected_car and fuel_entry_index;
        // getExtras returns null when there are none.
        selected_car = extras.getString("selected_car");
        // Row id of the entry; the same value is used to load, update and delete it.
        index = extras.getLong("fuel_entry_index");

        // get alert dialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // get db
        final CarDBAdapter db = new CarDBAdapter(this);

        // Vibration settings are read once here, so changes made while this screen is open are not
        // seen.
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        
        partial_checkBox = (CheckBox) findViewById(R.id.partial_fillup_checkBox);
        
        Button save_button = (Button) findViewById(R.id.save_Button);
        Button delete_button = (Button) findViewById(R.id.deleteF_button);
        Button favorites_button = (Button) findViewById(R.id.favorites_button);
        Button delete_favorite_button = (Button) findViewById(R.id.delete_favorite_button);
        Button add_favorite_button = (Button) findViewById(R.id.add_to_favorites_button);
        datePicker = (Button) findViewById(R.id.datePicker);
        
	    datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                vibrate(vib_status,vib_time);

                // create a Bundle with stored date
                Bundle b = new Bundle();
                // The keys set_day, set_month and set_year carry the current date into the
                // fragment's arguments.
                b.putInt("set_day", day); 
                b.putInt("set_month", month);
                b.putInt("set_year", year);
                
                // tell the dialog about it
                DatePickerFragment dateFragment = new DatePickerFragment();
                dateFragment.setArguments(b);
                // onDate is an instance field initialized when the activity is constructed, so it
                // is already set by the time a click happens.
                dateFragment.setCallBack(onDate);
                dateFragment.show(getSupportFragmentManager(), "datePicker");
			}
	    });
	    
	    odometer_show = (EditText) findViewById(R.id.odometer_editText);
	    cost_editText = (EditText) findViewById(R.id.cost_editText);
	    fuel_volume_editText = (EditText) findViewById(R.id.fuel_editText);
	    comment_editText = (EditText) findViewById(R.id.comment_editText);

	    // load units from preferences
	    units = Common.loadUnitsSettings(this);

	    // set labels
	    switch (units) {
	    // units holds a preference value. The two imperial cases share labels and differ only in
	    // the gallon factor used below and on save; unknown values keep the km and lt defaults.
	    case "metric":
	        odometer_units = getString(R.string.kilometers);
	        fuel_volume_units = getString(R.string.liters);
	        break;
	    case "imperial_uk":
	        odometer_units = getString(R.string.miles);
	        fuel_volume_units = getString(R.string.gallons);
	        break;
	    case "imperial_us":
	        odometer_units = getString(R.string.miles);
	        fuel_volume_units = getString(R.string.gallons);
	        break;
	    case "liters_miles":
	        odometer_units = getString(R.string.miles);
	        fuel_volume_units = getString(R.string.liters);
	        break;
	    default:
	        break;
	    }
	    
	    // get currency symbol
	    DecimalFormatSymbols symbol = new DecimalFormatSymbols();
	    
	    TextView odometer_title_textView = (TextView)findViewById(R.id.odometer_title_textView);
	    TextView cost_title_textView = (TextView)findViewById(R.id.cost_title_textView);
	    TextView fuel_volume_title_textView = (TextView)findViewById(R.id.fuel_cost_title_textView);
	    
	    odometer_title_textView.setText(getString(R.string.Odometer_with_placeholder,odometer_units));
	    // DecimalFormatSymbols built without a locale uses the default locale, so the cost title
	    // shows that locale's currency symbol.
	    cost_title_textView.setText(getString(R.string.Fuel_cost_with_placeholder,symbol.getCurrencySymbol()));
	    fuel_volume_title_textView.setText(getString(R.string.Fuel_Volume_with_placeholder,fuel_volume_units));
	    
	    // now we load the selected entry
        // open database
        db.open();

        // create cursor for current selected entry
        Cursor c = db.getCarFuelEntry(index);

        // get values from current selected entry
        double odometer = c.getDouble(2);
        // Columns are read by position: 1 date in seconds, 2 odometer, 3 volume, 4 cost, 5
        // comment, 6 partial flag, 7 car. No move call is made, so this relies on getCarFuelEntry
        // returning the cursor already on the row.
        double fuel_volume = c.getDouble(3);
        cost = c.getDouble(4);
        description = c.getString(5);
        partial = c.getInt(6);
        selected_car = c.getString(7);

        // set calendar
        calendar = Calendar.getInstance();
        // Dates are stored as Unix seconds and Calendar takes milliseconds; for example 1,000,000
        // s becomes 1,000,000,000 ms.
        calendar.setTimeInMillis(c.getLong(1) * 1000) ;

        // get all values to integer
        day   = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January reads as 0, which is the form the date picker
        // passes back as well.
        month = calendar.get(Calendar.MONTH);
        year  = calendar.get(Calendar.YEAR);

        // Cursor and database are closed before any listener runs; each listener opens db again
        // itself.
        c.close();
        db.close();

        datePicker.setText(Common.getDateString(calendar));

	    // check units for conversion
	    switch (units) {
	    case "imperial_uk":
	        if (odometer > 0) {
	            // Stored values are kilometres and litres; for display they are divided into miles
	            // (1 mi = 1.609344 km) and UK gallons (4.54609 l). For example, 160.9344 km shows
	            // as 100 and 45.4609 l shows as 10. The volume is converted with a zero odometer
	            // too, as save converts it back whatever the odometer.
	            odometer = odometer/1.609344;
	        }
	        fuel_volume = fuel_volume/4.54609;
	        break;
	    case "imperial_us":
	        if (odometer > 0) {
	            // US gallons are 3.785411784 l, so a stored 37.85411784 l shows as 10.
	            odometer = odometer/1.609344;
	        }
	        fuel_volume = fuel_volume/3.785411784;
	        break;
	    // Only the distance is converted here; the volume is shown in litres as stored.
	    case "liters_miles":
	        if (odometer > 0) {
	            odometer = odometer/1.609344;
	        }
	        break;
	    default:
	        break;
	    }
	    
	    // String.valueOf prints a double in full precision with a '.' separator, so 100 stored km
	    // shows as 62.13711922373339; saving multiplies it back to about 100.
	    odometer_show.setText(String.valueOf(odometer));
	    cost_editText.setText(String.valueOf(cost));
	    comment_editText.setText(description);
	    fuel_volume_editText.setText(String.valueOf(fuel_volume));
	    
	    // Any stored value other than 1 leaves the box unchecked.
	    if (partial == 1)
	        partial_checkBox.setChecked(true);
	    else
	        partial_checkBox.setChecked(false);
	    
	    // Removes the row at once, flags the change so other screens can refresh, and closes this
	    // screen.
	    delete_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status,vib_time);

                //open database
                db.open();

                // remove current selected entry
                db.removeFuelEntry(index);
                
                // close db
                db.close();
                
                // request refresh
                Common.saveFuelChange(context, true);
                
                finish();
			}
	    });

	    // Order on save: reject empty fields, open db, convert the date and inputs to stored
	    // units, run both ordering queries, and update only when both return no rows.
	    save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibrate(vib_status,vib_time);
				// This only rejects empty fields and a lone decimal separator. Any other text
				// reaches Common.toDouble, which takes '.' or ',' as the separator.
				if (cost_editText.getText().toString().equals("") || 
					cost_editText.getText().toString().equals(".") || 
					cost_editText.getText().toString().equals(",") || 
					odometer_show.getText().toString().equals("") || 
					odometer_show.getText().toString().equals(".") ||
					odometer_show.getText().toString().equals(",") ||
					fuel_volume_editText.getText().toString().equals("") || 
					fuel_volume_editText.getText().toString().equals(".") || 
					fuel_volume_editText.getText().toString().equals(",")) {
					
					// The one alertDialog created in onCreate is reconfigured for every warning;
					// setButton replaces its earlier positive button each time.
					alertDialog.setTitle(R.string.problem);
					alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
					alertDialog.setMessage(getString(R.string.give_all_values));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				            vibrate(vib_status,vib_time);
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// open database
				    db.open();

					// convert calendar to unix time (sqlite requires this type when comparing dates)
					long unixTime = Common.toUnixTime(calendar);
					
					// Common.toDouble throws NumberFormatException on text it cannot parse. The
					// database has already been opened at this point.
					double odometer_from_editText = Common.toDouble(odometer_show.getText().toString());
					double fuel_volume_from_editText = Common.toDouble(fuel_volume_editText.getText().toString());
					    
					
					// check if we should convert
					switch (units) {
					// Reverse of the display conversion in onCreate: 50 mi becomes 80.4672 km and
					// 2 UK gallons become 9.09218 l.
					case "imperial_uk":
					    odometer_from_editText = odometer_from_editText * 1.609344;
					    fuel_volume_from_editText = fuel_volume_from_editText * 4.54609;
					    break;
					// For US gallons, 20 entered becomes 75.70823568 l stored.
					case "imperial_us":
					    odometer_from_editText = odometer_from_editText * 1.609344;
					    fuel_volume_from_editText = fuel_volume_from_editText * 3.785411784;
					    break;
					case "liters_miles":
					    odometer_from_editText = odometer_from_editText * 1.609344;
					    break;
					default:
					    break;
					}
					
					//first cursor - problem date
					Cursor d = db.getFuelEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);
					
					//second cursor - problem distance
					Cursor e = db.getFuelEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);

                    // Both queries use the converted odometer and the picked date. A row in d is
                    // reported first, so when both return rows only the d warning appears. Nothing
                    // is written in this branch and the screen stays open for correction.
                    if ((d.getCount() > 0) || (e.getCount() > 0)) {
                        if (d.getCount() > 0) {
                            alertDialog.setTitle(R.string.problem);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.greater_date_lower_odometer));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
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
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    vibrate(vib_status, vib_time);
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                        // Both cursors and db are closed in this branch too, since they were
                        // opened before the check.
                        e.close();
                        d.close();
                        db.close();
                    } else {

                        // create temp cost
                        cost = Common.toDouble(cost_editText.getText().toString());

                        // create temp description var
                        description = comment_editText.getText().toString();

                        // check if we have a partial fillup
                        if (partial_checkBox.isChecked()) {
                            // Stored as 1 or 0, the same values onCreate reads from column 6.
                            partial = 1;
                        } else {
                            partial = 0;
                        }

                        // update the fuel entry
                        db.updateFuelEntry(index, unixTime, odometer_from_editText, fuel_volume_from_editText, cost, description, partial);

                        // start updating the other activities
                        Common.saveFuelChange(context, true);

                        // close db
                        e.close();
                        d.close();
                        db.close();

                        // show message to the user
                        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();

                        // The refresh flag is set before finish, so the row is already updated
                        // when this screen closes.
                        finish();
                    }
				}
			}
	    });

	    // button for favorites
	    favorites_button.setOnClickListener(new View.OnClickListener() {

		    // Lists the stored favorite texts and appends the chosen one to the comment field;
		    // with none stored, a warning dialog is shown instead.
		    @Override
		    public void onClick(View arg0) {
			    vibrate(vib_status,vib_time);
			    ArrayList<String> sFavorites_list = new ArrayList<>();

			    // open database
			    db.open();

				// cursor for favorites entries
			    Cursor c = db.getAllFuelFavoritesEntries();
			    
			    // create an array
			    final String[] array = new String[c.getCount()];
			    
			    // getCount is checked before moving the cursor, so an empty result goes straight
			    // to the warning branch.
			    if (c.getCount() > 0) {
			        // move cursor to first row
			        if (c.moveToFirst()) {
			            do {
						    // array is indexed by cursor position so the dialog's which index maps
						    // back to the same row; sFavorites_list holds the same strings in the
						    // same order for the adapter.
						    array[c.getPosition()] = c.getString(1);
						    sFavorites_list.add(c.getString(1));
			            } while (c.moveToNext());
			        }

			            
			        ArrayAdapter<String> sFavorites_adapter;

			        // Below API 11 the rows use a custom one-line layout with text view line_a;
			        // otherwise the platform simple_list_item_1 layout.
			        if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.HONEYCOMB) {
			            // we are on old phone (API ~<11)
			            sFavorites_adapter = new ArrayAdapter<>(context,R.layout.my_one_line, R.id.line_a, sFavorites_list);
			        } else {
			            // we are on new phone (API 11+)
			            sFavorites_adapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, sFavorites_list);
			        }

			        AlertDialog.Builder alert = new AlertDialog.Builder(context);
			        alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
					        vibrate(vib_status,vib_time);
					        // Appends with no separator: comment A plus favorite B gives AB.
					        String new_comment_text = comment_editText.getText().toString() + array[which];
					        comment_editText.setText(new_comment_text);
						    }
                        });
                        alert.setTitle(R.string.favorites);
                        // The cancel label sits on the positive button; any AlertDialog button
                        // dismisses the dialog, so the handler only vibrates.
                        alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            vibrate(vib_status,vib_time);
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
                                vibrate(vib_status,vib_time);
                            }
                        });
                        alert.show();
                    }
                    // Closed right after the dialog is shown; the dialog uses array and
                    // sFavorites_list, not the cursor.
                    c.close();
                    db.close();
                }
            });

        // button to delete from favorites
        delete_favorite_button.setOnClickListener(new View.OnClickListener() {

            // Same list as the favorites button, but array keeps each row's id from column 0, and
            // picking an item removes that favorite by id.
            @Override
            public void onClick(View v) {
                vibrate(vib_status,vib_time);

                ArrayList<String> sFavorites_list = new ArrayList<>();

                //open database
                db.open();

                Cursor c = db.getAllFuelFavoritesEntries();
	            
	            final long[] array = new long[c.getCount()];
	            
	            if (c.getCount() > 0) {
	                if (c.moveToFirst()) {
	                    do {
	                        // The id goes into array and the text into the list at the same
	                        // position, so which maps a tapped text to its id.
	                        array[c.getPosition()] = c.getLong(0);
	                        sFavorites_list.add(c.getString(1));
	                    } while (c.moveToNext());
	                }

	                ArrayAdapter<String> sFavorites_adapter ;

	                if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.HONEYCOMB) {
	                    // we are on old phone (API ~<11)
	                    sFavorites_adapter = new ArrayAdapter<>(context,R.layout.my_one_line, R.id.line_a, sFavorites_list);
	                } else {
	                    // we are on new phone (API 11+)
	                    sFavorites_adapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, sFavorites_list);
	                }

	                AlertDialog.Builder alert = new AlertDialog.Builder(context);
	                alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
		                    vibrate(vib_status,vib_time);
		                    // db was closed when the outer listener finished, so the item handler
		                    // opens it again around the delete.
		                    db.open();
		                    db.removeFuelFavoriteEntry(array[which]);
		                    db.close();
		                    // show message to the user
		                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_deleted), Toast.LENGTH_SHORT).show();
	                    }
	                });
	                alert.setTitle(R.string.favorites);
	                alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        vibrate(vib_status,vib_time);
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
	                        vibrate(vib_status,vib_time);
	                    }
	                });
	                alert.show();
	            }
	            c.close();
	            db.close();
	        }
	    });
	    
	    // Asks for a new favorite text in a dialog holding one EditText. An empty text or one
	    // already stored shows a warning; otherwise the text is inserted.
	    add_favorite_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    vibrate(vib_status,vib_time);
			    AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
			    
			    // Create layout
			    LinearLayout dialogLayout = new LinearLayout(context);
			    dialogLayout.setOrientation(LinearLayout.VERTICAL);
			    
			    // Create and add EditText
			    final EditText dialogEdit = new EditText(context);
			    dialogLayout.addView(dialogEdit);
			 
			    inputDialog.setView(dialogLayout);
			    inputDialog.setTitle(R.string.add_to_favorites);
			    
			    inputDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					    vibrate(vib_status,vib_time);
			            
					    // Only an exactly empty string is rejected; text made only of spaces
					    // passes.
					    if (dialogEdit.getText().toString().equals("")) {
					        //show warning dialog
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(R.string.add_to_favorites);
                            alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
                            alertDialog.setMessage(getString(R.string.no_value_was_given));
                            // set button fo dialog
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    vibrate(vib_status,vib_time);
                                }
                            });
                            alertDialog.show();
					    } else {
					        //open database
					        db.open();
					        Cursor c = db.getFuelFavoriteEntries(dialogEdit.getText().toString());
					        // Zero rows for the typed text means it is new. Each branch closes the
					        // cursor and db itself after its own work.
					        if (c.getCount() == 0) {
					            db.insertFuelFavoriteEntry(dialogEdit.getText().toString());
					            c.close();
					            db.close();
					            
					            // show message to the user
					            Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
					        } else {
					            //Show alert message in case favorite name is already exists
					            AlertDialog.Builder alert = new AlertDialog.Builder(context);
					            alert.setTitle(R.string.add_to_favorites);
					            alert.setMessage(R.string.favorite_already_exists);
					            alert.setIcon(R.drawable.ic_warning_black_24dp);
					            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
					                    vibrate(vib_status,vib_time);
					                }
					            });
					            alert.show();
					            c.close();
					            db.close();
					        }
					    }
					}
			    });
			    inputDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    	    vibrate(vib_status,vib_time);
			    	}
			    });
			    inputDialog.show();
			}
	    });
	    
    }
    
    /**
     * Home/Up navigates to the parent activity declared for this one; other items fall through to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * for vibration
     */
	private void vibrate(boolean status, final int time) {
	    // status comes from the vibration setting, and when it is false nothing happens; otherwise
	    // each tap starts a new thread that vibrates for time milliseconds.
	    if (status) {
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                vib.vibrate(time);
	            }
	        }).start();
	    }
	}
	
	// callback used for the date picker
	private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
	    // calendar.set changes only the year, month and day, so the time of day loaded from the
	    // entry is kept in the Unix time saved later. Nothing is stored until save is pressed.
	    public void onDateSet(DatePicker view, int pYear, int pMonthOfYear, int pDayOfMonth) {
	        // store the data in the global vars
	        year  = pYear;
	        month = pMonthOfYear;
	        day   = pDayOfMonth;
	        calendar.set(year, month, day);
	        datePicker.setText(Common.getDateString(calendar));
	    }
	};
}
