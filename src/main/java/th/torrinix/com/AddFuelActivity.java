/*
 * Collects one fuel refill for the car named in the "selected_car" intent extra and stores it
 * through CarDBAdapter. onCreate reads the unit, currency and vibration settings, labels the
 * inputs to match, and wires up the date button, the favorites buttons and the two save buttons.
 * The date callback keeps year, month, day and calendar in step, so save reads the chosen date.
 * save validates the three numeric fields, turns a price into a volume when asked, converts miles
 * and gallons into kilometers and liters, resolves a trip-meter reading against a previous
 * odometer, and inserts only when both order checks return no rows. Each database use opens and
 * closes the adapter around its own queries.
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
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class AddFuelActivity extends AppCompatActivity implements OnClickListener {

	private EditText odometer_editText, fuel_editText, cost_editText, comment_editText;
	private Button datePicker;
	/**
	 * Holds the chosen refill date. year, month and day mirror it and are handed to the date
	 * picker so it opens on the current choice.
	 */
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private RadioButton price_radio, trip_meter_radioButton;
	private CheckBox partial_checkBox;
	private CarDBAdapter db;
	private String selected_car = "";
	/**
	 * Unit setting key read in onCreate. save reuses it to pick the conversion into kilometers and
	 * liters.
	 */
	private String units = "";
	private Vibrator vib;
	/**
	 * The labels keep these defaults when units matches none of the four keys handled below.
	 */
	private String odometer_units = "km";
	private String fuel_volume_units = "liters";
	private String fuel_price_units = "lt";
	/**
	 * When false, vibrate does nothing. vib_time is the vibration length in milliseconds.
	 */
	private boolean vib_status = false;
	private int vib_time = 40;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fuel);

		context = this;
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.new_fuel_refill));
		}

		Bundle extras = getIntent().getExtras();
		// Every database query and the insert in this screen are scoped to this car name.
		selected_car = extras.getString("selected_car");

		units = Common.loadUnitsSettings(this);

		// imperial_uk and imperial_us get the same labels here. They differ only in the gallon
		// factor that save applies.
		switch (units) {
			case "metric":
				odometer_units = getString(R.string.kilometers);
				fuel_volume_units = getString(R.string.liters);
				fuel_price_units = getString(R.string.liter);
				break;
			case "imperial_uk":
				odometer_units = getString(R.string.miles);
				fuel_volume_units = getString(R.string.gallons);
				fuel_price_units = getString(R.string.gallon);
				break;
			case "imperial_us":
				odometer_units = getString(R.string.miles);
				fuel_volume_units = getString(R.string.gallons);
				fuel_price_units = getString(R.string.gallon);
				break;
			case "liters_miles":
				odometer_units = getString(R.string.miles);
				fuel_volume_units = getString(R.string.liters);
				fuel_price_units = getString(R.string.liter);
				break;
		}

		vib_status = Common.loadVibrationSettings(this);
		vib_time = Common.loadVibrationTime(this);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		TextView fuel_cost_title_textView = (TextView) findViewById(R.id.fuel_cost_title_textView);
		String fuel_cost_title_text = getString(R.string.Fuel_cost) + " (" + Common.loadCurrencySymbol(context) + ")";
		fuel_cost_title_textView.setText(fuel_cost_title_text);

		db = new CarDBAdapter(this);

		partial_checkBox = (CheckBox) findViewById(R.id.partial_fillup_checkBox);

		Button favorites_button = (Button) findViewById(R.id.favorites_button);
		Button delete_favorite_button = (Button) findViewById(R.id.delete_favorite_button);
		Button add_favorite_button = (Button) findViewById(R.id.add_to_favorites_button);
		Button save_button = (Button) findViewById(R.id.save_button);
		Button save_close_button = (Button)findViewById(R.id.fuel_save_close_button);
		datePicker = (Button) findViewById(R.id.datePicker);
		// The refill date defaults to the moment the screen was created.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.setText(Common.getDateString(calendar));

		datePicker.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				Bundle b = new Bundle();
				// put some info in the parcel which we can extract from the fragment class
				b.putInt("set_day", day);
				b.putInt("set_month", month);
				b.putInt("set_year", year);

				DatePickerFragment dateFragment = new DatePickerFragment();
				dateFragment.setArguments(b);
				// register the custom callback
				dateFragment.setCallBack(onDate);
				dateFragment.show(getSupportFragmentManager(), "datePicker");
			}

		});

		odometer_editText = (EditText) findViewById(R.id.odometer_editText);
		fuel_editText = (EditText) findViewById(R.id.fuel_editText);
		cost_editText = (EditText) findViewById(R.id.cost_editText);
		comment_editText = (EditText) findViewById(R.id.comment_editText);
		RadioButton volume_radio = (RadioButton) findViewById(R.id.fuel_volume_radio);
		price_radio = (RadioButton) findViewById(R.id.fuel_price_radio);
		RadioButton odometer_radioButton = (RadioButton) findViewById(R.id.odometer_radioButton);
		trip_meter_radioButton = (RadioButton) findViewById(R.id.tripmeter_radioButton);

		// Each choice label carries its unit on a second line, and the price label shows currency
		// per volume unit.
		String volume_title = getString(R.string.Fuel_Volume) + "\n(" + fuel_volume_units + ")";
		volume_radio.setText(volume_title);

		String price_title = getString(R.string.fuel_price) + "\n(" + Common.loadCurrencySymbol(context) + "/" + fuel_price_units + ")";
		price_radio.setText(price_title);

		String odometer_title = getString(R.string.Odometer) + "\n(" + odometer_units + ")";
		odometer_radioButton.setText(odometer_title);

		String trip_meter_title = getString(R.string.trip_meter) + "\n(" + odometer_units + ")";
		trip_meter_radioButton.setText(trip_meter_title);

		// Vibrate on clicks of the checkbox and radio buttons

		partial_checkBox.setOnClickListener(this);
		trip_meter_radioButton.setOnClickListener(this);
		odometer_radioButton.setOnClickListener(this);

		price_radio.setOnClickListener(this);
		volume_radio.setOnClickListener(this);

		// save adds a trip-meter reading to a previous odometer value, so that option is disabled
		// while the car has no fuel entries to take the value from.
		db.open();
		Cursor fuel_entries = db.getCarFuelEntries(selected_car);
		if (fuel_entries.getCount() == 0) {
			trip_meter_radioButton.setEnabled(false);
		}

		fuel_entries.close();
		db.close();

		favorites_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibrate(vib_status, vib_time);

				ArrayList<String> sFavorites_list = new ArrayList<>();

				db.open();
				Cursor c = db.getAllFuelFavoritesEntries();

				// array and sFavorites_list are filled in the same cursor order, so the dialog
				// position "which" indexes the favorite text directly.
				final String[] array = new String[c.getCount()];

				if (c.getCount() > 0) {

					if (c.moveToFirst()) {

						do {

							array[c.getPosition()] = c.getString(1);

							sFavorites_list.add(c.getString(1));

						} while (c.moveToNext());

					}

					ArrayAdapter<String> sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);

					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status, vib_time);

							// The chosen favorite is appended to whatever comment is already
							// typed, with no separator: a comment "Full" plus the favorite
							// "Highway" gives "FullHighway".
							String comment = comment_editText.getText().toString() + array[which];
							comment_editText.setText(comment);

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

		delete_favorite_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				ArrayList<String> sFavorites_list = new ArrayList<>();

				db.open();
				Cursor c = db.getAllFuelFavoritesEntries();

				// Holds the row ids from column 0, aligned by position with the names shown, so
				// the tapped entry is removed by its id rather than by its text.
				final long[] array = new long[c.getCount()];

				if (c.getCount() > 0) {

					if (c.moveToFirst()) {

						do {

							array[c.getPosition()] = c.getLong(0);

							sFavorites_list.add(c.getString(1));

						} while (c.moveToNext());

					}

					ArrayAdapter<String> sFavorites_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sFavorites_list);

					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setAdapter(sFavorites_adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status, vib_time);

							db.open();
							db.removeFuelFavoriteEntry(array[which]);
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

		add_favorite_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);

				LayoutInflater factory = LayoutInflater.from(context);
				@SuppressLint("InflateParams") final View favoriteView = factory.inflate(R.layout.addfavorite, null);

				final EditText favorite_editText = (EditText) favoriteView.findViewById(R.id.favorite_editText);

				AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
				inputDialog.setView(favoriteView);
				inputDialog.setTitle(R.string.add_to_favorites);

				inputDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						vibrate(vib_status, vib_time);

						// An empty name is not stored. A warning dialog is shown instead and the
						// input dialog closes.
						if (favorite_editText.getText().toString().equals("")) {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
							alertDialog.setTitle(R.string.add_to_favorites);
							alertDialog.setIcon(R.drawable.ic_warning_black_24dp);

							alertDialog.setMessage(getString(R.string.no_value_was_given));

							// Setting positive OK button
							alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									vibrate(vib_status, vib_time);

								}
							});

							// Showing Alert Message
							alertDialog.show();

						} else {

							db.open();
							// Looks up the exact text first so the same favorite is not stored
							// twice. A match shows favorite_already_exists instead of inserting.
							Cursor c = db.getFuelFavoriteEntries(favorite_editText.getText().toString());
							if (c.getCount() == 0) {
								db.insertFuelFavoriteEntry(favorite_editText.getText().toString());

								c.close();
								db.close();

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

		save_close_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen, but only if the entry was actually inserted.
				save(true);
			}
        });

		save_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Keeps the screen open with its fields filled, ready for another entry.
				save(false);
			}

		});

	}

	/**
	 * Callback registered with DatePickerFragment. It stores the picked date in the fields and in
	 * calendar, which save converts with Common.toUnixTime. Months use the zero-based numbering
	 * shared by DatePicker and Calendar.
	 */
	private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker pView, int pYear, int pMonthOfYear, int pDayOfMonth) {
			year = pYear;
			month = pMonthOfYear;
			day = pDayOfMonth;

			// Only the date fields change. The time of day stays as captured when the screen
			// opened.
			calendar.set(year, month, day);

			datePicker.setText(Common.getDateString(calendar));
		}
	};

	/**
	 * Validates, normalizes and inserts one refill, and shows a dialog for any rejected input.
	 * finish_activity closes the screen only when the insert happened.
	 */
	private void save(boolean finish_activity){
		vibrate(vib_status, vib_time);

		boolean done = false;

		// This flag is set on every call, before any check, whether or not an entry ends up
		// inserted.
		Common.saveFuelChange(context, true);

		// An empty field or a lone "." or "," would make Common.toDouble throw, so these are
		// rejected up front. A decimal comma such as "1,5" is read as 1.5.
		if (!odometer_editText.getText().toString().equals("") && !odometer_editText.getText().toString().equals(".") && !odometer_editText.getText().toString().equals(",")
				&& !fuel_editText.getText().toString().equals("") && !fuel_editText.getText().toString().equals(".") && !fuel_editText.getText().toString().equals(",")
				&& !cost_editText.getText().toString().equals("") && !cost_editText.getText().toString().equals(".") && !cost_editText.getText().toString().equals(",")) {

			db.open();

			// The date comes from calendar, as set by onDate or left at its default.
			long unixTime = Common.toUnixTime(calendar);

			double odometer_from_editText = Common.toDouble(odometer_editText.getText().toString());
			double fuel_volume_from_editText = Common.toDouble(fuel_editText.getText().toString());
			double fuel_cost_from_editText = Common.toDouble(cost_editText.getText().toString());

			// With the price option checked, the fuel field holds a price per unit, so volume is
			// cost divided by price. A cost of 60 at 1.5 per unit gives a volume of 40.
			if (price_radio.isChecked()) {
				fuel_volume_from_editText = fuel_cost_from_editText / fuel_volume_from_editText;
			}

			// Values are stored in kilometers and liters. For imperial_us, 100 miles and 10
			// gallons become 160.9344 km and 37.85411784 liters. liters_miles converts only the
			// distance, and an unknown key stores the values unchanged.
			switch (units) {

				case "metric":
					//Currently selected units are metric
					break;
				case "imperial_uk":

					odometer_from_editText = odometer_from_editText * 1.609344;
					fuel_volume_from_editText = fuel_volume_from_editText * 4.54609;

					break;
				case "imperial_us":

					odometer_from_editText = odometer_from_editText * 1.609344;
					fuel_volume_from_editText = fuel_volume_from_editText * 3.785411784;

					break;
				case "liters_miles":

					odometer_from_editText = odometer_from_editText * 1.609344;

					break;
			}

			Cursor fuel_entries = db.getCarFuelEntries(selected_car);

			double odo = 0.0;

			if (fuel_entries.getCount() > 0) {

				// odo takes column 2 of the cursor's last row, and stays 0 when the car has no
				// entries.
				fuel_entries.moveToLast();

				odo = fuel_entries.getDouble(2);

			}

			fuel_entries.close();

			// The trip reading was already converted above, and this screen stores odometers in
			// kilometers, so both terms share a unit: a trip of 250 on a last odometer of 12000
			// gives 12250.
			if (trip_meter_radioButton.isChecked()) {

				odometer_from_editText = odometer_from_editText + odo;

			}
			// The entry is inserted only when both d and e return no rows. Otherwise d's
			// greater_date_lower_odometer message takes precedence, and e's
			// lower_date_greater_odometer message is shown only when d is empty.
			Cursor d = db.getFuelEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);

			Cursor e = db.getFuelEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);

			if ((d.getCount() <= 0) && (e.getCount() <= 0)) {
				// Distance, consumption and price per unit are passed as zero in this insert.
				double distance = 0;
				double lt_per_hkm = 0;
				double fuel_price = 0;

				// Partial fill-up is stored as an int flag: 1 when checked, 0 otherwise.
				int partial_fillUp = 0;

				if (partial_checkBox.isChecked()) {

					partial_fillUp = 1;

				}

				db.insertFuelEntry(unixTime, odometer_from_editText, fuel_volume_from_editText, fuel_cost_from_editText, distance, lt_per_hkm, fuel_price,
						comment_editText.getText().toString(), partial_fillUp, selected_car);

				Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();

				// Only this path sets done, so a rejected entry never finishes the activity.
				done = true;

			} else if (d.getCount() > 0) {

				AlertDialog alertDialog = new AlertDialog.Builder(AddFuelActivity.this).create();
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

				AlertDialog alertDialog = new AlertDialog.Builder(AddFuelActivity.this).create();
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

			// Both check cursors and the database are closed on every path through the validated
			// branch.
			e.close();
			d.close();

			db.close();

		} else {

			// Reached when any of the odometer, fuel or cost fields is empty or holds only "." or
			// ",". Nothing is written to the database on this path.
			AlertDialog alertDialog = new AlertDialog.Builder(AddFuelActivity.this).create();
			alertDialog.setTitle(R.string.problem);

			alertDialog.setIcon(R.drawable.ic_warning_black_24dp);

			alertDialog.setMessage(getString(R.string.give_all_values));

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					vibrate(vib_status, vib_time);

					dialog.dismiss();
				}
			});

			alertDialog.show();

		}

		if (done && finish_activity){
			finish();
        }
	}

    @Override
    public void onClick(View v) {
		vibrate(vib_status, vib_time);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow navigates to the parent screen instead of just popping
				// this activity.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each vibration runs on a new thread, so the calling click handler returns at once.
	 */
	private void vibrate(boolean status, final int time){
		if (status){
			new Thread(new Runnable() {
				@Override
				public void run() {
					vib.vibrate(time);
				}
			}).start();
		}
	}

}
