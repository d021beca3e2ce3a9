/*
 * Lets the user record a service entry for the car named by the launching intent's "selected_car"
 * extra. onCreate reads the unit, vibration and currency settings, labels the fields and wires
 * every button. The date button opens a DatePickerFragment whose callback, onDate, updates the
 * shared calendar and year/month/day fields. The favorites buttons each open the CarDBAdapter,
 * query it and close it around their own dialog. Both save buttons call save_service, which stores
 * odometer readings in kilometres and refuses an entry whose date and odometer are out of order
 * with existing entries for the car.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class AddServiceActivity extends AppCompatActivity {
	
	private Vibrator vib;
	/**
	 * Vibration is on or off, with a duration; both are read from settings in onCreate and passed
	 * to every vibrate call.
	 */
	private boolean vib_status;
	/**
	 * year, month and day mirror calendar so the picker can open on the current choice; month is
	 * zero-based, as in Calendar.
	 */
	private int vib_time, year, month, day;
	/**
	 * odometer_units is only the label text shown in the odometer title; it keeps "km" if the
	 * units setting matches no case.
	 */
	private String selected_car, odometer_units;
	private EditText odometer_editText, cost_editText, comment_editText;
	private CarDBAdapter db;
	/**
	 * The raw units setting key; save_service checks it again to decide whether to convert miles
	 * to kilometres.
	 */
	private String units;
	private Calendar calendar;
	private Context context;
	private Button datePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selected_car = "";
		units = "";
		odometer_units = "km";
		vib_status = false;
		vib_time = 40;
		setContentView(R.layout.add_service);
		
		context = this;
		
		Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.new_service));
		}
		
		// The launching intent must carry extras with "selected_car"; that value scopes the
		// inserted entry and both ordering checks.
		selected_car = getIntent().getExtras().getString("selected_car");
		
		units = Common.loadUnitsSettings(this);
		// "metric" shows kilometres; the three mile-based settings show miles; any other value
		// leaves the default "km".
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
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		TextView odometer_title_textView = findViewById(R.id.odometer_title_textView);
		TextView cost_title_textView = findViewById(R.id.cost_title_textView);
		
		odometer_title_textView.setText(getString(R.string.Odometer_with_placeholder, odometer_units));
		cost_title_textView.setText(getString(R.string.Fuel_cost_with_placeholder, Common.loadCurrencySymbol(AddServiceActivity.this)));
		
		db = new CarDBAdapter(this);
		
		Button favorites_button = findViewById(R.id.favorites_button);
		Button delete_favorite_button = findViewById(R.id.delete_favorite_button);
		Button add_favorite_button = findViewById(R.id.add_to_favorites_button);
		Button save_button = findViewById(R.id.save_button);
		Button save_close_button = findViewById(R.id.service_save_close_button);
		datePicker = findViewById(R.id.datePicker);
		
		// The calendar starts at the current moment and is the only date source for the saved
		// timestamp, so it must stay in step with onDate.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.setText(Common.getDateString(calendar));
		
		datePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				
				// The current selection goes to the fragment under set_day, set_month and set_year
				// so the picker opens on it; onDate receives the result.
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
		
		odometer_editText = findViewById(R.id.odometer_editText);
		cost_editText = findViewById(R.id.cost_editText);
		comment_editText = findViewById(R.id.comment_editText);
		
		// Append the chosen favorite to the comment
		favorites_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vibrate(vib_status, vib_time);
				
				// The list feeds the dialog and the array holds the same texts by cursor position,
				// so the clicked index `which` picks the matching favorite.
				final ArrayList<String> sFavorites_list = new ArrayList<>();
				
				db.open();
				final Cursor c = db.getAllServiceFavoritesEntries();
				// The array is sized to the row count and filled through getPosition(), which runs
				// from 0 in the same order the list is built.
				final String[] array = new String[c.getCount()];
				
				// With no favorites, a warning dialog is shown instead of an empty list.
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
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status, vib_time);
							
							// The favorite is appended with no separator: comment "Oil " plus
							// favorite "filter" gives "Oil filter".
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
				// The cursor and database close as soon as the dialog is shown; the click handler
				// only reads the copied array, which is why the values are copied first.
				c.close();
				db.close();
			}
		});
		
		// Delete a favorite from the list
		delete_favorite_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				
				final ArrayList<String> sFavorites_list = new ArrayList<>();
				
				db.open();
				final Cursor c = db.getAllServiceFavoritesEntries();
				// Here the array holds column 0, the row id as a long, so the chosen favorite can
				// be removed by id rather than by text.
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
						public void onClick(DialogInterface dialog, int which) {
							vibrate(vib_status, vib_time);
							
							// The database is reopened because the outer handler closed it before
							// the user could pick an item.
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
		
		// Add/Save the text to the favorites
		add_favorite_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				
				View favoriteView = View.inflate(context, R.layout.addfavorite, null);
				final EditText favorite_editText = favoriteView.findViewById(R.id.favorite_editText);
				
				AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
				inputDialog.setView(favoriteView);
				inputDialog.setTitle(R.string.add_to_favorites);
				inputDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						vibrate(vib_status, vib_time);
						
						// Only an exactly empty string is rejected; text made of spaces is
						// accepted.
						if (favorite_editText.getText().toString().equals("")) {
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
						} else {
							db.open();
							// The exact text is looked up first, and it is inserted only when no
							// row matches, so duplicate favorites are refused with a warning.
							Cursor c = db.getServiceFavoriteEntries(favorite_editText.getText().toString());
							
							if (c.getCount() == 0) {
								db.insertServiceFavoriteEntry(favorite_editText.getText().toString());
								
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
		
		// Save changes made
		save_close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_service(true);
			}
		});
		
		save_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_service(false);
			}
		});
	}
	
	/**
	 * Registered as the picker callback: it stores the chosen date in the fields so the next
	 * picker opens on it and moves calendar, which save_service turns into the timestamp.
	 */
	private DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int pYear, int pMonthOfYear, int pDayOfMonth) {
			year = pYear;
			month = pMonthOfYear;
			day = pDayOfMonth;
			
			calendar.set(year, month, day);
			
			datePicker.setText(Common.getDateString(calendar));
			
		}
	};
	
	/**
	 * finish_activity is true for "save and close" and false for plain "save"; the activity only
	 * closes after an entry was actually inserted.
	 */
	private void save_service(boolean finish_activity) {
		vibrate(vib_status, vib_time);
		
		boolean done = false;
		
		// This runs on every press, before any input check, so the change flag is set even when
		// validation fails.
		Common.saveServiceChange(context, true);
		
		// Check if all fields have values
		if (!odometer_editText.getText().toString().equals("") && !odometer_editText.getText().toString().equals(".") && !odometer_editText.getText().toString().equals(",") && !cost_editText.getText().toString().equals("") && !cost_editText.getText().toString().equals(".") && !cost_editText.getText().toString().equals(",")) {
			db.open();
			
			long unixTime;
			
			unixTime = Common.toUnixTime(calendar);
			
			double odometer_from_editText = Common.toDouble(odometer_editText.getText().toString());
			
			// Mile-based settings multiply by 1.609344, so 100 miles is stored as 160.9344 km;
			// "metric" and unknown settings store the value as entered.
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
			
			// Both queries use the converted kilometres and look for existing entries of this car
			// that would break the rule that the odometer rises with the date.
			Cursor d = db.getServiceEntriesBiggerDateAndLowerKilometers(selected_car, unixTime, odometer_from_editText);
			
			Cursor e = db.getServiceEntriesLowerDateAndBiggerKilometers(selected_car, unixTime, odometer_from_editText);
			
			if (d.getCount() > 0 || e.getCount() > 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(AddServiceActivity.this).create();
				alertDialog.setTitle(R.string.problem);
				alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
				
				// If both queries find rows, only the later-date, lower-odometer message is shown.
				if (d.getCount() > 0) {
					alertDialog.setMessage(getString(R.string.greater_date_lower_odometer));
				} else if (e.getCount() > 0) {
					alertDialog.setMessage(getString(R.string.lower_date_greater_odometer));
				}
				
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						vibrate(vib_status, vib_time);
						
						dialog.dismiss();
					}
				});
				
				alertDialog.show();
			} else {
				// Cost is stored as parsed, with no unit conversion, and the comment is stored as
				// typed.
				db.insertServiceEntry(unixTime, odometer_from_editText, Common.toDouble(cost_editText.getText().toString()), comment_editText.getText().toString(), selected_car);
				
				Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
				done = true;
			}
			
			
			// Both cursors are closed on either branch before the database is closed.
			e.close();
			d.close();
			
			db.close();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(AddServiceActivity.this).create();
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
		
		// A failed check or a conflict leaves the screen open even for "save and close"; after a
		// plain save the fields keep their values.
		if (done && finish_activity) {
			this.finish();
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's home arrow navigates up to the parent activity instead of just
				// finishing this one.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Each call starts a new thread that vibrates for `time` milliseconds; it does nothing when
	 * status is false.
	 */
	private void vibrate(final boolean status, final int time) {
		if (status) {
			new Thread(new Runnable() {
				public void run() {
					vib.vibrate(time);
				}
			}).start();
		}
	}
}
