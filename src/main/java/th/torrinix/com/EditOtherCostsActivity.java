/*
 * Lets the user view, change or delete one stored other-cost entry of a car, and manage a shared
 * list of favorite comment texts. onCreate reads the row id from the intent extras, loads the row
 * through CarDBAdapter, and fills the date button and text fields. For the imperial unit settings
 * it converts the odometer from the stored kilometres into miles. Save converts the odometer back,
 * rejects dates that clash with other entries' odometer readings, and then updates the row; save
 * and delete both flag the change through Common.saveOtherCostsChange and close the screen. The
 * fields year, month, day and calendar are shared by the loaded row, the date picker callback and
 * the save handler.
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

public class EditOtherCostsActivity extends AppCompatActivity {

	private Vibrator vib;
	private Context context;
	/**
	 * units holds the settings key read in onCreate, and odometer_units holds the label built from
	 * it; the "km" default stays for any units value the switch does not list.
	 */
	private String units = "", odometer_units= "km";
	private boolean vib_status = false;
	private int vib_time = 40;
	private Button datePicker;

	/**
	 * year, month and day mirror calendar; month is Calendar's zero-based month (January is 0),
	 * which is the same scale DatePickerDialog reports.
	 */
	private int year;
	private int month;
	private int day;
	private Calendar calendar;

	private EditText odometer_show, cost_editText, comment_editText;
	/**
	 * Row id of the entry being edited, taken from the "service_entry_index" extra and used for
	 * the load, the update and the delete.
	 */
	private long index=0;
	private double cost=0;
	private String description="";
	/**
	 * Replaced in onCreate by the car name stored in the row itself, so the conflict queries on
	 * save use the row's car.
	 */
	private String selected_car = "";

	private DatePickerDialog.OnDateSetListener onDate
			= new DatePickerDialog.OnDateSetListener() {
		// Writes the picked date into both the fields and calendar: save turns calendar into unix
		// time, and the fields seed the picker the next time it opens.
		public void onDateSet(DatePicker view, int pYear,
							  int pMonthOfYear, int pDayOfMonth) {
			year = pYear;
			month = pMonthOfYear;
			day = pDayOfMonth;
			calendar.set(year, month, day);
			datePicker.setText(Common.getDateString(calendar));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_service);
		Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.edit_other_cost));
		}

		Bundle extras = getIntent().getExtras();
		selected_car = extras.getString("selected_car");
		index = extras.getLong("service_entry_index");

		context = this;

		units = Common.loadUnitsSettings(context);

		// Every listed non-metric setting shows miles, and "metric" shows the kilometres string.
		switch(units) {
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

		vib_status = Common.loadVibrationSettings(context);
		vib_time = Common.loadVibrationTime(context);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Built for the default locale, so the cost title shows that locale's currency symbol.
		DecimalFormatSymbols symbol = new DecimalFormatSymbols();

		final TextView odometer_title_textView = (TextView) findViewById(R.id.odometer_title_textView);
		final TextView cost_title_textView = (TextView) findViewById(R.id.cost_title_textView);
		odometer_title_textView.setText(getString(R.string.Odometer_with_placeholder, odometer_units));
		cost_title_textView.setText(getString(R.string.Fuel_cost_with_placeholder, symbol.getCurrencySymbol()));

		final CarDBAdapter db = new CarDBAdapter(this);
		// One dialog is reused for every save warning, and each use resets its title, icon,
		// message and button before it is shown.
		final AlertDialog alertDialog = new AlertDialog.Builder(EditOtherCostsActivity.this).create();

		Button save_button = (Button) findViewById(R.id.save_button);
		Button delete_button = (Button) findViewById(R.id.deleteF_button);
		Button favorites_button = (Button) findViewById(R.id.favorites_button);
		Button delete_favorite_button = (Button) findViewById(R.id.delete_favorite_button);
		Button add_favorite_button = (Button) findViewById(R.id.add_to_favorites_button);

		datePicker = (Button) findViewById(R.id.datePicker);
		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				// Passes the current date under the keys set_day, set_month and set_year so the
				// picker opens on it.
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

		double odometer=0;

		// Get the entry from the database and insert it in the view
		db.open();
		Cursor c = db.getCarOtherCostsEntry(index);
		// Columns are read by position: 1 is the date in seconds, 2 the odometer in kilometres, 3
		// the cost, 4 the comment and 5 the car.
		odometer = c.getDouble(2);

		cost = c.getDouble(3);
		description = c.getString(4);
		selected_car = c.getString(5);

		calendar = Calendar.getInstance();
		// The date is stored in seconds and Calendar needs milliseconds, so 1,000,000,000 becomes
		// 1,000,000,000,000.
		calendar.setTimeInMillis(c.getLong(1) * 1000);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		c.close();
		db.close();

		datePicker.setText(Common.getDateString(calendar));

		// Set up the displayed values with the selected units
		switch(units) {
			// Kilometres become miles for display, so 16093.44 km shows as 10000.0; only positive
			// readings are converted.
			case "imperial_uk":
				if (odometer > 0) {
					odometer /= 1.609344;
				}
				break;
			case "imperial_us":
				if (odometer > 0) {
					odometer /= 1.609344;
				}
				break;
			case "liters_miles":
				if (odometer > 0) {
					odometer /= 1.609344;
				}
				break;
		}

		// String.valueOf prints the full double, so a converted reading such as 10000 km shows as
		// 6213.71… followed by many more digits.
		odometer_show.setText(String.valueOf(odometer));
		cost_editText.setText(String.valueOf(cost));

		comment_editText.setText(description);

		// -------------------------------------------------------------------------------------------
		// Functions for the Buttons
		// -------------------------------------------------------------------------------------------
		/***********************************************
		 * Delete other costs entry
		 ***********************************************/
		delete_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibrate(vib_status, vib_time);

				// Mark that the list of other costs was changed
				Common.saveOtherCostsChange(context, true);

				// The row is removed at once, with no confirmation step.
				db.open();
				db.removeOtherCostsEntry(index);
				db.close();

				finish();
			}
		});

		/**********************************************************
		 * This function gets the entered values in the EditTexts and
		 * saves them to the database.
		 **********************************************************/
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);

				// Check if all values are given
				if (cost_editText.getText().toString().equals("") || cost_editText.getText().toString().equals(".") || cost_editText.getText().toString().equals(",")) {
					alertDialog.setTitle(R.string.problem);
					alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
					alertDialog.setMessage(getString(R.string.give_all_values));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status, vib_time);
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				// If everything is given then save the value.
				else {

					Cursor d, e;

					db.open();
					// calendar holds the date the user picked, and the same unix time is used both
					// for the conflict queries and for the update.
					long unixTime = Common.toUnixTime(calendar);
					double odometer_from_editText = 0;
					// An empty field or a lone separator would make Common.toDouble throw, so these
					// leave the odometer at 0. A comma decimal is read like a point.
					if (!odometer_show.getText().toString().equals("") && !odometer_show.getText().toString().equals(".") && !odometer_show.getText().toString().equals(",")) {
						odometer_from_editText = Common.toDouble(odometer_show.getText().toString());
					}

					// Miles go back to kilometres, so 10 becomes 16.09344. The value that was
					// shown, saved unchanged, gives back roughly the stored reading.
					switch(units) {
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

					// d holds this car's entries dated later than the new date but with a lower
					// odometer. e holds entries dated earlier but with a higher odometer.
					d = db.getOtherCostsEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);
					e = db.getOtherCostsEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);

					// The new value has conflicts with other odometer values
					if ((d.getCount() > 0) || ((e.getCount() > 0) && (odometer_from_editText > 0))){
						// When both kinds of conflict exist, only the later-date message is shown.
						if (d.getCount() > 0) {
							alertDialog.setTitle(R.string.problem);
							alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
							alertDialog.setMessage(getString(R.string.greater_date_lower_odometer));
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									vibrate(vib_status, vib_time);
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}
						else if (e.getCount() > 0) {
							alertDialog.setTitle(R.string.problem);
							alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
							alertDialog.setMessage(getString(R.string.lower_date_greater_odometer));
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									vibrate(vib_status, vib_time);
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}

						// Both cursors and the database are closed on the conflict path too,
						// before the handler returns and leaves the screen open for another try.
						e.close();
						d.close();
						db.close();
					}
					// The new value has no conflicts with other odometer values
					else {
						// Cost is read only after the conflict checks pass; the check above
						// already turned away the inputs Common.toDouble cannot parse.
						cost = Common.toDouble(cost_editText.getText().toString());
						description = comment_editText.getText().toString();
						// The update stores kilometres and unix time, so it keeps the same units
						// the load expects.
						db.updateOtherCostsEntry(index, unixTime, odometer_from_editText, cost, description);

						// Mark that the list of other costs was changed
						Common.saveOtherCostsChange(context, true);

						e.close();
						d.close();
						db.close();

						// The toast uses the application context, so it still appears after the
						// activity has finished.
						finish();

						// Show message to user
						Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/***********************************************
		 * Show all other costs favorites
		 * This will provide a AlertDialog with all
		 * existing favorites.
		 ***********************************************/
		favorites_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibrate(vib_status, vib_time);

				ArrayAdapter<String> sFavorites_adapter;
				ArrayList<String> sFavorites_list = new ArrayList<>();

				db.open();
				Cursor c = db.getAllOtherCostsFavoritesEntries();
				// Texts are stored at the cursor position, in the same order as the adapter list,
				// so the clicked index points to the matching favorite.
				final String[] array = new String[c.getCount()];

				// Check if at least one entry exists
				if(c.getCount() > 0) {
					// Resets the cursors position to 0
					if (c.moveToFirst()) {
						// Get every entry and write it
						do {
							// Save favorite texts in array
							array[c.getPosition()] = c.getString(1);
							sFavorites_list.add(c.getString(1));
						} while (c.moveToNext());
					}

					//Creating the instance of ArrayAdapter containing the list of favorites
					//Version check
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						sFavorites_adapter = new ArrayAdapter<>(context, R.layout.my_one_line, R.id.line_a, sFavorites_list);
					} else {
						sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							vibrate(vib_status, vib_time);
							// The favorite is appended with no separator, so a comment "Oil" plus
							// the favorite "Filter" becomes "OilFilter".
							String new_comment = comment_editText.getText().toString() + array[which];
							comment_editText.setText(new_comment);
						}
					});
					alert.setTitle(getString(R.string.favorites));

					alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							vibrate(vib_status, vib_time);
						}
					});
					alert.show();
				}
				else {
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

		/***********************************************
		 * Delete other costs favorite
		 * This will provide a AlertDialog with all
		 * existing favorites which can be deleted.
		 ***********************************************/
		delete_favorite_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);

				ArrayAdapter<String> sFavorites_adapter;
				ArrayList<String> sFavorites_list = new ArrayList<>();

				db.open();
				Cursor c = db.getAllOtherCostsFavoritesEntries();
				// The list shows the texts from column 1, while this array keeps the row ids from
				// column 0 at the same positions for the delete.
				final long[] array = new long[c.getCount()];

				// Check if at least one entry exists
				if(c.getCount() > 0) {
					// Resets the cursors position to 0
					if (c.moveToFirst()) {
						// Get every entry and write it
						do {
							// Save id values in array
							array[c.getPosition()] = c.getLong(0);
							sFavorites_list.add(c.getString(1));
						} while (c.moveToNext());
					}

					//Creating the instance of ArrayAdapter containing the list of favorites
					//Version check
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						sFavorites_adapter = new ArrayAdapter<>(context, R.layout.my_one_line, R.id.line_a, sFavorites_list);
					} else {
						sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							vibrate(vib_status, vib_time);

							// The database is opened again here because the outer handler closed
							// it as soon as the dialog was shown.
							db.open();
							db.removeOtherCostsFavoriteEntry(array[which]);
							db.close();

							Toast.makeText(getApplicationContext(), getString(R.string.favorite_deleted), Toast.LENGTH_SHORT).show();
						}
					});
					alert.setTitle(getString(R.string.favorites));

					alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							vibrate(vib_status, vib_time);
						}
					});
					alert.show();
				}
				else {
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

		/***********************************************
		 * Add to favorites
		 * This will add a entry to the favorites.
		 ***********************************************/
		add_favorite_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);

				// Display a dialog where an input can be given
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

						// If nothing was given, show a dialog
						if (dialogEdit.getText().toString().equals("")) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
							alertDialog.setTitle(R.string.add_to_favorites);
							alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
							alertDialog.setMessage(getString(R.string.no_value_was_given));
							alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									vibrate(vib_status, vib_time);
								}
							});
							alertDialog.show();
						}
						// Add the given value
						else {
							db.open();
							// Looks up favorites with exactly this text; a new one is inserted
							// only when none exists, otherwise a warning is shown.
							Cursor c = db.getOtherCostsFavoriteEntries(dialogEdit.getText().toString());
							if (c.getCount() == 0) {
								db.insertOtherCostsFavoriteEntry(dialogEdit.getText().toString());
								c.close();
								db.close();

								Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
							}
							else {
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
	 * Event Handling for Individual menu item selected
	 * Identify single menu item by it's id
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow goes to the parent activity, and every other item is passed to
		// the superclass.
		boolean returnValue;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				returnValue = true;
				break;

			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}

	// Vibrate function
	private void vibrate(final boolean status, final int time) {
		// Does nothing when vibration is off; otherwise each call starts its own thread that
		// vibrates for time milliseconds.
		if(status) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					vib.vibrate(time);
				}
			}).start();
		}
	}
}
